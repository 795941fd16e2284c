package cysaren.ssakit;

import cysaren.util.Vector;

/** Deletes ops whose results are never read and that have no side effects.
 */
public class DeadCodeElimination {
  public static void apply(Flowgraph flowgraph) {
    Vector work = new Vector();
    for (int i = 0; i < flowgraph.getNodeCount(); i++) {
      if (!(flowgraph.getNode(i) instanceof Block)) continue;
      for (Op op = ((Block) flowgraph.getNode(i)).getFirstOp(); op != null; op = op.getNext()) {
        work.add(op);
      }
    }
    while (!work.isEmpty()) {
      Op op = (Op) work.removeLast();
      if (op.wasDeleted() || !isDead(op)) continue;
      // Deleting op can leave the writers of its sources dead in turn.
      for (int i = 0, n = op.getSourceCount(); i < n; i++) {
        Value source = op.getSource(i);
        if (source instanceof SSAVariable && ((SSAVariable) source).getWriter() instanceof Op) {
          work.add(((SSAVariable) source).getWriter());
        }
      }
      op.delete();
    }
  }

  private static boolean isDead(Op op) {
    int n = op.getResultCount();
    if (n == 0 || !op.isSideEffectFree()) return false;
    for (int i = 0; i < n; i++) {
      if (op.getResult(i).getReaderCount() > 0) return false;
    }
    return true;
  }
}
