package cysaren.javaops;

import cysaren.compiler.InternalCompilerError;

/**
 * Moves loop invariant ops out of their loops.
 */
class LoopInvariantMotion
{
    static void apply(JavaFlowgraph flowgraph)
    {
	throw new InternalCompilerError("not written yet");
    }
}
