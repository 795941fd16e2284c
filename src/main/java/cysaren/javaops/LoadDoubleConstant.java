package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.Location;
import cysaren.compiler.PotentialType;
import cysaren.compiler.TargetMachine;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.ssakit.LoadConstant;
import cysaren.ssakit.Op;
import cysaren.ssakit.ValuePartition;
import cysaren.ssakit.Variable;

/**
 * Load a 64-bit floating-point value into a Variable.  This op represents
 * an immediate operand.  It must be loaded differently depending on the
 * computer it is run on.
 *
 * @see LoadIntConstant
 * @see LoadLongConstant
 * @see LoadFloatConstant
 * @see LoadNullConstant
 */
public class LoadDoubleConstant extends LoadConstant
{
    private double value;

    public LoadDoubleConstant(Variable dest, double value)
    {
	super(dest);
	this.value = value;
    }

    /**
     * The emitter must be a JavaOpEmitter.
     */
    public void emitLoad(Emitter emitter, Location location)
	throws CodeGenerationException
    {
	((JavaOpEmitter) emitter).loadDoubleConstant(location, value);
    }

    /**
     * Obtain a suitable location for this constant for the given target
     * machine.
     */
    public Location getImmediateLocation(TargetMachine machine)
    {
	return machine.immediateValue(value);
    }

    protected PotentialType computeType()
    {
	return JavaFlowgraph.getWorld(this).DOUBLE;
    }

    protected int valueHash(ValuePartition partition)
    {
	// Hashes the 64-bit bit pattern, so the long combiner is used.
	return ValuePartition.combineHashLong(super.valueHash(partition),
					      Double.doubleToLongBits(value));
    }

    protected boolean structurallyEqual(Op op)
    {
	// Compared with ==, so a NaN load never equals another NaN load. 0.0 and -0.0 compare equal
	// even though their bit patterns, and so their hashes, differ.
	return value == ((LoadDoubleConstant) op).value;
    }

    public void printExpression(PrintWriter stream)
    {
	stream.print(value);
    }
}
