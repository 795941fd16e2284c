package cysaren.ssakit;

import cysaren.util.Vector;

/** Replaces an op by an equal op that dominates it, using the value partition.
 */
public class CommonSubexpressionElimination {
  public static void apply(Flowgraph flowgraph, ValuePartition partition) {
    for (int i = 0; i < partition.classes.size(); i++) {
      Vector c = (Vector) partition.classes.get(i), kept = new Vector();
      for (int j = 0; j < c.size(); j++) {
        // Changing the sources of an op can make it replace itself.
        Op op = (Op) c.get(j), dominator = null;
        if (op.wasDeleted()) continue;
        for (int k = 0; k < kept.size() && dominator == null; k++) {
          Op candidate = (Op) kept.get(k);
          if (!candidate.wasDeleted() && candidate.dominates(op)) dominator = candidate;
        }
        if (dominator == null) {
          kept.add(op);
          continue;
        }
        for (int k = 0, n = op.getResultCount(); k < n; k++) {
          op.getResult(k).replaceUses(dominator.getResult(k));
        }
        op.delete();
      }
    }
  }
}
