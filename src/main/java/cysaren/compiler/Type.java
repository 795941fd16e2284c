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
	throw new InternalCompilerError("not written yet");
    }

    /**
     * Test if this type is a subtype of the given type.
     *
     * @param t  the type to test
     * @return true if a value of this type is a value of type <tt>t</tt>
     */
    public boolean isSubtype(Type t)
    {
	throw new InternalCompilerError("not written yet");
    }

    /**
     * Get the union of this type and the given type.
     *
     * @param t  the other type
     * @return a type holding the values of both types
     */
    public Type union(Type t)
    {
	throw new InternalCompilerError("not written yet");
    }
}
