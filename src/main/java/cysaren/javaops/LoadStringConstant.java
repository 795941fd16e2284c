/*
 * Loads a string literal from the constant pool into dest, typed as the world's String class. It
 * offers no immediate location, so the value is produced through emitLoad and the Java emitter,
 * and it prints as the quoted text.
 */
package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.Location;
import cysaren.compiler.PotentialType;
import cysaren.compiler.TargetMachine;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.metajava.ConstantPoolReference;
import cysaren.ssakit.LoadConstant;
import cysaren.ssakit.Op;
import cysaren.ssakit.Variable;

/**
 * Load a String constant of the class's pool into a Variable.  It has no
 * immediate form.
 */
public final class LoadStringConstant extends LoadConstant
{
    private final String value;
    private final ConstantPoolReference reference;

    public LoadStringConstant(Variable dest, String value, ConstantPoolReference reference)
    {
	super(dest);
	this.value = value;
	this.reference = reference;
    }

    public void emitLoad(Emitter emitter, Location location)
	throws CodeGenerationException
    {
	((JavaOpEmitter) emitter).loadStringConstant(location, value, reference);
    }

    public Location getImmediateLocation(TargetMachine machine)
    {
	return null;
    }

    protected PotentialType computeType()
    {
	return JavaFlowgraph.getWorld(this).getStringClass();
    }

    protected boolean structurallyEqual(Op op)
    {
	// Compared by contents with equals, so two loads of equal text match even as distinct String
	// objects or pool entries.
	return value.equals(((LoadStringConstant) op).value);
    }

    public void printExpression(PrintWriter stream)
    {
	stream.print("\"" + value + "\"");
    }
}
