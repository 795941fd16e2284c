/*
 * Represents a unary op that converts an int source to float in dest, shown as "(float)". verify
 * rejects any source that is not int. computeType gives FLOAT. emit passes dest and source
 * locations to the emitter's int-to-float conversion.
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

public class ConvertIntToFloat extends UnaryOp {

    public ConvertIntToFloat(Variable dest, Value source) {
	super(dest, source);
    }

    public String getName() {
	return "(float)";
    }

    public void emit(Emitter emitter) throws CodeGenerationException {
	((JavaOpEmitter)emitter).convertIntToFloat(dest.getLocation(),
						   source.getLocation());
    }

    /**
     * The FLOAT type comes from the world of this op's flowgraph.
     */
    protected PotentialType computeType() {
	return JavaFlowgraph.getWorld(this).FLOAT;
    }

    public void verify() throws VerificationException {
	if (!JavaType.isInt(source.getType()))
	    throw new VerificationException(this);
    }

}
