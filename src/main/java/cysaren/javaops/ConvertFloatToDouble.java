/*
 * Represents a unary op that widens a float source to double in dest, shown as "(double)". verify
 * requires a float source. computeType reports DOUBLE. emit passes both locations to the Java
 * emitter's float-to-double conversion.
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

public class ConvertFloatToDouble extends UnaryOp {

    public ConvertFloatToDouble(Variable dest, Value source) {
	super(dest, source);
    }

    public String getName() {
	return "(double)";
    }

    public void emit(Emitter emitter) throws CodeGenerationException {
	((JavaOpEmitter)emitter).convertFloatToDouble(dest.getLocation(),
						   source.getLocation());
    }

    /**
     * The DOUBLE type is taken from the world of this op's flowgraph, not from the source.
     */
    protected PotentialType computeType() {
	return JavaFlowgraph.getWorld(this).DOUBLE;
    }

    public void verify() throws VerificationException {
	if (!JavaType.isFloat(source.getType()))
	    throw new VerificationException(this);
    }

}
