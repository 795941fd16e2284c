package cysaren.compiler;

/** A fault in the compiler itself. */
public class InternalCompilerError extends RuntimeException
{
    public InternalCompilerError()
    {
    }

    public InternalCompilerError(String message)
    {
	super(message);
    }
}
