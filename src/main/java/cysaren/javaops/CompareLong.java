/*
 * Defines an op that writes -1, 0 or 1 to dest for two long sources. verify requires both sources
 * to be long. setSource collapses the op to a constant 0 when both operands would become the same
 * value. fuseWithConditional maps a later sign test on dest onto a direct long branch. emit lowers
 * the op to two jumps and three stores.
 */
package cysaren.javaops;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.CompilerObject;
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

public class CompareLong extends BinaryComparison {
    public CompareLong(Variable dest, Value source1, Value source2) {
	super(dest, source1, source2);
    }

    public void verify() throws VerificationException
    {
	if (!(JavaType.isLong(source1.getType()) &&
	      JavaType.isLong(source2.getType())))
	    throw new VerificationException(this);
    }

    // set the new source; comparing a value with itself yields 0
    protected void setSource(int n, Value v)
    {
	// Index 0 names source1 and any other index must be 1, which is source2. The new value is
	// checked against the other operand before it is stored. On a match no field is updated;
	// instead replace is called with a LoadIntConstant that writes 0 to dest.
	if (n == 0) {
	    if (v == source2)
		replace(new LoadIntConstant(dest, 0));
	    else
		source1 = v;
	}
	else {
	    CompilerObject.assert_(n == 1);
	    if (v == source1)
		replace(new LoadIntConstant(dest, 0));
	    else
		source2 = v;
	}
    }

    /**
     * Each of the three zero tests maps straight onto the matching long test with then and else
     * unchanged, since every pair of longs is less, equal or greater. Any other branch kind yields
     * null.
     */
    public BranchOp fuseWithConditional(IfThenElse branch) {
	Node then_node = branch.getThenNode();
	Node else_node = branch.getElseNode();
	
	if (branch instanceof IfIntEqualZero) {
	    // dest = 0; run "then" iff result = 0 (  source1 == source2 )
	    return new IfLongEqual(source1, source2,
				    then_node, else_node);
	}
	else if (branch instanceof IfIntLessThanZero) {
            // dest < 0; run "then" iff result = -1 (  source1 < source2 )
	    return new IfLongLessThan(source1, source2, 
				      then_node, else_node);
	}
	else if (branch instanceof IfIntGreaterThanZero) {
            // dest > 0; run "then" iff result = 1 (  source1 > source2 )
	    return new IfLongGreaterThan(source1, source2, 
				      then_node, else_node);
	}
	else
	    return null;
    }

    public void emit(Emitter emitter) throws CodeGenerationException { 
	JavaOpEmitter emit = (JavaOpEmitter) emitter;       
        Label less_than = emit.newLabel();
        Label greater_than = emit.newLabel();
        Label merge = emit.newLabel();
	Location s1 = source1.getLocation();
	Location s2 = source2.getLocation();
	Location d = dest.getLocation();
    
	// Both strict tests come first, so only equal pairs fall through to the 0 store. Example: 5 vs
	// 9 takes less_than and stores -1, then reaches merge.
	emit.ifLongLessThanJump(s1, s2, less_than);
	emit.ifLongGreaterThanJump(s1, s2, greater_than);
	emit.loadIntConstant(d, 0);
        emit.jump(merge);
        emit.label(less_than);
        emit.loadIntConstant(d, -1);
        emit.jump(merge);
        emit.label(greater_than);
        emit.loadIntConstant(d, 1);
        emit.label(merge);
    }
}
