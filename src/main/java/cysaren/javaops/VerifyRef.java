/*
 * Asserts that a value has a reference type. Printing shows "verify ref" and the value; verify
 * throws VerificationException for a non-reference type and otherwise deletes the op, since the
 * fact now holds.
 */
package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.metajava.JavaType;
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
        stream.print("ref ");
        stream.print(source);
    }

    public void verify() throws VerificationException
    {
        if (!JavaType.isReference(source.getType()))
            throw new VerificationException(this);

        delete();
    }
}
