package cysaren.javaops;

import cysaren.compiler.InternalCompilerError;

/**
 * Removes loops that have no effect.
 */
class DeadLoopElimination
{
    static void apply(JavaFlowgraph flowgraph)
    {
	throw new InternalCompilerError("not written yet");
    }
}
