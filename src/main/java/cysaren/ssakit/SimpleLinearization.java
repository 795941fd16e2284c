package cysaren.ssakit;

import cysaren.util.Vector;

/** Lays the nodes of a flowgraph out in a simple order: the entry, the blocks in the order they
 *  were made, the exit.
 */
public class SimpleLinearization {
  public SimpleLinearization(Flowgraph flowgraph) {
    order.add(flowgraph.getEntry());
    for (int i = 0; i < flowgraph.getNodeCount(); i++) {
      if (flowgraph.getNode(i) instanceof Block) {
        order.add(flowgraph.getNode(i));
      }
    }
    order.add(flowgraph.getExit());
  }

  /** The nodes in layout order. */
  protected Vector order = new Vector();
}
