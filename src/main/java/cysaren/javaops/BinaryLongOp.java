/*
 * Base for two-operand operations on longs: the result type is the world's long, and verify
 * rejects the op unless both sources have long type.
 */
package cysaren.javaops;

import cysaren.compiler.PotentialType;
import cysaren.metajava.JavaType;
import cysaren.ssakit.BinaryOp;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;
import cysaren.ssakit.VerificationException;

/**
 * The base class of all dyadic Ops on longs.
 *
 *
 * @see cysaren.ssakit.BinaryOp
 */


public abstract class BinaryLongOp extends BinaryOp {


    protected BinaryLongOp(Variable dest, Value source1, Value source2) {
        super(dest, source1, source2);
    }


    protected PotentialType computeType() {
        return JavaFlowgraph.getWorld(this).LONG;
    }

    /**
     * Final, so subclasses cannot loosen the check; either non-long source fails with a
     * message-less VerificationException.
     */
    public final void verify() throws VerificationException {
        if (!JavaType.isLong(source1.getType()) ||
	    !JavaType.isLong(source2.getType()) )
            throw new VerificationException(this);
    }
}
