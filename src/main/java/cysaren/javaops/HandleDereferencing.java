package cysaren.javaops;

import cysaren.compiler.InternalCompilerError;

/**
 * Inserts the handle dereferences of the ops that use handles.
 */
class HandleDereferencing
{
    static void apply(JavaFlowgraph flowgraph, boolean retainHandles)
    {
	throw new InternalCompilerError("not written yet");
    }
}
