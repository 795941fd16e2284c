package cysaren.ssakit;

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

  public boolean isSideEffectFree() {
    return true;
  }

  public boolean isPure() {
    return true;
  }

  /*
   * Common subexpressions
   */

  protected int valueHash(ValuePartition partition) {
    return getClass().getName().hashCode();
  }
}
