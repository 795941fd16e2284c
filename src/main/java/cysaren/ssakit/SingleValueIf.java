/*
 * Holds the tested value as source 0, so the shared Op code for reader links, renaming and source
 * replacement works on it; the condition prints as the value followed by the op name.
 */
package cysaren.ssakit;

import java.io.PrintWriter;

import cysaren.compiler.CompilerObject;

/** A conditional branch on one value.
 */
public abstract class SingleValueIf extends IfThenElse {
  protected Value value;

  protected SingleValueIf(Value value, Node thenNode, Node elseNode) {
    super(thenNode, elseNode);
    this.value = value;
  }

  public int getSourceCount() {
    return 1;
  }

  public Value getSource(int n) {
    CompilerObject.assert_(n == 0);
    return value;
  }

  /**
   * Only stores the value; callers go through changeSource, which keeps the reader links in step.
   */
  protected void setSource(int n, Value value) {
    CompilerObject.assert_(n == 0);
    this.value = value;
  }

  protected void printCondition(PrintWriter stream) {
    stream.print(value + " " + getName());
  }
}
