package cysaren.ssakit;

import java.util.Enumeration;

import cysaren.compiler.InternalCompilerError;

/** The op that ends a block and names its successors.
 */
public abstract class BranchOp extends Op {
  /** A branch is last in its block, so no op follows it. */
  public Op getNext() {
    throw new InternalCompilerError("not written yet");
  }

  /*
   * Successors
   */

  public abstract int getSuccCount();

  public abstract Node getSucc(int n);

  public abstract void setSucc(int n, Node node);

  public Enumeration enumerateSuccs() {
    throw new InternalCompilerError("not written yet");
  }

  /** Keeps only successor n; returns false if the branch can't be changed. */
  public boolean selectBranch(int n) {
    throw new InternalCompilerError("not written yet");
  }

  /** Return the node laid out right after the block of this branch. */
  public Node getLinearizationNext() {
    throw new InternalCompilerError("not written yet");
  }

  /*
   * Weighting
   */

  /** Return the weight of the block of this branch, given the weight of its predecessor. */
  public int getBaseWeight(int predWeight) {
    throw new InternalCompilerError("not written yet");
  }
}
