/*
 * Branches on two reference values being the same object, emitting an equal or not-equal reference
 * jump to the given label.
 */
package cysaren.javaops;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.JavaType;
import cysaren.ssakit.DoubleValueIf;
import cysaren.ssakit.Node;
import cysaren.ssakit.Value;
import cysaren.ssakit.VerificationException;

/**
 * Tests two references for identity.
 */
public class IfRefEqual extends DoubleValueIf {

public IfRefEqual(Value value1, Value value2, Node thenNode, Node elseNode) {
    super(value1, value2, thenNode, elseNode);
}

public String getName() {
    return "==";
}

public void emitTrueJump(Emitter emitter, Node dest) throws CodeGenerationException {
    ((JavaOpEmitter)emitter).ifRefEqualJump(
	value1.getLocation(),
	value2.getLocation(),
	dest.getLabel(emitter));
}

/**
 * The false jump tests inequality, so dest is taken when the references differ.
 */
public void emitFalseJump(Emitter emitter, Node dest) throws CodeGenerationException {
    ((JavaOpEmitter)emitter).ifRefNotEqualJump(
	value1.getLocation(),
	value2.getLocation(),
	dest.getLabel(emitter));
}

public final void verify() throws VerificationException {
    // Both operands must be references; a primitive on either side, such as an int compared to an
    // object, fails verification.
    if (JavaType.isReference(value1.getType()) && JavaType.isReference(value2.getType())) {
	return;
    }
    throw new VerificationException(this);
}

}
