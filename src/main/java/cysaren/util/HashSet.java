/*
 * Keeps set membership as the keys of a Hashtable, storing the set itself as every value so that
 * contains only has to test for a non-null lookup.
 */
package cysaren.util;

import java.util.Enumeration;
import java.util.Hashtable;

public final class HashSet extends Set {

	private final Hashtable table = new Hashtable();
	
	public boolean contains(Object object) {
		return table.get(object) != null;
	}
	
	public void add(Object object) {
		table.put(object, this);
	}
	
	public void remove(Object object) {
		table.remove(object);
	}
	
	public Enumeration elements() { return table.keys(); }
	
	public boolean isEmpty() {
		return table.isEmpty();
	}
	
	public int size() { return table.size(); }

}
