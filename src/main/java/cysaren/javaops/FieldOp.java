/*
 * Holds the field and constant pool reference that the field read and write ops share, on top of a
 * branching op with a success target and an exception node.
 */
package cysaren.javaops;

import cysaren.metajava.ConstantPoolReference;
import cysaren.metajava.Field;
import cysaren.ssakit.Node;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;

/**
 * An op that reads or writes a field.
 */
public abstract class FieldOp extends ThrowingBranch
{
    protected final Field field;
    protected final ConstantPoolReference reference;

    protected FieldOp(Field field, ConstantPoolReference reference, Variable dest,
		      Value[] sources, Node target, Node exceptionNode)
    {
	super(dest, sources, target, exceptionNode);
	this.field = field;
	this.reference = reference;
    }

    /** The field accessed. */
    public Field getField()
    {
	return field;
    }
}
