package cysaren.javaops;

import java.util.Hashtable;

import cysaren.compiler.Emitter;
import cysaren.compiler.InternalCompilerError;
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
	throw new InternalCompilerError("not written yet");
    }

    public void emit(Emitter emitter)
    {
	throw new InternalCompilerError("not written yet");
    }
}
