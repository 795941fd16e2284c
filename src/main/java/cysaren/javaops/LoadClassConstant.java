/*
 * Loads a class literal from the constant pool into dest, typed as the world's Class class.
 * getImmediateLocation returns null for every machine, so the value comes only through emitLoad
 * and the Java emitter. Two such loads count as structurally equal when they name the same type
 * object.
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
import cysaren.metajava.ReferenceType;
import cysaren.ssakit.LoadConstant;
import cysaren.ssakit.Op;
import cysaren.ssakit.Variable;

/**
 * Load a Class constant of the class's pool into a Variable.  It has no
 * immediate form.
 */
public final class LoadClassConstant extends LoadConstant
{
    private final ReferenceType type;
    private final ConstantPoolReference reference;

    public LoadClassConstant(Variable dest, ReferenceType type, ConstantPoolReference reference)
    {
	super(dest);
	this.type = type;
	this.reference = reference;
    }

    public void emitLoad(Emitter emitter, Location location)
	throws CodeGenerationException
    {
	((JavaOpEmitter) emitter).loadClassConstant(location, type, reference);
    }

    public Location getImmediateLocation(TargetMachine machine)
    {
	return null;
    }

    protected PotentialType computeType()
    {
	return JavaFlowgraph.getWorld(this).getClassClass();
    }

    protected boolean structurallyEqual(Op op)
    {
	// Compares the type by identity and ignores the pool reference, so loads of one class through
	// different entries still match.
	return type == ((LoadClassConstant) op).type;
    }

    public void printExpression(PrintWriter stream)
    {
	stream.print(type + ".class");
    }
}
