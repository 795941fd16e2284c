package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.PotentialType;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.ssakit.UnaryOp;
import cysaren.ssakit.Variable;

/**
 * Loads the exception being thrown, at the start of the code that looks
 * for its handler.
 */
public class LoadException extends UnaryOp
{
    public LoadException(Variable dest)
    {
	super(dest, null);
    }

    /** The exception being thrown changes from one handler to the next. */
    public boolean isPure()
    {
	return false;
    }

    protected PotentialType computeType()
    {
	return JavaFlowgraph.getWorld(this).getThrowableClass();
    }

    public void printExpression(PrintWriter stream)
    {
	stream.print("exception");
    }

    public void emit(Emitter emitter) throws CodeGenerationException
    {
	((JavaOpEmitter) emitter).loadException(dest.getLocation());
    }
}
