/*
 * Conditional branch on equality of two float values, built on the same two-operand base as the
 * double comparisons; verify needs both operands to be float, and each emit method makes one jump.
 */
package cysaren.javaops;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.JavaType;
import cysaren.ssakit.Node;
import cysaren.ssakit.Value;
import cysaren.ssakit.VerificationException;

public class IfFloatEqual extends cysaren.ssakit.DoubleValueIf {
    public IfFloatEqual(Value value1, Value value2, Node thenNode,
			Node elseNode) {
	super(value1, value2, thenNode, elseNode);
    }

    /**
     * The same text as IfDoubleEqual, so the printed name alone does not show whether floats or
     * doubles are compared.
     */
    public java.lang.String getName() {
        return "==";
    }

    /**
     * A double operand fails here even though the base class is shared with the double tests.
     */
    public void verify() throws VerificationException {
        if (JavaType.isFloat(value1.getType())
            && JavaType.isFloat(value2.getType()))
            return;

	throw new VerificationException(this);
    }

    public void emitTrueJump(Emitter emitter, Node dest)
        throws CodeGenerationException {
	((JavaOpEmitter)emitter).ifFloatEqualJump(value1.getLocation(),
                                                  value2.getLocation(),
                                                  dest.getLabel(emitter));
    }
   
    public void emitFalseJump(Emitter emitter, Node dest)
	throws CodeGenerationException {
	((JavaOpEmitter)emitter).unlessFloatEqualJump(value1.getLocation(),
                                                      value2.getLocation(),
						      dest.getLabel(emitter));
    }
}
