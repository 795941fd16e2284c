/*
 * Three-way double comparison yielding -1, 0 or 1, where an unordered (NaN) pair gives 1. It can
 * either be emitted as a branch sequence that stores the int, or replaced by a direct double
 * branch when the following test compares its result with zero.
 */
package cysaren.javaops;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.Label;
import cysaren.compiler.Location;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.JavaType;
import cysaren.ssakit.BranchOp;
import cysaren.ssakit.IfThenElse;
import cysaren.ssakit.Node;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;
import cysaren.ssakit.VerificationException;

/**
 * An instruction which compares two doubles and returns -1, 0, or 1
 * depending on whether the first argument is less than, equal to, or
 * greater than the second.  If either argument is NaN, the result is 1.
 *
 */

public class CompareDoubleG extends BinaryComparison {


    public CompareDoubleG(Variable dest, Value source1, Value source2) {
        super(dest, source1, source2);
    }


    public final void verify() throws VerificationException {
        if (!JavaType.isDouble(source1.getType()) ||
	    !JavaType.isDouble(source2.getType()) )
            throw new VerificationException(this);
    }


    /**
     * Turns a zero test on this op's result into a direct double branch; any other branch kind
     * yields null.
     */
    public BranchOp fuseWithConditional(IfThenElse branch) {
        Node then_node = branch.getThenNode();
        Node else_node = branch.getElseNode();

        // The greater-than-zero case, which here also covers NaN, is mapped to a
        // less-than-or-equal test with then and else swapped, so the original then node runs when
        // that test does not hold.
        if (branch instanceof IfIntEqualZero)
            return new IfDoubleEqual(source1, source2, then_node, else_node);
        else if (branch instanceof IfIntLessThanZero)
            return new IfDoubleLessThan(source1, source2, then_node, else_node);
        else if (branch instanceof IfIntGreaterThanZero)
            return new IfDoubleLessThanOrEqual(source1, source2,
					       else_node, then_node);
	else
	    return null;
    }


    public void emit(Emitter emitter) throws CodeGenerationException {
	JavaOpEmitter el = (JavaOpEmitter) emitter;
	Label Llt = el.newLabel();
	Label Leq = el.newLabel();
	Label Lend = el.newLabel();

	Location s1 = source1.getLocation();
	Location s2 = source2.getLocation();
	Location d = dest.getLocation();

	// Less-than is tested first, then equality; a NaN operand fails both and falls through to
	// store 1. For example, 2.0 against 5.0 jumps to Llt and stores -1.
	el.ifDoubleLessThanJump(s1, s2, Llt);

	el.ifDoubleEqualJump(s1, s2, Leq);

	el.loadIntConstant(d, 1);
	el.jump(Lend);

	el.label(Leq);
	el.loadIntConstant(d, 0);
	el.jump(Lend);

	el.label(Llt);
	el.loadIntConstant(d, -1);

	el.label(Lend);
    }
}
