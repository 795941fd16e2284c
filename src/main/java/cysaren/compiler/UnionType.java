package cysaren.compiler;

/**
 * A type whose values are those of any of its component types.
 */
public class UnionType extends Type
{
    /**
     * Get the number of component types of this union.
     *
     * @return the number of components
     */
    public int getComponentCount()
    {
	throw new InternalCompilerError("not written yet");
    }

    /**
     * Get a component type of this union.
     *
     * @param index  the index of the component, from 0
     * @return the <i>index</i>th component type
     */
    public Type getComponent(int index)
    {
	throw new InternalCompilerError("not written yet");
    }
}
