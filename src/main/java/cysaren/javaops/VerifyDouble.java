/*
 * Assertion op that checks a value is a double and prints as "double <value>".
 */
package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.metajava.JavaType;
import cysaren.ssakit.Value;
import cysaren.ssakit.VerificationException;

public class VerifyDouble extends UnaryVerificationOp
{
    public VerifyDouble(Value value)
    {
        super(value);
    }

    public void printAssertion(PrintWriter stream)
    {
        stream.print("double ");
        stream.print(source);
    }

    public void verify() throws VerificationException
    {
        if (!JavaType.isDouble(source.getType()))
            throw new VerificationException(this);

        // Reached only when the check passes; a failed check throws before delete() runs.
        delete();
    }
}
