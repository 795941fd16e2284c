package cysaren.ssakit;

import cysaren.util.Vector;

/** Checks that every op's operands have the types it requires.
 */
public class Verification {
  public static void apply(Flowgraph flowgraph) throws VerificationException {
    // Only the reachable nodes are typed; the others wait for UnreachableCodeElimination.
    flowgraph.computeDominators();
    // A block left with only a goto may merge away, which changes the order held by the flowgraph.
    Vector order = flowgraph.reversePostorder;
    for (int i = 0; i < order.size(); i++) {
      Node node = (Node) order.get(i);
      if (!(node instanceof Block)) continue;
      // Verification ops delete themselves once they hold.
      for (Op op = ((Block) node).getFirstOp(); op != null; ) {
        Op next = op.getNext();
        op.verify();
        op = next;
      }
    }
  }
}
