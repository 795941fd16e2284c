/*
 * Bitwise AND of two ints: emit passes the locations of dest and both sources to
 * JavaOpEmitter.andInt, and getName gives "&" as its symbol.
 */
package cysaren.javaops;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;

public class AndInt extends BinaryIntOp {
    public AndInt(Variable dest, Value source1, Value source2) {
	super(dest, source1, source2);
    }

    public String getName() {
	return "&";
    }

    /**
     * The emitter must be a JavaOpEmitter, or the cast throws ClassCastException.
     */
    public void emit(Emitter emitter) throws CodeGenerationException {
	((JavaOpEmitter) emitter).andInt(dest.getLocation(),
	                                  source1.getLocation(), source2.getLocation());
    }
}
