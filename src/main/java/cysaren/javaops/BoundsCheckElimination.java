package cysaren.javaops;

import cysaren.compiler.InternalCompilerError;

/**
 * Removes array bounds checks that cannot fail.
 */
class BoundsCheckElimination
{
    static void apply(JavaFlowgraph flowgraph)
    {
	throw new InternalCompilerError("not written yet");
    }
}
