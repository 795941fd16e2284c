/*
 * Two-operand int branch that tests whether value1 is a valid index below value2, emitted as one
 * bounds jump or its negation.
 */
package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.JavaType;
import cysaren.ssakit.DoubleValueIf;
import cysaren.ssakit.Node;
import cysaren.ssakit.Value;
import cysaren.ssakit.VerificationException;

public class IfIntInBounds extends DoubleValueIf {

public IfIntInBounds(Value value1, Value value2, Node thenNode, Node elseNode) {
    super(value1, value2, thenNode, elseNode);
}

public String getName() {
    return "unsigned<";
}

/**
 * Prints the two-sided range form. For a non-negative value2 it matches the single unsigned
 * comparison in the name, since a negative value1 read as unsigned exceeds any int bound: -1
 * becomes 4294967295, which is not below 10.
 */
protected void printCondition(PrintWriter stream) {
    stream.print("0 <= " + value1 + " && " + value1 + " < " + value2);
}

public void emitTrueJump(Emitter emitter, Node dest) throws CodeGenerationException {
    ((JavaOpEmitter)emitter).ifIntInBoundsJump(
	value1.getLocation(),
	value2.getLocation(),
	dest.getLabel(emitter));
}

public void emitFalseJump(Emitter emitter, Node dest) throws CodeGenerationException {
    ((JavaOpEmitter)emitter).ifIntNotInBoundsJump(
	value1.getLocation(),
	value2.getLocation(),
	dest.getLabel(emitter));
}

/** Verify structural integrity of the operation */
public final void verify() throws VerificationException {
    // Both operands must be int for the bounds test to verify.
    if (JavaType.isInt(value1.getType()) && JavaType.isInt(value2.getType())) {
	return;
    }
    throw new VerificationException(this);
}

}
