package cysaren.ssakit;

import cysaren.compiler.InternalCompilerError;

/** An op that is not a branch, so another op follows it in its block.
 */
public abstract class SimpleOp extends Op {
  private Op next;

  public Op getNext() {
    return next;
  }

  void setNext(Op next) {
    this.next = next;
  }

  /*
   * Common subexpressions
   */

  protected int valueHash(ValuePartition partition) {
    throw new InternalCompilerError("not written yet");
  }
}
