/*
 * Negates a long source into a destination variable. UnaryLongOp supplies typing and checks; this
 * class only names the operator and emits the long negation.
 */
package cysaren.javaops;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;

public class NegateLong extends UnaryLongOp {
    public NegateLong(Variable dest, Value source) {
	super(dest, source);
    }

    public String getName() {
	return "-";
    }

    public void emit(Emitter emitter) throws CodeGenerationException {
	((JavaOpEmitter) emitter).negateLong(dest.getLocation(),
	                                      source.getLocation());
    }
}
