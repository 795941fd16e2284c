package cysaren.ssakit;

/** Allocates locations to the values of a flowgraph.
 */
public abstract class StorageAllocator {
}
