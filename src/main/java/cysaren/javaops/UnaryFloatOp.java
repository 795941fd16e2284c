/*
 * Base for single-operand ops that work on float values: the result type is the world's FLOAT, and
 * verification rejects any source whose type is not float.
 */
package cysaren.javaops;

import cysaren.compiler.PotentialType;
import cysaren.metajava.JavaType;
import cysaren.ssakit.UnaryOp;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;
import cysaren.ssakit.VerificationException;

public abstract class UnaryFloatOp extends UnaryOp
{
    protected UnaryFloatOp(Variable dest, Value source)
    {
        super(dest, source);
    }

    protected PotentialType computeType()
    {
        return JavaFlowgraph.getWorld(this).FLOAT;
    }

    /**
     * Final, so subclasses cannot loosen this check.
     */
    public final void verify() throws VerificationException
    {
        if (!JavaType.isFloat(source.getType()))
            throw new VerificationException(this);
    }
}
