package cysaren.javaops;

import cysaren.ssakit.Value;

/**
 * An op that tests whether a reference is null, and can be simplified once
 * the answer is known.
 */
interface NullCheckOp
{
    /** The given input of this op is known to be null. */
    public void valueIsNull(Value input);

    /** The given input of this op is known not to be null. */
    public void valueIsNotNull(Value input);
}
