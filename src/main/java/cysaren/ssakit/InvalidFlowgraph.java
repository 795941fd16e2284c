package cysaren.ssakit;

import cysaren.compiler.InternalCompilerError;

/** Thrown when a change would make the flowgraph invalid. */
public class InvalidFlowgraph extends InternalCompilerError
{
    public InvalidFlowgraph()
    {
    }

    public InvalidFlowgraph(String message)
    {
	super(message);
    }
}
