package cysaren.javaops;

import cysaren.ssakit.Value;

/**
 * An op that tests whether a value is zero, and can be simplified once the
 * answer is known.
 */
interface ZeroCheckOp
{
    /** The given input of this op is known to be zero. */
    public void valueIsZero(Value input);

    /** The given input of this op is known not to be zero. */
    public void valueIsNonZero(Value input);
}
