/*
 * Single-operand int branch taken when the value is negative. The false jump tests
 * greater-than-or-equal-to-zero, so 0 and all positive values go to the false destination.
 */
package cysaren.javaops;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.JavaType;
import cysaren.ssakit.Node;
import cysaren.ssakit.SingleValueIf;
import cysaren.ssakit.Value;
import cysaren.ssakit.VerificationException;

public class IfIntLessThanZero extends SingleValueIf {

public IfIntLessThanZero(Value value, Node thenNode, Node elseNode) {
    super(value, thenNode, elseNode);
}

public String getName() {
    return "< 0";
}

public void emitTrueJump(Emitter emitter, Node dest) throws CodeGenerationException {
    ((JavaOpEmitter)emitter).ifIntLessThanZeroJump(value.getLocation(), dest.getLabel(emitter));
}

public void emitFalseJump(Emitter emitter, Node dest) throws CodeGenerationException {
    ((JavaOpEmitter)emitter).ifIntGreaterThanOrEqualZeroJump(value.getLocation(), dest.getLabel(emitter));
}

/** Verify the structural integrity of this operation */
public final void verify() throws VerificationException {
    // Any non-int operand fails verification.
    if (!JavaType.isInt(value.getType())) {
	throw new VerificationException(this);
    }
}


}
