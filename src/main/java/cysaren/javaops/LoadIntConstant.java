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
import cysaren.ssakit.Reader;
import cysaren.ssakit.ValuePartition;
import cysaren.ssakit.Variable;
import cysaren.util.Vector;

/**
 * Load a 32-bit value into a Variable.  This op represents
 * an immediate operand.  It must be loaded differently depending on the
 * computer it is run on.
 *
 * @see LoadLongConstant
 * @see LoadFloatConstant
 * @see LoadNullConstant
 */
public final class LoadIntConstant extends LoadConstant
    implements CheckEliminator
{
    private int value;

    public LoadIntConstant(Variable dest, int value)
    {
	super(dest);
	this.value = value;
    }

    public int getValue()
    {
	return value;
    }

    /**
     * The emitter must be a JavaOpEmitter.
     */
    public void emitLoad(Emitter emitter, Location location)
	throws CodeGenerationException
    {
	((JavaOpEmitter) emitter).loadIntConstant(location, value);
    }

    public Location getImmediateLocation(TargetMachine machine)
    {
	return machine.immediateValue(value);
    }

    protected PotentialType computeType()
    {
	return JavaFlowgraph.getWorld(this).INT;
    }

    protected int valueHash(ValuePartition partition)
    {
	// The int value is itself the hash input.
	return ValuePartition.combineHash(super.valueHash(partition),
					  value);
    }

    protected boolean structurallyEqual(Op op)
    {
	return value == ((LoadIntConstant) op).value;
    }

    public void printExpression(PrintWriter stream)
    {
	stream.print(value);
    }

    /**
     * Each ZeroCheckOp reading dest learns whether it is zero: 0 calls valueIsZero, and any other
     * value calls valueIsNonZero. Readers are collected first because a notified op may replace
     * itself and change the reader list.
     */
    public void propagateCheckElimination()
    {
	// tell zero checks reading this constant whether it is zero
	Vector uses = null;
	for (int i = dest.getReaderCount() - 1; i >= 0; --i)
	{
	    Reader reader = dest.getReader(i);
	    if (reader instanceof ZeroCheckOp)
	    {
		if (uses == null)
		    uses = new Vector();
		uses.add(reader);
	    }
	}

	if (uses != null)
	{
	    int n = uses.size();
	    for (int i = 0; i < n; ++i)
	    {
		ZeroCheckOp op = (ZeroCheckOp) uses.get(i);
		if (value == 0)
		    op.valueIsZero(dest);
		else
		    op.valueIsNonZero(dest);
	    }
	}
    }
}
