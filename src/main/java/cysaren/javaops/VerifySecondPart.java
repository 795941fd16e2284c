/*
 * Assertion op that checks two things: the value's type must be a SecondPartType, and the op's
 * expected type must be a supertype of it. It prints as "<type> <value>" and throws
 * VerificationException if either check fails. It calls delete() only after both checks pass.
 */
package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.compiler.Type;
import cysaren.ssakit.Value;
import cysaren.ssakit.VerificationException;

/**
 * Verifies that a value has a second-part type that is a subtype of the
 * expected one.
 */
public class VerifySecondPart extends UnaryVerificationOp
{
    private final SecondPartType type;

    public VerifySecondPart(Value value)
    {
        super(value);
        type = SecondPartType.UNKNOWN;
    }

    public VerifySecondPart(Value value, SecondPartType type)
    {
        super(value);
        this.type = type;
    }

    public void printAssertion(PrintWriter stream)
    {
        stream.print(type + " " + source);
    }

    public void verify() throws VerificationException
    {
        Type sourceType = source.getType();
        // Checked first, so the cast below cannot fail.
        if (!(sourceType instanceof SecondPartType))
            throw new VerificationException(this);

        SecondPartType sourcePartType = (SecondPartType) sourceType;
        // The expected type is the receiver: the check asks whether the expected type accepts the
        // source's type, not the reverse.
        if (!type.isSupertype(sourcePartType))
            throw new VerificationException(this);

        delete();
    }
}
