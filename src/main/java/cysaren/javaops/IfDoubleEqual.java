/*
 * A two-way branch taken on equality of two double values: verify requires both operands to be
 * typed double, and the two emit methods produce a jump to a given node for when the test holds or
 * when it fails.
 */
package cysaren.javaops;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.JavaType;
import cysaren.ssakit.Node;
import cysaren.ssakit.Value;
import cysaren.ssakit.VerificationException;

public class IfDoubleEqual extends cysaren.ssakit.DoubleValueIf {
    public IfDoubleEqual(Value value1, Value value2, Node thenNode,
			 Node elseNode) {
	super(value1, value2, thenNode, elseNode);
    }

    public java.lang.String getName() {
	return "==";
    }

    public void verify() throws VerificationException {
	if (JavaType.isDouble(value1.getType())
	    && JavaType.isDouble(value2.getType()))
	    return;

	throw new VerificationException(this);
    }

    public void emitTrueJump(Emitter emitter, Node dest)
	throws CodeGenerationException {
	((JavaOpEmitter)emitter).ifDoubleEqualJump(value1.getLocation(),
						   value2.getLocation(),
						   dest.getLabel(emitter));
    }

    /**
     * Used for a jump on a false result; it calls the negated emitter method rather than swapping
     * the operands.
     */
    public void emitFalseJump(Emitter emitter, Node dest)
	throws CodeGenerationException {
	((JavaOpEmitter)emitter).unlessDoubleEqualJump(value1.getLocation(),
						       value2.getLocation(),
						       dest.getLabel(emitter));
    }
}
