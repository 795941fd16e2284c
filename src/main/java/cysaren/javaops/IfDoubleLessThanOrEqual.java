/*
 * Conditional branch on value1 <= value2 for two doubles, printed as "<=". Verification rejects
 * any operand that is not typed double. Emission needs a JavaOpEmitter, since both emit methods
 * cast the emitter before calling it.
 */
package cysaren.javaops;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.JavaType;
import cysaren.ssakit.Node;
import cysaren.ssakit.Value;
import cysaren.ssakit.VerificationException;

public class IfDoubleLessThanOrEqual extends cysaren.ssakit.DoubleValueIf {
    public IfDoubleLessThanOrEqual(Value value1, Value value2, Node thenNode,
			    Node elseNode) {
        super(value1, value2, thenNode, elseNode);
    }

    public java.lang.String getName() {
        return "<=";
    }

    /**
     * Emits a single jump to dest, taken when the comparison is true.
     */
    public void emitTrueJump(Emitter emitter, Node dest)
        throws CodeGenerationException {
        ((JavaOpEmitter)emitter).ifDoubleLessThanOrEqualJump(value1.getLocation(),
                                                             value2.getLocation(),
                                                             dest.getLabel(emitter));
    }
   
    /**
     * Taken when the comparison is false; the operands keep the same order as in emitTrueJump.
     */
    public void emitFalseJump(Emitter emitter, Node dest)
        throws CodeGenerationException {
        ((JavaOpEmitter)emitter).unlessDoubleLessThanOrEqualJump(value1.getLocation(),
                                                                 value2.getLocation(),
                                                                 dest.getLabel(emitter));
    }
    
    
    /**
     * Final, so the double-only check cannot be overridden.
     */
    public final void verify() throws VerificationException {
        if (JavaType.isDouble(value1.getType())
            && JavaType.isDouble(value2.getType()))
            return;
        
        throw new VerificationException(this);
    }
    
}
