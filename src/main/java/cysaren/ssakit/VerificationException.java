package cysaren.ssakit;

import cysaren.compiler.CompilationException;

/** Thrown when an op's operands or types are not what it requires. */
public class VerificationException extends CompilationException
{
    public VerificationException(Op op)
    {
	super("verification failed: " + op);
    }

    public VerificationException(Op op, String message)
    {
	super("verification failed: " + op + ": " + message);
    }
}
