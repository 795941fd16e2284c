/*
 * Base for two-operand operations on ints: the result type is the world's int, verify rejects the
 * op unless both sources are int, and the op offers its result and first operand to the coalescing
 * allocator.
 */
package cysaren.javaops;

import cysaren.compiler.PotentialType;
import cysaren.metajava.JavaType;
import cysaren.ssakit.BinaryOp;
import cysaren.ssakit.CoalescingAllocator;
import cysaren.ssakit.SSAVariable;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;
import cysaren.ssakit.VerificationException;

/**
 * The base class of all dyadic operations on ints.
 *
 *
 * @see cysaren.ssakit.BinaryOp
 */

public abstract class BinaryIntOp extends BinaryOp {


    protected BinaryIntOp(Variable dest, Value source1, Value source2) {
        super(dest, source1, source2);
    }


    protected PotentialType computeType() {
        return JavaFlowgraph.getWorld(this).INT;
    }


    /**
     * Only the destination and the first source are offered for sharing, and both must be
     * SSAVariable instances or the casts throw ClassCastException.
     */
    public void maybeCoalesceVariables(CoalescingAllocator allocator) {
        allocator.maybeCoalesceVariables((SSAVariable)dest, 
                                         (SSAVariable)source1);
    }


    /**
     * Final, so subclasses cannot loosen the check; either source not int fails without a message.
     */
    public final void verify() throws VerificationException {
        if (!JavaType.isInt(source1.getType()) ||
	    !JavaType.isInt(source2.getType()) )
            throw new VerificationException(this);
    }
}
