/*
 * Models narrowing a long to an int as a one-operand SSA op whose result is typed int.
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

public class ConvertLongToInt extends cysaren.ssakit.UnaryOp {
    public ConvertLongToInt(Variable dest, Value source) {
	super(dest, source);
    }

    public String getName() {
	return "(int)";
    }

    /**
     * Emitting needs a JavaOpEmitter; the cast fails for any other Emitter.
     */
    public void emit(Emitter emitter) throws CodeGenerationException {
	((JavaOpEmitter)emitter).convertLongToInt(dest.getLocation(),
						  source.getLocation());
    }

    protected PotentialType computeType() {
	return JavaFlowgraph.getWorld(this).INT;
    }

    /**
     * A source of any type other than long, such as int, makes verification throw with this op
     * attached.
     */
    public void verify() throws VerificationException {
	if (!JavaType.isLong(source.getType()))
	    throw new VerificationException(this);
    }
}
