/*
 * Assertion op that checks a value is a float and prints as "float <value>".
 */
package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.metajava.JavaType;
import cysaren.ssakit.Value;
import cysaren.ssakit.VerificationException;

public class VerifyFloat extends UnaryVerificationOp
{
    public VerifyFloat(Value value)
    {
        super(value);
    }

    public void printAssertion(PrintWriter stream)
    {
        stream.print("float ");
        stream.print(source);
    }

    public void verify() throws VerificationException
    {
        if (!JavaType.isFloat(source.getType()))
            throw new VerificationException(this);

        // Reached only when the check passes; a failed check throws before delete() runs.
        delete();
    }
}
