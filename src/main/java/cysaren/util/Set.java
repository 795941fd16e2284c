/*
 * Declares abstract storage, lookup and enumeration operations and builds bulk adding,
 * check-then-add, printing and array copying from those six alone, so subclasses supply only
 * storage.
 */
package cysaren.util;

import java.util.Enumeration;

public abstract class Set {

	public abstract boolean isEmpty();
	public abstract int size();
	public abstract boolean contains(Object o);
	public abstract void add(Object o);
	public abstract void remove(Object o);
	public abstract Enumeration elements();
	
	public void addAll(Object[] objects) {
		for (int i = 0; i < objects.length; ++i) {
			add(objects[i]);
		}
	}
	
	/**
	 * Returns true when o was already present, in which case nothing is added; false means o has
	 * just been added.
	 */
	public boolean testAndAdd(Object o) {
		boolean rval = contains(o);
		if (!rval) add(o);
		return rval;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer("{");
		boolean first = true;
		for (Enumeration e = elements(); e.hasMoreElements(); ) {
			if (!first) sb.append(", ");
			else first = false;
			sb.append(e.nextElement());
		}
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * Writes in enumeration order starting at index 0, so a must have at least size() slots.
	 */
	public void copyInto(Object[] a) {
		int j = 0;
		for (Enumeration e = elements(); e.hasMoreElements(); ) {
			a[j++] = e.nextElement();
		}
	}

}
