package cysaren.ssakit;

import cysaren.compiler.CompilationException;

/** Thrown when the flowgraph's links don't agree. */
public class InconsistentFlowgraph extends CompilationException
{
    public InconsistentFlowgraph(String message)
    {
	super(message);
    }
}
