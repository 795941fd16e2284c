package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.Location;
import cysaren.compiler.PotentialType;
import cysaren.compiler.TargetMachine;
import cysaren.compiler.java.JavaMachine;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.ssakit.LoadConstant;
import cysaren.ssakit.Reader;
import cysaren.ssakit.Variable;
import cysaren.util.Vector;

/**
 * Load the null constant into a Variable. This op represents
 * an immediate operand.  It must be loaded differently depending on the
 * computer it is run on.
 *
 * @see LoadIntConstant
 * @see LoadLongConstant
 * @see LoadFloatConstant
 * @see LoadDoubleConstant
 */
public final class LoadNullConstant extends LoadConstant
    implements CheckEliminator
{
    public LoadNullConstant(Variable dest)
    {
	super(dest);
    }

    public void emitLoad(Emitter emitter, Location location)
	throws CodeGenerationException
    {
	((JavaOpEmitter) emitter).loadNullConstant(location);
    }

    /**
     * Obtain a suitable location for this constant for the given target
     * machine.
     */
    public Location getImmediateLocation(TargetMachine machine)
    {
	// The machine must be a JavaMachine, since null has no generic immediate form.
	return ((JavaMachine) machine).immediateNullValue();
    }

    protected PotentialType computeType()
    {
	// NULL_TYPE, not a class type, so checks reading this value can treat it as null.
	return JavaFlowgraph.getWorld(this).NULL_TYPE;
    }

    public void printExpression(PrintWriter stream)
    {
	stream.print("null");
    }

    /**
     * Every NullCheckOp reading dest is told the value is null; an InstanceOfAndNullCheck, for
     * example, becomes the constant 0. Readers are collected first because a notified op may
     * replace itself and change the reader list.
     */
    public void propagateCheckElimination()
    {
	// inform referencing NullCheckOps that the value is null
	Vector uses = null;
	for (int i = dest.getReaderCount() - 1; i >= 0; --i)
	{
	    Reader reader = dest.getReader(i);
	    if (reader instanceof NullCheckOp)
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
		NullCheckOp op = (NullCheckOp) uses.get(i);
		op.valueIsNull(dest);
	    }
	}
    }
}
