/*
 * Represents a unary op that converts an int source to double in dest, shown as "(double)". verify
 * rejects any source that is not int. computeType gives DOUBLE. emit passes dest and source
 * locations to the emitter's int-to-double conversion.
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

public class ConvertIntToDouble extends UnaryOp {

    public ConvertIntToDouble(Variable dest, Value source) {
	super(dest, source);
    }

    public String getName() {
	return "(double)";
    }

    public void emit(Emitter emitter) throws CodeGenerationException {
	((JavaOpEmitter)emitter).convertIntToDouble(dest.getLocation(),
						   source.getLocation());
    }

    /**
     * The DOUBLE type comes from the world of this op's flowgraph.
     */
    protected PotentialType computeType() {
	return JavaFlowgraph.getWorld(this).DOUBLE;
    }

    public void verify() throws VerificationException {
	if (!JavaType.isInt(source.getType()))
	    throw new VerificationException(this);
    }

}
