package cysaren.compiler;

/** Thrown when machine code can't be generated. */
public class CodeGenerationException extends CompilationException
{
    public CodeGenerationException()
    {
    }

    public CodeGenerationException(String message)
    {
	super(message);
    }
}
