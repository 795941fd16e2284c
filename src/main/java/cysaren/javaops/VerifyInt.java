/*
 * Assertion op that checks a value is an int and prints as "int <value>".
 */
package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.metajava.JavaType;
import cysaren.ssakit.Value;
import cysaren.ssakit.VerificationException;

public class VerifyInt extends UnaryVerificationOp
{
    public VerifyInt(Value value)
    {
        super(value);
    }

    public void printAssertion(PrintWriter stream)
    {
        stream.print("int ");
        stream.print(source);
    }

    public void verify() throws VerificationException
    {
        if (!JavaType.isInt(source.getType()))
            throw new VerificationException(this);

        // Reached only when the check passes; a failed check throws before delete() runs.
        delete();
    }
}
