package cysaren.ssakit;

/** A simple op that defines no variable and is kept for its effect.
 */
public abstract class StatementOp extends SimpleOp {
  public boolean isSideEffectFree() {
    return false;
  }

  public boolean isPure() {
    return false;
  }
}
