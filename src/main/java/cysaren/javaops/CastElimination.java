package cysaren.javaops;

import cysaren.compiler.InternalCompilerError;

/**
 * Removes casts whose outcome is known.
 */
class CastElimination
{
    static void apply(JavaFlowgraph flowgraph)
    {
	throw new InternalCompilerError("not written yet");
    }
}
