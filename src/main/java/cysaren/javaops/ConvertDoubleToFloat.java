/*
 * Represents a unary op that narrows a double source to float in dest, shown as "(float)". verify
 * requires a double source. computeType reports FLOAT. emit passes both locations to the Java
 * emitter's double-to-float conversion.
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

public class ConvertDoubleToFloat extends UnaryOp {

    public ConvertDoubleToFloat(Variable dest, Value source) {
	super(dest, source);
    }

    public String getName() {
	return "(float)";
    }

    public void emit(Emitter emitter) throws CodeGenerationException {
	((JavaOpEmitter)emitter).convertDoubleToFloat(dest.getLocation(),
						   source.getLocation());
    }

    /**
     * The FLOAT type is taken from the world of this op's flowgraph, not from the source's type.
     */
    protected PotentialType computeType() {
	return JavaFlowgraph.getWorld(this).FLOAT;
    }

    public void verify() throws VerificationException {
	if (!JavaType.isDouble(source.getType()))
	    throw new VerificationException(this);
    }

}
