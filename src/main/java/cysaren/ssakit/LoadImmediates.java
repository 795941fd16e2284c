package cysaren.ssakit;

import cysaren.compiler.Location;
import cysaren.compiler.TargetMachine;

/** Turns the constants that the machine can take as immediate operands into immediates.
 */
public class LoadImmediates {
  /** The result of such a constant gets the immediate as its location, and the load goes. */
  public static void apply(Flowgraph flowgraph, TargetMachine machine) {
    for (int i = 0; i < flowgraph.getNodeCount(); i++) {
      if (!(flowgraph.getNode(i) instanceof Block)) continue;
      for (Op op = ((Block) flowgraph.getNode(i)).getFirstOp(); op != null; ) {
        Op next = op.getNext();
        if (op instanceof LoadConstant) {
          Location immediate = ((LoadConstant) op).getImmediateLocation(machine);
          if (immediate != null) {
            op.getResult(0).location = immediate;
            op.delete();
          }
        }
        op = next;
      }
    }
  }
}
