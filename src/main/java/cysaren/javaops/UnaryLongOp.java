/*
 * Base for single-operand ops that work on long values: the result type is the world's LONG, and
 * verification rejects any source whose type is not long.
 */
package cysaren.javaops;

import cysaren.compiler.PotentialType;
import cysaren.metajava.JavaType;
import cysaren.ssakit.UnaryOp;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;
import cysaren.ssakit.VerificationException;

public abstract class UnaryLongOp extends UnaryOp
{
    protected UnaryLongOp(Variable dest, Value source)
    {
        super(dest, source);
    }

    protected PotentialType computeType()
    {
        return JavaFlowgraph.getWorld(this).LONG;
    }

    /**
     * Final, so subclasses cannot loosen this check.
     */
    public final void verify() throws VerificationException
    {
        if (!JavaType.isLong(source.getType()))
            throw new VerificationException(this);
    }
}
