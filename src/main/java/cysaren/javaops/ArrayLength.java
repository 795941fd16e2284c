/*
 * Models reading an array's length as a unary SSA operation: verify requires the single source to
 * have an array type, and the result type is always the world's int. The op reports itself pure
 * and side-effect free, and emit passes the destination and source locations to the Java op
 * emitter.
 */
package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.PotentialType;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.JavaType;
import cysaren.ssakit.UnaryOp;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;
import cysaren.ssakit.VerificationException;

/**
 * An Op which queries the length field of an array.  The input must be
 * an array type, and the result is an integer.
 *
 */

public class ArrayLength extends UnaryOp {

    public ArrayLength(Variable dest, Value object) {
        super(dest, object);
    }


    public boolean isSideEffectFree() { return true; }

    public boolean isPure() { return true; }


    /**
     * The cast means emitting with any emitter that is not a JavaOpEmitter throws
     * ClassCastException.
     */
    public void emit(Emitter emitter) throws CodeGenerationException {
	((JavaOpEmitter) emitter).arrayLength(dest.getLocation(),
				source.getLocation());
    }

 
    protected PotentialType computeType() {
        return JavaFlowgraph.getWorld(this).INT;
    }


    public void verify() throws VerificationException {
        if (!JavaType.isArrayType(source.getType()))
            throw new VerificationException(this, source.getType() +
            " is not an array type");
    }


    public void printExpression(PrintWriter stream) {
        stream.print(source + ".length");
    }
}
