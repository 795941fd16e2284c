package cysaren.ssakit;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/** The op that ends a block and names its successors.
 */
public abstract class BranchOp extends Op {
  /** A branch is last in its block, so no op follows it. */
  public Op getNext() {
    return null;
  }

  /*
   * Successors
   */

  public abstract int getSuccCount();

  public abstract Node getSucc(int n);

  public abstract void setSucc(int n, Node node);

  public Enumeration enumerateSuccs() {
    return new Enumeration() {
      int n = 0;
      public boolean hasMoreElements() { return n < getSuccCount(); }
      public Object nextElement() {
        if (n >= getSuccCount()) throw new NoSuchElementException();
        return getSucc(n++);
      }
    };
  }

  /** Keeps only successor n; returns false if the branch can't be changed. */
  public boolean selectBranch(int n) {
    // A goto can't take over the variables a branch defines.
    if (getResultCount() > 0) return false;
    replace(new Goto(getSucc(n)));
    return true;
  }

  /**
   * Puts branch in the place of this one. The block keeps its predecessor slot in each successor
   * the two share; the slots of the successors left behind are removed.
   */
  void replaceBranch(BranchOp branch) {
    Block block = getBlock();
    int n = getSuccCount();
    Node[] succs = new Node[n];
    for (int i = 0; i < n; i++) {
      succs[i] = getSucc(i);
    }
    int[] oldIndex = block.succPredIndex;
    delete();
    block.append(branch);
    int m = branch.getSuccCount();
    int[] index = new int[m];
    for (int j = 0; j < m; j++) {
      Node succ = branch.getSucc(j);
      int i = 0;
      while (i < n && succs[i] != succ) i++;
      if (i < n) {
        index[j] = oldIndex[i];
        succs[i] = null;
      } else {
        index[j] = succ.addPred(block);
      }
    }
    block.succPredIndex = index;
    for (int i = 0; i < n; i++) {
      if (succs[i] == null) continue;
      succs[i].removePred(oldIndex[i]);
      for (int k = i + 1; k < n; k++) {
        if (succs[k] == succs[i] && oldIndex[k] > oldIndex[i]) oldIndex[k]--;
      }
    }
  }

  /** Return the node laid out right after the block of this branch. */
  public Node getLinearizationNext() {
    return getBlock().getLinearizationNext();
  }

  /*
   * Weighting
   */

  /** Return the weight of the block of this branch, given the weight of its predecessor. */
  public int getBaseWeight(int predWeight) {
    return predWeight;
  }
}
