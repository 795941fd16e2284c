/*
 * Negates a double source into a destination variable. It extends the generic UnaryOp, so it
 * supplies its own result type and operand check before emitting through the Java emitter.
 */
package cysaren.javaops;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.PotentialType;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.JavaType;
import cysaren.ssakit.UnaryOp;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;
import cysaren.ssakit.VerificationException;

public class NegateDouble extends UnaryOp {
    public NegateDouble(Variable dest, Value source) {
	super(dest, source);
    }

    public String getName() {
	return "-";
    }

    protected PotentialType computeType() {
	// The double type is looked up from the world of the flowgraph this node belongs to.
	return JavaFlowgraph.getWorld(this).DOUBLE;
    }

    public void verify() throws VerificationException {
	// Any source that is not a double makes verification fail.
	if (!JavaType.isDouble(source.getType()))
	    throw new VerificationException(this);
    }

    public void emit(Emitter emitter) throws CodeGenerationException {
	((JavaOpEmitter) emitter).negateDouble(dest.getLocation(),
					       source.getLocation());
    }
}
