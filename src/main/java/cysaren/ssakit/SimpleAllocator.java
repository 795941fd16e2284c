package cysaren.ssakit;

import cysaren.compiler.Location;

/** Allocates storage without coalescing.
 */
public class SimpleAllocator extends StorageAllocator {
  SimpleAllocator(Flowgraph flowgraph) {
    super(flowgraph);
  }

  public static void apply(Flowgraph flowgraph) {
    new SimpleAllocator(flowgraph).allocate();
  }

  /** Each range gets a tile of its own. */
  Location chooseLocation(LiveRange range) {
    return range.getProxy().allocateLocal(frame);
  }
}
