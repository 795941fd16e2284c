package cysaren.ssakit;

import java.util.BitSet;
import java.util.Hashtable;

import cysaren.compiler.Location;
import cysaren.util.Vector;

/** Allocates storage by coloring the interference graph of the live ranges.
 */
public class UnboundedColoringAllocator extends CoalescingAllocator {
  UnboundedColoringAllocator(Flowgraph flowgraph) {
    super(flowgraph);
  }

  public static void apply(Flowgraph flowgraph) {
    new UnboundedColoringAllocator(flowgraph).allocate();
  }

  /** For each proxy, the tiles handed out so far, in order; each one is a color. */
  private Hashtable colors = new Hashtable();

  /** Return the first color that no neighbor of range has, or a new one. */
  Location chooseLocation(LiveRange range) {
    Vector tiles = (Vector) colors.get(range.getProxy());
    if (tiles == null) colors.put(range.getProxy(), tiles = new Vector());
    BitSet neighbors = graph[range.number];
    for (int i = 0; i < tiles.size(); i++) {
      Location tile = (Location) tiles.get(i);
      int j = neighbors.nextSetBit(0);
      while (j >= 0 && ((LiveRange) ranges.get(j)).location != tile) j = neighbors.nextSetBit(j + 1);
      if (j < 0) return tile;
    }
    Location tile = range.getProxy().allocateLocal(frame);
    tiles.add(tile);
    return tile;
  }
}
