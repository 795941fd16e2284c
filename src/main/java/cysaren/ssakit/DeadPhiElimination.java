package cysaren.ssakit;

import cysaren.util.HashSet;
import cysaren.util.Set;
import cysaren.util.Vector;

/** Deletes phis whose results are never read, also those read only by each other.
 */
public class DeadPhiElimination {
  public static void apply(Flowgraph flowgraph) {
    // A phi lives if an op that is not a phi reads it, or a live phi does.
    Vector phis = new Vector(), work = new Vector();
    for (int i = 0; i < flowgraph.getNodeCount(); i++) {
      if (!(flowgraph.getNode(i) instanceof Block)) continue;
      for (Op op = ((Block) flowgraph.getNode(i)).getFirstOp(); op != null; op = op.getNext()) {
        if (op instanceof Phi) {
          phis.add(op);
        } else {
          work.add(op);
        }
      }
    }
    Set live = new HashSet();
    while (!work.isEmpty()) {
      Op op = (Op) work.removeLast();
      for (int i = 0, n = op.getSourceCount(); i < n; i++) {
        Value source = op.getSource(i);
        if (source instanceof SSAVariable) {
          Writer writer = ((SSAVariable) source).getWriter();
          if (writer instanceof Phi && !live.testAndAdd(writer)) {
            work.add(writer);
          }
        }
      }
    }
    for (int i = 0; i < phis.size(); i++) {
      if (!live.contains(phis.get(i))) {
        ((Op) phis.get(i)).delete();
      }
    }
  }
}
