package cysaren.ssakit;

import java.util.BitSet;

/** A storage allocator that gives a variable and its source one location where it can.
 */
public abstract class CoalescingAllocator extends StorageAllocator {
  CoalescingAllocator(Flowgraph flowgraph) {
    super(flowgraph);
  }

  /** For each range, by number, the numbers of the ranges it interferes with. */
  BitSet[] graph;

  /** Builds the interference graph from the liveness of the ranges, then lets the ops coalesce. */
  void relateRanges() {
    int count = flowgraph.getNodeCount();
    BitSet[] liveIn = new BitSet[count];
    for (int i = 0; i < count; i++) {
      liveIn[i] = new BitSet();
    }
    for (boolean changed = true; changed; ) {
      changed = false;
      for (int i = count - 1; i >= 0; i--) {
        if (!(flowgraph.getNode(i) instanceof Block)) continue;
        BitSet live = scan((Block) flowgraph.getNode(i), liveIn, false);
        if (!live.equals(liveIn[i])) {
          liveIn[i] = live;
          changed = true;
        }
      }
    }
    graph = new BitSet[ranges.size()];
    for (int i = 0; i < graph.length; i++) {
      graph[i] = new BitSet();
    }
    for (int i = 0; i < count; i++) {
      if (flowgraph.getNode(i) instanceof Block) scan((Block) flowgraph.getNode(i), liveIn, true);
    }
    for (int i = 0; i < count; i++) {
      if (!(flowgraph.getNode(i) instanceof Block)) continue;
      for (Op op = ((Block) flowgraph.getNode(i)).getFirstOp(); op != null; op = op.getNext()) {
        op.maybeCoalesceVariables(this);
      }
    }
  }

  /**
   * Walks block back from the ranges live out of it and returns those live into it. If asked, each
   * result interferes with what is live past its op, or written with it; a copy's result not with
   * its source.
   */
  private BitSet scan(Block block, BitSet[] liveIn, boolean interfere) {
    BitSet live = new BitSet();
    for (int i = 0, n = block.getSuccCount(); i < n; i++) {
      live.or(liveIn[block.getSucc(i).getIndex()]);
    }
    for (Op op = block.getLastOp(); op != null; op = op.getPrev()) {
      for (int i = 0, n = op.getResultCount(); i < n; i++) {
        if (number(op.getResult(i)) >= 0) live.set(number(op.getResult(i)));
      }
      for (int i = 0, n = op.getResultCount(); interfere && i < n; i++) {
        int r = number(op.getResult(i));
        int source = op instanceof Copy ? number(op.getSource(0)) : -1;
        for (int j = live.nextSetBit(0); r >= 0 && j >= 0; j = live.nextSetBit(j + 1)) {
          if (j != r && j != source) {
            graph[r].set(j);
            graph[j].set(r);
          }
        }
      }
      for (int i = 0, n = op.getResultCount(); i < n; i++) {
        if (number(op.getResult(i)) >= 0) live.clear(number(op.getResult(i)));
      }
      for (int i = 0, n = op.getSourceCount(); i < n; i++) {
        if (number(op.getSource(i)) >= 0) live.set(number(op.getSource(i)));
      }
    }
    return live;
  }

  /** Return the number of the range of value, or -1 if it has none. */
  private static int number(Value value) {
    return value != null && value.location instanceof LiveRange ? ((LiveRange) value.location).number : -1;
  }

  /** Coalesces the live ranges of dest and source if they don't interfere. */
  public void maybeCoalesceVariables(SSAVariable dest, SSAVariable source) {
    if (!(dest.location instanceof LiveRange) || !(source.location instanceof LiveRange)) return;
    LiveRange u = (LiveRange) dest.location, v = (LiveRange) source.location;
    if (u == v || u.getProxy() != v.getProxy() || graph[u.number].get(v.number) ||
        (u.location != null && v.location != null)) return;
    u.getPool().coalesce(u, v);
    graph[u.number].or(graph[v.number]);
    for (int j = graph[v.number].nextSetBit(0); j >= 0; j = graph[v.number].nextSetBit(j + 1)) {
      graph[j].set(u.number);
    }
  }
}
