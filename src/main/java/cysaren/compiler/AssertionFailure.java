package cysaren.compiler;

/** Thrown when a compiler assertion does not hold. */
public class AssertionFailure extends InternalCompilerError
{
    public AssertionFailure()
    {
	super("assertion failed");
    }
}
