/*
 * Defines an op that writes -1, 0 or 1 to dest by comparing two float sources. Any pair that is
 * neither greater nor equal gives -1. verify requires both sources to be float.
 * fuseWithConditional turns the op plus a sign test on dest into a single float branch. emit
 * produces the value with two jumps and three stores.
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

public class CompareFloatL extends BinaryComparison {
    // dest <- source1 > source2 ? 1: source1 == source2 ? 0 : -1
    
    public CompareFloatL(Variable dest, Value source1, Value source2) {
	super(dest, source1, source2);
    }

    public void verify() throws VerificationException
    {
	if (!(JavaType.isFloat(source1.getType()) &&
	      JavaType.isFloat(source2.getType())))
	    throw new VerificationException(this);
    }

    /**
     * Builds a direct float branch that replaces this op and the given zero test, or returns null
     * when the test is not equal, less or greater than zero. For less than zero a greater-or-equal
     * test is used with then and else swapped, so "then" covers every pair that emit sets to -1.
     */
    public BranchOp fuseWithConditional(IfThenElse branch) {
	Node then_node = branch.getThenNode();
	Node else_node = branch.getElseNode();
	
	if (branch instanceof IfIntEqualZero) {
	    // dest == 0; run "then" iff result = 0 (  source1 == source2 )
	    return new IfFloatEqual(source1, source2,
				    then_node, else_node);
	}
	else if (branch instanceof IfIntGreaterThanZero) {
            // dest > 0; run "then" iff result = 1 (  source1 > source2 )
            return new IfFloatGreaterThan(source1, source2, 
                                            then_node, else_node);
        }
        else if (branch instanceof IfIntLessThanZero) {
            // dest < 0; run "then" unless source1 >= source2
            return new IfFloatGreaterThanOrEqual(source1, source2, 
                                           else_node, then_node);
        }
	else
	    return null;
    }

    public void emit(Emitter emitter) throws CodeGenerationException { 
	JavaOpEmitter emit = (JavaOpEmitter) emitter;       
        Label greater_than = emit.newLabel();
        Label equal = emit.newLabel();
        Label merge = emit.newLabel();
	Location s1 = source1.getLocation();
	Location s2 = source2.getLocation();
	Location d = dest.getLocation();
    
	// Greater is tested before equal, so any pair failing both lands on -1. The jump to merge
	// after each store keeps the next store from overwriting dest. Example: 1.0 vs 4.0 takes
	// neither jump and stores -1.
	emit.ifFloatGreaterThanJump(s1, s2, greater_than);
	emit.ifFloatEqualJump(s1, s2, equal);
	emit.loadIntConstant(d, -1);
        emit.jump(merge);
        emit.label(equal);
        emit.loadIntConstant(d, 0);
        emit.jump(merge);
        emit.label(greater_than);
        emit.loadIntConstant(d, 1);
        emit.label(merge);
    }
     
}
