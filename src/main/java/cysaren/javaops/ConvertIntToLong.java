/*
 * Represents a unary op that widens an int source to long in dest, shown as "(long)". verify
 * rejects any source that is not int. computeType gives LONG. emit passes dest and source
 * locations to the emitter's int-to-long conversion.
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

public class ConvertIntToLong extends UnaryOp {

    public ConvertIntToLong(Variable dest, Value source) {
	super(dest, source);
    }

    public String getName() {
	return "(long)";
    }

    public void emit(Emitter emitter) throws CodeGenerationException {
	((JavaOpEmitter)emitter).convertIntToLong(dest.getLocation(),
						   source.getLocation());
    }

    /**
     * The LONG type comes from the world of this op's flowgraph.
     */
    protected PotentialType computeType() {
	return JavaFlowgraph.getWorld(this).LONG;
    }

    public void verify() throws VerificationException {
	if (!JavaType.isInt(source.getType()))
	    throw new VerificationException(this);
    }

}
