package cysaren.ssakit;

import cysaren.compiler.AllocationProxy;
import cysaren.compiler.Frame;
import cysaren.compiler.Location;
import cysaren.util.Vector;

/** Allocates locations to the values of a flowgraph.
 */
public abstract class StorageAllocator {
  StorageAllocator(Flowgraph flowgraph) {
    this.flowgraph = flowgraph;
    frame = flowgraph.frame;
  }

  Flowgraph flowgraph;
  Frame frame;
  private Vector pools = new Vector();
  /** Every live range, by number. */
  Vector ranges = new Vector();

  /**
   * Gives each variable a live range, lets the subclass relate the ranges, then gives the ranges
   * tiles, heaviest first in each pool, and the variables the tiles of their ranges.
   */
  void allocate() {
    flowgraph.computeWeights();
    for (int i = 0; i < flowgraph.getNodeCount(); i++) {
      if (flowgraph.getNode(i) != null) flowgraph.getNode(i).initializeLocations(this);
    }
    for (int i = 0; i < pools.size(); i++) {
      ((AllocationPool) pools.get(i)).endInitialization();
    }
    relateRanges();
    for (int i = 0; i < pools.size(); i++) {
      LiveRange[] sorted = ((AllocationPool) pools.get(i)).sortLocations();
      for (int j = 0; j < sorted.length; j++) {
        LiveRange range = sorted[j];
        if (range.location == null) range.location = chooseLocation(range);
        for (int k = 0; k < range.getVariableCount(); k++) {
          range.getVariable(k).location = range.location;
        }
      }
    }
  }

  void relateRanges() {}

  /** Return a tile for range, which has none yet. */
  abstract Location chooseLocation(LiveRange range);

  /** Return a new range for var in the pool of its resource, or null if its type takes no storage. */
  LiveRange newLiveRange(SSAVariable var) {
    AllocationProxy proxy = var.getType().getAllocationProxy(frame.getTarget());
    if (proxy == null) return null;
    AllocationPool pool = null;
    for (int i = 0; pool == null && i < pools.size(); i++) {
      if (((AllocationPool) pools.get(i)).anyProxy().sharesResources(proxy)) {
        pool = (AllocationPool) pools.get(i);
      }
    }
    if (pool == null) {
      pool = new AllocationPool(frame);
      pools.add(pool);
    }
    LiveRange range = new LiveRange(pool, proxy, var, ranges.size());
    ranges.add(range);
    return range;
  }
}
