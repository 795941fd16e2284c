package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.compiler.Emitter;
import cysaren.compiler.InternalCompilerError;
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

    public void emit(Emitter emitter)
    {
	throw new InternalCompilerError("not written yet");
    }
}
