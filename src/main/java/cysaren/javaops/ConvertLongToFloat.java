/*
 * Models a long-to-float conversion as a one-operand SSA op: verify demands a long source,
 * computeType yields float, and emit passes the destination and source locations to the Java
 * emitter.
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

public class ConvertLongToFloat extends cysaren.ssakit.UnaryOp {
    public ConvertLongToFloat(Variable dest, Value source) {
	super(dest, source);
    }

    public String getName() {
	return "(float)";
    }

    /**
     * The destination location goes first and the source second, the same order as in the other
     * conversions.
     */
    public void emit(Emitter emitter) throws CodeGenerationException {
	((JavaOpEmitter)emitter).convertLongToFloat(dest.getLocation(),
						    source.getLocation());
    }

    protected PotentialType computeType() {
	return JavaFlowgraph.getWorld(this).FLOAT;
    }

    public void verify() throws VerificationException {
	if (!JavaType.isLong(source.getType()))
	    throw new VerificationException(this);
    }
}
