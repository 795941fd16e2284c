/*
 * Base for single-operand ops that work on int values: the result type is the world's INT, and
 * verification rejects any source whose type is not int.
 */
package cysaren.javaops;

import cysaren.compiler.PotentialType;
import cysaren.metajava.JavaType;
import cysaren.ssakit.UnaryOp;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;
import cysaren.ssakit.VerificationException;

public abstract class UnaryIntOp extends UnaryOp
{
    protected UnaryIntOp(Variable dest, Value source)
    {
        super(dest, source);
    }

    protected PotentialType computeType()
    {
        return JavaFlowgraph.getWorld(this).INT;
    }

    /**
     * Final, so subclasses cannot loosen this check.
     */
    public final void verify() throws VerificationException
    {
        if (!JavaType.isInt(source.getType()))
            throw new VerificationException(this);
    }
}
