package cysaren.javaops;

import cysaren.compiler.InternalCompilerError;

/**
 * An op that reads a field.
 */
public abstract class FieldGetter extends FieldOp
{
    /** The field cannot change while the method runs, so the read is pure. */
    public void setPure()
    {
	throw new InternalCompilerError("not written yet");
    }
}
