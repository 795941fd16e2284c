package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.compiler.InternalCompilerError;
import cysaren.ssakit.Value;
import cysaren.ssakit.VerificationException;

/**
 * Verifies that a value is a reference.
 */
public class VerifyRef extends UnaryVerificationOp
{
    public VerifyRef(Value value)
    {
        super(value);
    }

    public void printAssertion(PrintWriter stream)
    {
        throw new InternalCompilerError("not written yet");
    }

    public void verify() throws VerificationException
    {
        throw new InternalCompilerError("not written yet");
    }
}
