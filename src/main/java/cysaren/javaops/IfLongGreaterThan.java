/*
 * Two-operand long branch taken when value1 > value2, emitted as a greater-than jump or its
 * less-than-or-equal complement. Replacing an operand with the other operand makes the test x > x,
 * which is always false, so setSource then asks to take the else branch.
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

public class IfLongGreaterThan extends DoubleValueIf {

public IfLongGreaterThan(Value value1, Value value2, Node thenNode, Node elseNode) {
    super(value1, value2, thenNode, elseNode);
}

public String getName() {
    return ">";
}

/**
 * Override DoubleValueIf.setSource to propagate checks
 */
protected void setSource(int i, Value value) {
    if (i == 0) {
	// Propagate checks
	if (value == value2 && selectElseBranch()) {
	    // If selectElseBranch returns true the new first operand is dropped; otherwise it is
	    // stored as usual.
	    return;
	} else {
	    value1 = value;
	}
    } else {
	// Index 1 mirrors index 0 and is checked against value1.
	CompilerObject.assert_(i == 1);
	// Propagate checks
	if (value == value1 && selectElseBranch()) {
	    return;
	}
	value2 = value;
    }
}

public void emitTrueJump(Emitter emitter, Node dest) throws CodeGenerationException {
    ((JavaOpEmitter)emitter).ifLongGreaterThanJump(
	value1.getLocation(),
	value2.getLocation(),
	dest.getLabel(emitter));
}

public void emitFalseJump(Emitter emitter, Node dest) throws CodeGenerationException {
    ((JavaOpEmitter)emitter).ifLongLessThanOrEqualJump(
	value1.getLocation(),
	value2.getLocation(),
	dest.getLabel(emitter));
}

/** Verify structural integrity of the operation */
public final void verify() throws VerificationException {
    // Both operands must be long; otherwise verification fails.
    if (JavaType.isLong(value1.getType()) && JavaType.isLong(value2.getType())) {
	return;
    }
    throw new VerificationException(this);
}

}
