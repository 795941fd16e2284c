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

public class IfIntGreaterThan extends DoubleValueIf {

public IfIntGreaterThan(Value value1, Value value2, Node thenNode, Node elseNode) {
    super(value1, value2, thenNode, elseNode);
}

public String getName() {
    return ">";
}

/**
 * A value compared with itself is never greater, so that case selects else
 *
 * Override DoubleValueIf.setSource to propagate checks
 */
protected void setSource(int i, Value value) {
    // Only an operand that is the same Value object as the other slot is caught. If else cannot be
    // selected, the source is stored as usual.
    if (i == 0) {
	// Propagate checks, x > x is always false
	if (value == value2 && selectElseBranch()) {
	    return;
	} else {
	    value1 = value;
	}
    } else {
	// Only sources 0 and 1 exist.
	CompilerObject.assert_(i == 1);
	// Propagate checks, x > x is always false
	if (value == value1 && selectElseBranch()) {
	    return;
	} else {
	    value2 = value;
	}
    }
}


public void emitTrueJump(Emitter emitter, Node dest) throws CodeGenerationException {
    ((JavaOpEmitter)emitter).ifIntGreaterThanJump(
	value1.getLocation(),
	value2.getLocation(),
	dest.getLabel(emitter));
}

/**
 * <= is the exact negation of >, so for any pair exactly one jump fires. Equal ints, e.g. 3 and 3,
 * take this one.
 */
public void emitFalseJump(Emitter emitter, Node dest) throws CodeGenerationException {
    ((JavaOpEmitter)emitter).ifIntLessThanOrEqualJump(
	value1.getLocation(),
	value2.getLocation(),
	dest.getLabel(emitter));
}

/** Verify structural integrity of the operation */
public final void verify() throws VerificationException {
    if (JavaType.isInt(value1.getType()) && JavaType.isInt(value2.getType())) {
	return;
    }
    throw new VerificationException(this);
}


}
