/*
 * Single-operand long branch taken when the value is zero, emitted as an equal-zero jump or its
 * not-equal-zero complement. It implements neither ZeroCheckOp nor CheckEliminator, so it takes no
 * part in zero-check propagation.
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

public class IfLongEqualZero extends SingleValueIf {

public IfLongEqualZero(Value value, Node thenNode, Node elseNode) {
    super(value, thenNode, elseNode);
}

public String getName() {
    return "== 0";
}

public void emitTrueJump(Emitter emitter, Node dest) throws CodeGenerationException {
    ((JavaOpEmitter)emitter).ifLongEqualZeroJump(value.getLocation(), dest.getLabel(emitter));
}

public void emitFalseJump(Emitter emitter, Node dest) throws CodeGenerationException {
    ((JavaOpEmitter)emitter).ifLongNotEqualZeroJump(value.getLocation(), dest.getLabel(emitter));
}

/** Verify structural integrity of the operation */
public final void verify() throws VerificationException {
    // Only a long operand passes verification.
    if (!JavaType.isLong(value.getType())) {
	throw new VerificationException(this);
    }
}


}
