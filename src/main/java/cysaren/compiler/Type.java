package cysaren.compiler;

/**
 * The type of a value in a flowgraph.  A type is also a potential type, so it
 * can stand wherever a type may still be deferred.
 *
 * @see UnionType
 */
public abstract class Type extends CompilerObject implements PotentialType
{
    /**
     * Test if this type is a supertype of the given type.
     *
     * @param t  the type to test
     * @return true if a value of type <tt>t</tt> is a value of this type
     */
    public boolean isSupertype(Type t)
    {
	// A union is taken in when each of its components is.
	if (t instanceof UnionType) {
	    UnionType union = (UnionType)t;
	    for (int i = 0; i < union.getComponentCount(); i++)
		if (!union.getComponent(i).isSubtype(this))
		    return false;
	    return true;
	}
	return t == this;
    }

    /**
     * Test if this type is a subtype of the given type.
     *
     * @param t  the type to test
     * @return true if a value of this type is a value of type <tt>t</tt>
     */
    public boolean isSubtype(Type t)
    {
	return t.isSupertype(this);
    }

    /**
     * Get the union of this type and the given type.
     *
     * @param t  the other type
     * @return a type holding the values of both types
     */
    public Type union(Type t)
    {
	if (t.isSubtype(this))
	    return this;
	if (isSubtype(t))
	    return t;
	return new UnionType(this, t);
    }

    /**
     * Get the allocation proxy for values of this type.
     *
     * @param target  the machine the values live on
     * @return the proxy, or null if values of this type take no storage
     */
    public AllocationProxy getAllocationProxy(TargetMachine target)
    {
	return null;
    }
}
