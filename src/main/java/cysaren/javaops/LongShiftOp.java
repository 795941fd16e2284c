/*
 * Base of the shifts whose first operand is a long and whose count is an int; the result type is
 * long, and verification rejects any other operand types.
 */
package cysaren.javaops;

import cysaren.compiler.PotentialType;
import cysaren.metajava.JavaType;
import cysaren.ssakit.BinaryOp;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;
import cysaren.ssakit.VerificationException;

/**
 * The base class of the shifts of a long by an int count.
 */
public abstract class LongShiftOp extends BinaryOp {
    protected LongShiftOp(Variable dest, Value source1, Value source2) {
	super(dest, source1, source2);
    }

    protected PotentialType computeType() {
	return JavaFlowgraph.getWorld(this).LONG;
    }

    public final void verify() throws VerificationException {
	// A long shifted by a long count, for example, fails here.
	if (!JavaType.isLong(source1.getType()) ||
	    !JavaType.isInt(source2.getType()))
	    throw new VerificationException(this);
    }
}
