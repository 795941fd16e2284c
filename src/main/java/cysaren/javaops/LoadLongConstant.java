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
 * Load a 64-bit value into a Variable.  This op represents
 * an immediate operand.  It must be loaded differently depending on the
 * computer it is run on.
 *
 * @see LoadIntConstant
 * @see LoadFloatConstant
 * @see LoadDoubleConstant
 * @see LoadNullConstant
 */
public class LoadLongConstant extends LoadConstant
{
    private long value;

    public LoadLongConstant(Variable dest, long value)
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
	((JavaOpEmitter) emitter).loadLongConstant(location, value);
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
	return JavaFlowgraph.getWorld(this).LONG;
    }

    protected int valueHash(ValuePartition partition)
    {
	// A 64-bit value needs the long combiner, so the upper bits also affect the hash.
	return ValuePartition.combineHashLong(super.valueHash(partition),
					      value);
    }

    protected boolean structurallyEqual(Op op)
    {
	// Exact 64-bit comparison. Equal values always give equal hashes.
	return value == ((LoadLongConstant) op).value;
    }

    public void printExpression(PrintWriter stream)
    {
	stream.print(value);
    }
}
