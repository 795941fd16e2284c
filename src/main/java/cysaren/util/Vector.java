/*
 * Stores elements in a growable array whose first count slots are live, growing by a fixed step or
 * by doubling when full. Removal paths null the vacated slots so the array keeps no stale
 * references. Enumerations read the array and count captured at creation. Bounds checks in get and
 * set cover only the upper end, leaving negative indices to fail at the array access itself.
 */
package cysaren.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class Vector implements Cloneable {

    public static final int DEFAULT_INITIAL_SIZE = 3;
    public static final int DEFAULT_CAPACITY_INCREMENT = 0;

    /**
     * Backing array; its length is the capacity, and slots at index count and above are kept null.
     */
    private Object[] objects;
    private int count;

    /**
     * Zero or less selects doubling on growth; a positive value adds that many slots each time.
     */
    private final int capacityIncrement;
    
    public Vector() {
        objects = new Object[DEFAULT_INITIAL_SIZE];
        capacityIncrement = DEFAULT_CAPACITY_INCREMENT;
    }

    public Vector(int initialSize) {
        objects = new Object[initialSize];
        capacityIncrement = DEFAULT_CAPACITY_INCREMENT;
    }

    public Vector(int initialSize, int capacityIncrement) {
        objects = new Object[initialSize];
        this.capacityIncrement = capacityIncrement;
    }
        
    public int size() { return count; }
    
    public boolean isEmpty() { return count == 0; }

    public Object get(int i) {
		if (i >= count) {
			throw new ArrayIndexOutOfBoundsException(" >= "+count);
		}
		return objects[i];
    }
    
    public void set(int i, Object object) {
		if (i >= count) {
			throw new ArrayIndexOutOfBoundsException(" >= "+count);
		}
		objects[i] = object;
    }
    
    public void add(Object object) {
		final int n = count;
		// Growth happens only when the array is full, so most adds are a single store.
		if (n >= objects.length) ensureCapacity(n+1);
		objects[n] = object;
		count = n+1;
    }
    
    public void addAll(Object[] objects) {
    	for (int i = 0; i < objects.length; ++i) {
    		add(objects[i]);
    	}
    }
    
    public void addAll(final Vector vector) {
    	for (int i = 0; i < vector.size(); ++i) {
    		add(vector.get(i));
    	}
    }
    
    public void copyInto(final Object[] objects) {
    	System.arraycopy(this.objects, 0, objects, 0, count);
    }

    public void trimToSize() {
        if (count < objects.length) {
            final Object[] oo = new Object[count];
            copyInto(oo);
            objects = oo;
        }
    }

    /**
     * Example: capacity 3 with doubling grows to 6, and with increment 4 it becomes 7. An empty
     * array doubles to 0, so the minCapacity floor then lifts it to 1.
     */
    public void ensureCapacity(final int minCapacity) {
        final int capacity = objects.length;
        if (minCapacity > capacity) {
            int newCapacity;
            if (capacityIncrement > 0) {
                newCapacity = capacity + capacityIncrement;
            } else {
                newCapacity = capacity * 2;
            }
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            final Object[] oo = new Object[newCapacity];
            copyInto(oo);
            objects = oo;
        }
    }

    /**
     * Shrinking nulls the dropped slots; growing leaves the new slots null because slots past
     * count are already null.
     */
    public void setSize(final int size) {
        if (size <= count) {
            for (int i = size; i < count; i++) {
                objects[i] = null;
            }
        } else {
            ensureCapacity(size);
        }
        count = size;
    }

    /**
     * Count and array are captured now, so elements added later are not seen, while in-place
     * writes to the captured array are.
     */
    public Enumeration elements() {
        final int count = this.count;
        final Object[] objects = this.objects;
        return new Enumeration() {
            int n;
            public boolean hasMoreElements() {
                return n < count;
            }
            public Object nextElement() {
                if (n >= count) {
                    throw new NoSuchElementException();
                }
                return objects[n++];
            }
        };
    }

    /**
     * Calls equals on the argument, so a null object throws NullPointerException instead of
     * matching null slots.
     */
    public int indexOf(final Object object, final int index) {
        for (int i = index; i < count; i++) {
            if (object.equals(objects[i])) return i;
        }
        return -1;
    }

    public int indexOf(final Object object) { return indexOf(object, 0); }

    public int lastIndexOf(final Object object, final int index) {
        for (int i = index; i >= 0; i--) {
            if (object.equals(objects[i])) return i;
        }
        return -1;
    }

    public int lastIndexOf(final Object object) {
        return lastIndexOf(object, count-1);
    }

    public boolean contains(final Object object) {
        return indexOf(object, 0) >= 0;
    }

    /**
     * index may equal count, which appends; room is ensured before the tail is shifted up one
     * slot.
     */
    public void insertElementAt(final Object object, final int index) {
        if (index >= count+1) {
            throw new ArrayIndexOutOfBoundsException(" > "+count);
        }
        ensureCapacity(count+1);
        System.arraycopy(objects, index, objects, index+1, count-index);
        objects[index] = object;
        ++count;
    }

    public void removeElementAt(final int index) {
        if (index >= count) {
            throw new ArrayIndexOutOfBoundsException(" >= "+count);
        } else if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        // Number of elements after index; for example count 5 and index 2 give 2, shifting slots 3
        // and 4 down before the last slot is cleared.
        final int j = count - index - 1;
        if (j > 0) {
            System.arraycopy(objects, index+1, objects, index, j);
        }
        --count;
        objects[count] = null;
    }

    public boolean removeElement(final Object object) {
		final int i = indexOf(object, 0);
		if (i < 0) return false;
		removeElementAt(i);
		return true;
    }

    public void removeAllElements() {
		for (int i = 0; i < count; i++) {
	    	objects[i] = null;
		}
		count = 0;
    }


    /**
     * Takes from the end without shifting anything, so it runs in constant time; an empty vector
     * throws.
     */
    public Object removeLast() {
        if (count <= 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        --count;
        final Object object = objects[count];
        objects[count] = null;
        return object;
    }


    /**
     * The copy gets its own array sized exactly to count, sharing element references but not
     * storage, and keeps the same growth setting.
     */
    public Object clone() {
        try {
            final Vector vector = (Vector) super.clone();
            vector.objects = new Object[count];
            System.arraycopy(objects, 0, vector.objects, 0, count);
            return vector;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    public String toString() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		for (int i = 0; i < count; i++) {
	    	if (i > 0) buffer.append(", ");
	    	buffer.append(objects[i]);
		}
		buffer.append("]");
		return buffer.toString();
    }

    public Object elementAt(int index) { return get(index); }
    public void setElementAt(Object object, int index) { set(index, object); }

    public void addElement(Object object) { add(object); }

}
