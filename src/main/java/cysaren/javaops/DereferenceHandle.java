package cysaren.javaops;

import java.io.PrintWriter;
import java.util.Hashtable;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.PotentialType;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.ssakit.Op;
import cysaren.ssakit.UnaryOp;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;

/**
 * Loads the object that a handle refers to.
 */
public class DereferenceHandle extends UnaryOp
{
    public DereferenceHandle(Variable dest, Value handle)
    {
	super(dest, handle);
    }

    /**
     * Inserts the dereference of source n of the given op, which uses
     * handles, before that op.
     */
    static void insert(Hashtable move_table, Op op, int n, boolean store_check)
    {
	// The table holds the handles already dereferenced in the block; no op
	// between there and here allocates, as only branches do.
	Value handle = op.getSource(n);
	Variable object = (Variable) move_table.get(handle);
	if (object == null) {
	    object = ((JavaFlowgraph) op.getFlowgraph()).newSSAVariable("object");
	    object.setType(handle.getType());
	    op.insertBefore(new DereferenceHandle(object, handle));
	    move_table.put(handle, object);
	}
	if (store_check) {
	    // The handle stays live as a trailing source: attached first without a
	    // link, then pointed at the handle, which links it.
	    ((UsesHandles) op).setHandle(object);
	    op.changeSource(op.getSourceCount() - 1, handle);
	}
	op.changeSource(n, object);
    }

    /** Whether a dereference may be shared depends on collections, so no CSE. */
    public boolean isPure()
    {
	return false;
    }

    protected PotentialType computeType()
    {
	return source.getPotentialType();
    }

    public void printExpression(PrintWriter stream)
    {
	stream.print("*" + source);
    }

    public void emit(Emitter emitter) throws CodeGenerationException
    {
	((JavaOpEmitter) emitter).dereferenceHandle(dest.getLocation(), source.getLocation());
    }
}
