package cysaren.compiler;

import cysaren.util.Vector;

/**
 * A type whose values are those of any of its component types.
 */
public class UnionType extends Type
{
    private final Vector components = new Vector();

    // The components of a union operand are taken one by one, so no
    // component is itself a union.
    UnionType(Type a, Type b)
    {
	add(a);
	add(b);
    }

    private void add(Type t)
    {
	if (t instanceof UnionType) {
	    UnionType union = (UnionType)t;
	    for (int i = 0; i < union.getComponentCount(); i++)
		add(union.getComponent(i));
	}
	else if (!isSupertype(t))
	    components.add(t);
    }

    /**
     * Get the number of component types of this union.
     *
     * @return the number of components
     */
    public int getComponentCount()
    {
	return components.size();
    }

    /**
     * Get a component type of this union.
     *
     * @param index  the index of the component, from 0
     * @return the <i>index</i>th component type
     */
    public Type getComponent(int index)
    {
	return (Type)components.get(index);
    }

    public boolean isSupertype(Type t)
    {
	if (super.isSupertype(t))
	    return true;
	for (int i = 0; i < getComponentCount(); i++)
	    if (t.isSubtype(getComponent(i)))
		return true;
	return false;
    }

    public AllocationProxy getAllocationProxy(TargetMachine target)
    {
	return getComponent(0).getAllocationProxy(target);
    }

    public String toString()
    {
	return components.toString();
    }
}
