/*
 * Pairs a hashed set for fast membership with a Vector that records insertion order, so
 * enumeration and copying follow first-add order; both structures must hold exactly the same
 * elements, and duplicate adds change neither.
 */
package cysaren.util;

import java.util.Enumeration;

public final class StableSet extends Set {

	private final HashSet set = new HashSet();
	private final Vector vector = new Vector();

	public boolean isEmpty() { return vector.isEmpty(); }
	public int size() { return vector.size(); }
	
	public boolean contains(Object object) {
		return set.contains(object);
	}
	
	public void add(Object object) {
		if (!contains(object)) {
			set.add(object);
			vector.add(object);
		}
	}
	
	public void remove(Object object) {
		if (contains(object)) {
			set.remove(object);
				// Removal scans the vector linearly for an equal element; reaching the throw means
				// the two structures had drifted apart.
				for (int i = 0, n = vector.size(); i < n; i++) {
					if (vector.get(i).equals(object)) {
						vector.removeElementAt(i);
						return;
					}
				}
				throw new Error(String.valueOf(object) + " was in set, not in vector");
			}
		}
	public Enumeration elements() {
		return vector.elements();
	}
	
	public void copyInto(Object[] a) {
		vector.copyInto(a);
	}
	
}
