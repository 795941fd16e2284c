/*
 * Represents a unary op that converts a double source to int in dest, shown as "(int)". verify
 * rejects any source that is not double. computeType gives INT. emit passes dest and source
 * locations to the emitter's double-to-int conversion.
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

public class ConvertDoubleToInt extends UnaryOp {

    public ConvertDoubleToInt(Variable dest, Value source) {
	super(dest, source);
    }

    public String getName() {
	return "(int)";
    }

    public void emit(Emitter emitter) throws CodeGenerationException {
	((JavaOpEmitter)emitter).convertDoubleToInt(dest.getLocation(),
						   source.getLocation());
    }

    /**
     * The INT type comes from the world of this op's flowgraph.
     */
    protected PotentialType computeType() {
	return JavaFlowgraph.getWorld(this).INT;
    }

    public void verify() throws VerificationException {
	if (!JavaType.isDouble(source.getType()))
	    throw new VerificationException(this);
    }

}
