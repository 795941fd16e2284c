package cysaren.javaops;

import cysaren.compiler.java.MethodProperties;

/**
 * A branch that adjusts the properties of the method it is in.
 */
interface PropertySetter
{
    /** Adjust the given properties for this branch. */
    public void setProperties(MethodProperties properties);
}
