/*
 * Models a long-to-double conversion as a one-operand SSA op whose result is typed double.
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

public class ConvertLongToDouble extends cysaren.ssakit.UnaryOp {
    public ConvertLongToDouble(Variable dest, Value source) {
	super(dest, source);
    }

    public String getName() {
	return "(double)";
    }

    /**
     * The emitter is cast to JavaOpEmitter, so any other Emitter passed here fails with a
     * ClassCastException.
     */
    public void emit(Emitter emitter) throws CodeGenerationException {
	((JavaOpEmitter)emitter).convertLongToDouble(dest.getLocation(),
						     source.getLocation());
    }

    protected PotentialType computeType() {
	return JavaFlowgraph.getWorld(this).DOUBLE;
    }

    /**
     * Only the source is checked, and a non-long source throws; the destination type comes from
     * computeType.
     */
    public void verify() throws VerificationException {
	if (!JavaType.isLong(source.getType()))
	    throw new VerificationException(this);
    }
}
