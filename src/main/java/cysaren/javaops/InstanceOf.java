/*
 * Unary op that yields int 1 when its reference source is an instance of the given type and 0
 * otherwise, and that can merge into a following zero test to form a single IfInstanceOf branch.
 * Value numbering treats two InstanceOf ops as equal when their types are the same object.
 */
package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.Label;
import cysaren.compiler.Location;
import cysaren.compiler.PotentialType;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.ConstantPoolReference;
import cysaren.metajava.JavaType;
import cysaren.metajava.ReferenceType;
import cysaren.ssakit.BranchOp;
import cysaren.ssakit.IfThenElse;
import cysaren.ssakit.Node;
import cysaren.ssakit.Op;
import cysaren.ssakit.UnaryOp;
import cysaren.ssakit.Value;
import cysaren.ssakit.ValuePartition;
import cysaren.ssakit.Variable;
import cysaren.ssakit.VerificationException;

public class InstanceOf extends UnaryOp implements FusibleComparison {

private final ReferenceType type;
private final ConstantPoolReference reference;

public InstanceOf(Variable dest, ReferenceType type, ConstantPoolReference reference, Value source) {
    super(dest, source);
    this.type = type;
    this.reference = reference;
}

protected PotentialType computeType() {
    return JavaFlowgraph.getWorld(this).INT;
}

public void verify() throws VerificationException {
    if (!JavaType.isReference(source.getType())) {
	throw new VerificationException(this);
    }
}


/**
 * Return the instruction fused with branch, or null if no such fusion is possible
 */
public BranchOp fuseWithConditional(IfThenElse branch) {
    Node thenNode = branch.getThenNode();
    Node elseNode = branch.getElseNode();
    // Only an == 0 test fuses. (x instanceof T) == 0 is false for an instance, so an instance must
    // reach the zero test's else node; hence the else and then nodes are passed in swapped order.
    if (branch instanceof IfIntEqualZero) {
	return new IfInstanceOf(source, type, reference, elseNode,  thenNode);
    }
    return null;
}


protected int valueHash(ValuePartition partition) {
    return ValuePartition.combineHash(super.valueHash(partition), type.hashCode());
}

/**
 * The cast requires op to be an InstanceOf; only the type is compared, by identity.
 */
protected boolean structurallyEqual(Op op) {
    return type == ((InstanceOf)op).type;
}

public void emit(Emitter emitter) throws CodeGenerationException {
    JavaOpEmitter jemitter = (JavaOpEmitter)emitter;
    Label isinstance = jemitter.newLabel();
    Label merge = jemitter.newLabel();
    Location destination = dest.getLocation();

    // A non-instance falls through to store 0 and jumps past; an instance jumps ahead to store 1,
    // and both paths meet at merge.
    jemitter.ifInstanceOfJump(source.getLocation(), type, reference, isinstance);
    jemitter.loadIntConstant(destination, 0);
    jemitter.jump(merge);

    jemitter.label(isinstance);
    jemitter.loadIntConstant(destination, 1);
    jemitter.label(merge);
}

public void printExpression(PrintWriter stream) {
    stream.print("" + source + " instanceof " + type);
}

}
