package cysaren.javaops;

import java.util.Hashtable;

import cysaren.ssakit.Value;

/**
 * An op that reads an object through its handle on machines that use handles.
 */
interface UsesHandles
{
    /** Insert the handle dereferences that this op needs. */
    public void insertHandleDereferencing(Hashtable move_table,
					  boolean store_check);

    /** Attach the dereferenced handle as an extra source. */
    public void setHandle(Value value);
}
