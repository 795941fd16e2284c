package cysaren.ssakit;

import cysaren.compiler.InternalCompilerError;

/** An op that defines dest from two sources.
 */
public abstract class BinaryOp extends SimpleOp {
  protected Variable dest;
  protected Value source1, source2;

  protected BinaryOp(Variable dest, Value source1, Value source2) {
    this.dest = dest;
    this.source1 = source1;
    this.source2 = source2;
  }

  public int getSourceCount() {
    throw new InternalCompilerError("not written yet");
  }

  public Value getSource(int n) {
    throw new InternalCompilerError("not written yet");
  }

  protected void setSource(int n, Value value) {
    throw new InternalCompilerError("not written yet");
  }
}
