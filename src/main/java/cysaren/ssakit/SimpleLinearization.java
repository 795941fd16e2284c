package cysaren.ssakit;

import cysaren.util.Vector;

/** Lays the nodes of a flowgraph out in reverse postorder, so that a block mostly follows one of
 *  its predecessors, with the exit last.
 */
public class SimpleLinearization {
  public SimpleLinearization(Flowgraph flowgraph) {
    flowgraph.computeDominators();
    Vector nodes = flowgraph.reversePostorder;
    for (int i = 0; i < nodes.size(); i++) {
      if (nodes.get(i) != flowgraph.getExit()) {
        order.add(nodes.get(i));
      }
    }
    order.add(flowgraph.getExit());
  }

  /** The nodes in layout order. */
  protected Vector order = new Vector();
}
