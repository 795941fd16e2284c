package cysaren.ssakit;

import java.util.Hashtable;

import cysaren.util.Vector;

/** Partitions the values of a flowgraph into classes of values computed the same way.
 */
public class ValuePartition {
  public ValuePartition(Flowgraph flowgraph) {
    // In reverse postorder the ops that define the sources of an op, other than phis, come first.
    flowgraph.computeDominators();
    Vector order = flowgraph.reversePostorder;
    for (int i = 0; i < order.size(); i++) {
      if (!(order.get(i) instanceof Block)) continue;
      for (Op op = ((Block) order.get(i)).getFirstOp(); op != null; op = op.getNext()) {
        // Phis with the same sources in different blocks need not be equal, so each is alone.
        if (op instanceof SimpleOp && !(op instanceof Phi) && op.isPure() &&
            op.getResultCount() > 0) {
          add((SimpleOp) op);
        }
      }
    }
  }

  /** The classes of pure ops, each a Vector of its ops in reverse postorder. */
  Vector classes = new Vector();
  // The class number of each value numbered so far, and the classes of each hash.
  private Hashtable numbers = new Hashtable(), buckets = new Hashtable();

  private int number(Value value) {
    if (value == null) return 0;
    Integer number = (Integer) numbers.get(value);
    if (number == null) {
      number = Integer.valueOf(numbers.size() + 1);
      numbers.put(value, number);
    }
    return number.intValue();
  }

  private void add(SimpleOp op) {
    int hash = op.valueHash(this);
    for (int i = 0, n = op.getSourceCount(); i < n; i++) {
      hash = combineHash(hash, number(op.getSource(i)));
    }
    Integer key = Integer.valueOf(hash);
    Vector bucket = (Vector) buckets.get(key);
    if (bucket == null) {
      buckets.put(key, bucket = new Vector(1));
    }
    for (int i = 0; i < bucket.size(); i++) {
      Vector c = (Vector) bucket.get(i);
      Op leader = (Op) c.get(0);
      if (equal(leader, op)) {
        c.add(op);
        for (int j = 0, n = op.getResultCount(); j < n; j++) {
          numbers.put(op.getResult(j), Integer.valueOf(number(leader.getResult(j))));
        }
        return;
      }
    }
    Vector c = new Vector(1);
    c.add(op);
    bucket.add(c);
    classes.add(c);
  }

  private boolean equal(Op a, Op b) {
    if (a.getClass() != b.getClass()) return false;
    for (int i = 0, n = a.getSourceCount(); i < n; i++) {
      if (number(a.getSource(i)) != number(b.getSource(i))) return false;
    }
    return a.structurallyEqual(b);
  }

  /** Combines hash with an int value. */
  public static int combineHash(int hash, int value) {
    return hash * 31 + value;
  }

  /** Combines hash with a long value. */
  public static int combineHashLong(int hash, long value) {
    return combineHash(combineHash(hash, (int) value), (int) (value >>> 32));
  }
}
