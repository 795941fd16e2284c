package cysaren.ssakit;

import java.util.Arrays;

import cysaren.util.Vector;

/** Lays the nodes of a flowgraph out bottom-up.
 */
public class BottomUpLinearization extends SimpleLinearization {
  /**
   * Each node starts as a chain of its own. Taking the edges from the heaviest down, an edge
   * joins the chain it leaves to the chain it enters when it leaves the last node of one and
   * enters the first node of another, so that it falls through. The chains are then laid out from
   * the entry's, each as soon as a node laid out before it branches to it.
   */
  public BottomUpLinearization(Flowgraph flowgraph) {
    super(flowgraph);
    flowgraph.computeWeights();
    // An edge weighs what the node it leaves weighs; edges of equal weight go in the order the
    // nodes they enter were made.
    Vector edges = new Vector();
    int count = flowgraph.getNodeCount();
    for (int i = 0; i < count; i++) {
      Node node = flowgraph.getNode(i);
      for (int j = 0, n = node instanceof Block ? node.getPredCount() : 0; j < n; j++) {
        edges.add(node.getPred(j));
        edges.add(node);
      }
    }
    long[] keys = new long[edges.size() / 2];
    for (int k = 0; k < keys.length; k++) {
      keys[k] = (long) (Integer.MAX_VALUE - ((Node) edges.get(2 * k)).weight) << 32 | k;
    }
    Arrays.sort(keys);
    Node[] next = new Node[count], prev = new Node[count];
    for (int k = 0; k < keys.length; k++) {
      int e = (int) keys[k];
      Node from = (Node) edges.get(2 * e), to = (Node) edges.get(2 * e + 1);
      if (next[from.getIndex()] != null || prev[to.getIndex()] != null) continue;
      Node tail = to;
      while (next[tail.getIndex()] != null) tail = next[tail.getIndex()];
      if (tail == from) continue;
      next[from.getIndex()] = to;
      prev[to.getIndex()] = from;
    }

    order.removeAllElements();
    boolean[] placed = new boolean[count];
    place(flowgraph.getEntry(), next, placed);
    for (int i = 0; i < order.size(); i++) {
      Node node = (Node) order.get(i);
      for (int j = 0, n = node.getSuccCount(); j < n; j++) {
        Node succ = node.getSucc(j);
        if (!(succ instanceof Block) || placed[succ.getIndex()]) continue;
        while (prev[succ.getIndex()] != null) succ = prev[succ.getIndex()];
        place(succ, next, placed);
      }
    }
    order.add(flowgraph.getExit());
  }

  private void place(Node head, Node[] next, boolean[] placed) {
    for (Node node = head; node != null; node = next[node.getIndex()]) {
      order.add(node);
      placed[node.getIndex()] = true;
    }
  }
}
