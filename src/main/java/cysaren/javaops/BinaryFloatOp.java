/*
 * Base for two-operand operations on floats: the result type is the world's float, and verify
 * rejects the op unless both sources have float type.
 */
package cysaren.javaops;

import cysaren.compiler.PotentialType;
import cysaren.metajava.JavaType;
import cysaren.ssakit.BinaryOp;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;
import cysaren.ssakit.VerificationException;

/**
 * The base class of all dyadic operations on floats.
 *
 */

public abstract class BinaryFloatOp extends BinaryOp {


    protected BinaryFloatOp(Variable dest, Value source1, Value source2) {
        super(dest, source1, source2);
    }


    protected PotentialType computeType() {
        return JavaFlowgraph.getWorld(this).FLOAT;
    }


    /**
     * Final, so subclasses cannot loosen the check; either source not being float fails with a
     * message-less VerificationException.
     */
    public final void verify() throws VerificationException {
        if (!JavaType.isFloat(source1.getType()) ||
	    !JavaType.isFloat(source2.getType()) )
            throw new VerificationException(this);
    }
}
