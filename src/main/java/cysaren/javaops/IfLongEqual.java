/*
 * Two-operand long equality branch, emitted as an equal jump or its not-equal complement. It folds
 * itself when both operands become the same value: setSource and propagateCheckElimination treat
 * identical operands as always equal and ask to take the then branch.
 */
package cysaren.javaops;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Emitter;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.JavaType;
import cysaren.ssakit.DoubleValueIf;
import cysaren.ssakit.Node;
import cysaren.ssakit.Value;
import cysaren.ssakit.VerificationException;

public class IfLongEqual extends DoubleValueIf implements CheckEliminator {

public IfLongEqual(Value value1, Value value2, Node thenNode, Node elseNode) {
    super(value1, value2, thenNode, elseNode);
}

public String getName() {
    return "==";
}

/**
 * Override DoubleValueIf.setSource to propagate checks
 */
protected void setSource(int i, Value value) {
    if (i == 0) {
	// Propagate checks
	if (value == value2 && selectThenBranch()) {
	    // When the new first operand is the same value as the second, x == x always holds; if
	    // selectThenBranch returns true the operand is not stored, otherwise it is stored as
	    // usual.
	    return;
	} else {
	    value1 = value;
	}
    } else {
	// Index 1 mirrors the index 0 case, checked against value1.
	CompilerObject.assert_(i == 1);
	// Propagate checks
	if (value == value1 && selectThenBranch()) {
	    return;
	} else {
	    value2 = value;
	}
    }
}

/**
 * Same folding as setSource, for operands that were already identical.
 */
public void propagateCheckElimination() {
    if (value1 == value2) {
	selectThenBranch();
    }
}

/**
 * Both operands must be long.
 */
public void verify() throws VerificationException {
    if (JavaType.isLong(value1.getType()) && JavaType.isLong(value2.getType())) {
	return;
    }
    throw new VerificationException(this);
}

public void emitTrueJump(Emitter emitter, Node dest) throws CodeGenerationException {
    ((JavaOpEmitter)emitter).ifLongEqualJump(
	value1.getLocation(),
	value2.getLocation(),
	dest.getLabel(emitter));
}

public void emitFalseJump(Emitter emitter, Node dest) throws CodeGenerationException {
    ((JavaOpEmitter)emitter).ifLongNotEqualJump(
	value1.getLocation(),
	value2.getLocation(),
	dest.getLabel(emitter));
}

}
