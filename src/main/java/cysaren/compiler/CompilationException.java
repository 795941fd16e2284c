package cysaren.compiler;

/** Thrown when a method can't be compiled. */
public class CompilationException extends Exception
{
    public CompilationException()
    {
    }

    public CompilationException(String message)
    {
	super(message);
    }
}
