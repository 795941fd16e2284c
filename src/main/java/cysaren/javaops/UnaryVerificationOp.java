package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.compiler.Emitter;
import cysaren.ssakit.UnaryOp;
import cysaren.ssakit.Value;

/**
 * An assertion about the type of one value, checked by verification.
 */
public abstract class UnaryVerificationOp extends UnaryOp
{
    protected UnaryVerificationOp(Value value)
    {
	super(null, value);
    }

    /** Print the asserted fact. */
    public abstract void printAssertion(PrintWriter stream);

    public void printTo(PrintWriter stream)
    {
	stream.print("verify ");
	printAssertion(stream);
    }

    // Verification deletes the op, so nothing is ever emitted.
    public void emit(Emitter emitter)
    {
    }
}
