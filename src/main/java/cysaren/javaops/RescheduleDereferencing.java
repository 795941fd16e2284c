package cysaren.javaops;

import cysaren.compiler.InternalCompilerError;

/**
 * Moves handle dereferences so that fewer of them are needed.
 */
class RescheduleDereferencing
{
    static void apply(JavaFlowgraph flowgraph)
    {
	throw new InternalCompilerError("not written yet");
    }
}
