/*
 * Base for two-operand operations on doubles: the result type is the world's double, and verify
 * rejects the op unless both sources have double type.
 */
package cysaren.javaops;

import cysaren.compiler.PotentialType;
import cysaren.metajava.JavaType;
import cysaren.ssakit.BinaryOp;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;
import cysaren.ssakit.VerificationException;

/**
 * The base class of all dyadic operations on doubles.
 *
 */

public abstract class BinaryDoubleOp extends BinaryOp {


    protected BinaryDoubleOp(Variable dest, Value source1, Value source2) {
        super(dest, source1, source2);
    }

    protected PotentialType computeType() {
        return JavaFlowgraph.getWorld(this).DOUBLE;
    }

    /**
     * Final, so subclasses cannot loosen the check; either source not being double fails with a
     * message-less VerificationException.
     */
    public final void verify() throws VerificationException {
        if (!JavaType.isDouble(source1.getType()) ||
	    !JavaType.isDouble(source2.getType()) )
            throw new VerificationException(this);
    }
}
