/*
 * Represents a unary op that narrows an int source to char, shown as "(char)". verify requires an
 * int source. emit calls the emitter's int-to-char conversion with the dest and source locations.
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

public class ConvertIntToChar extends UnaryOp {

    public ConvertIntToChar(Variable dest, Value source) {
	super(dest, source);
    }

    public String getName() {
	return "(char)";
    }

    public void emit(Emitter emitter) throws CodeGenerationException {
	((JavaOpEmitter)emitter).convertIntToChar(dest.getLocation(),
						   source.getLocation());
    }

    /**
     * dest is typed INT rather than a char type, even though the op narrows to char.
     */
    protected PotentialType computeType() {
	return JavaFlowgraph.getWorld(this).INT;
    }

    public void verify() throws VerificationException {
	if (!JavaType.isInt(source.getType()))
	    throw new VerificationException(this);
    }

}
