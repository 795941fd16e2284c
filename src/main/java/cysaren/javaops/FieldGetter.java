package cysaren.javaops;

import cysaren.compiler.PotentialType;
import cysaren.metajava.ConstantPoolReference;
import cysaren.metajava.Field;
import cysaren.metajava.MetaclassLoaderException;
import cysaren.ssakit.Node;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;

/**
 * An op that reads a field.
 */
public abstract class FieldGetter extends FieldOp
{
    private boolean pure;

    protected FieldGetter(Field field, ConstantPoolReference reference, Variable dest,
			  Value[] sources, Node target, Node exceptionNode)
    {
	super(field, reference, dest, sources, target, exceptionNode);
    }

    /** The field cannot change while the method runs, so the read is pure. */
    public void setPure()
    {
	pure = true;
    }

    public boolean isPure()
    {
	return pure;
    }

    protected PotentialType computeType() throws MetaclassLoaderException
    {
	return field.getType().promoteType();
    }
}
