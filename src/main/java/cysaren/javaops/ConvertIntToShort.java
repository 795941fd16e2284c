/*
 * Wraps the narrowing of an int to short as a one-operand SSA op: verify checks that the source is
 * int, emit hands both locations to the Java emitter, and the result is typed int.
 */
package cysaren.javaops;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.PotentialType;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.JavaType;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;
import cysaren.ssakit.VerificationException;

public class ConvertIntToShort extends cysaren.ssakit.UnaryOp {
    public ConvertIntToShort(Variable dest, Value source) {
	super(dest, source);
    }

    public String getName() {
	return "(short)";
    }

    public void emit(Emitter emitter) throws CodeGenerationException {
	((JavaOpEmitter)emitter).convertIntToShort(dest.getLocation(),
						   source.getLocation());
    }

    /**
     * The narrowed value is still typed int here, which matches how the JVM keeps short results as
     * int on its operand stack.
     */
    protected PotentialType computeType() {
	return JavaFlowgraph.getWorld(this).INT;
    }

    public void verify() throws VerificationException {
	if (!JavaType.isInt(source.getType()))
	    throw new VerificationException(this);
    }
}
