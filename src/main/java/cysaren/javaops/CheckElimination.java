package cysaren.javaops;

import cysaren.compiler.InternalCompilerError;

/**
 * Removes null, zero and bounds checks whose outcome is known.
 */
class CheckElimination
{
    static void apply(JavaFlowgraph flowgraph)
    {
	throw new InternalCompilerError("not written yet");
    }
}
