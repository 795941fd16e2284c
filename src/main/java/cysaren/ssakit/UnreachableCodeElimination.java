package cysaren.ssakit;

import cysaren.util.Vector;

/** Deletes the nodes that can't be reached from the entry.
 */
public class UnreachableCodeElimination {
  public static void apply(Flowgraph flowgraph) {
    int count = flowgraph.getNodeCount();
    boolean[] reached = new boolean[count];
    Vector work = new Vector();
    reached[flowgraph.getEntry().getIndex()] = true;
    work.add(flowgraph.getEntry());
    while (!work.isEmpty()) {
      Node node = (Node) work.removeLast();
      for (int i = 0, n = node.getSuccCount(); i < n; i++) {
        Node succ = node.getSucc(i);
        if (!reached[succ.getIndex()]) {
          reached[succ.getIndex()] = true;
          work.add(succ);
        }
      }
    }

    // The exit stays even when no path reaches it.
    reached[flowgraph.getExit().getIndex()] = true;
    for (int i = 0; i < count; i++) {
      Node node = flowgraph.getNode(i);
      if (node == null || reached[i]) continue;
      for (int j = 0, n = node.getSuccCount(); j < n; j++) {
        if (reached[node.getSucc(j).getIndex()]) {
          node.getSucc(j).removePred(node.succPredIndex[j]);
        }
      }
    }
    for (int i = 0; i < count; i++) {
      Node node = flowgraph.getNode(i);
      if (node == null || reached[i]) continue;
      // Its ops go one by one, and a block left with only a goto must not merge itself away.
      ((Block) node).preventMerging();
      node.delete();
    }
  }
}
