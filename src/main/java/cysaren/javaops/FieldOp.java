package cysaren.javaops;

import cysaren.compiler.InternalCompilerError;
import cysaren.metajava.Field;
import cysaren.ssakit.BranchOp;

/**
 * An op that reads or writes a field.
 */
public abstract class FieldOp extends BranchOp
{
    /** The field accessed. */
    public Field getField()
    {
	throw new InternalCompilerError("not written yet");
    }
}
