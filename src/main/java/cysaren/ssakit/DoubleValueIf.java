/*
 * A two-way branch that compares two values. value1 is source 0 and value2 is source 1, and both
 * can be read or replaced by index. The printed condition puts the subclass's getName between the
 * two values.
 */
package cysaren.ssakit;

import java.io.PrintWriter;

import cysaren.compiler.CompilerObject;

/** A conditional branch comparing two values.
 */
public abstract class DoubleValueIf extends IfThenElse {
  protected Value value1, value2;

  protected DoubleValueIf(Value value1, Value value2, Node thenNode, Node elseNode) {
    super(thenNode, elseNode);
    this.value1 = value1;
    this.value2 = value2;
  }

  public int getSourceCount() {
    return 2;
  }

  public Value getSource(int n) {
    // Any index other than 0 or 1 fails the assertion, which matches the count of 2 from
    // getSourceCount.
    CompilerObject.assert_(n == 0 || n == 1);
    return n == 0 ? value1 : value2;
  }

  protected void setSource(int n, Value value) {
    CompilerObject.assert_(n == 0 || n == 1);
    if (n == 0) {
      value1 = value;
    } else {
      value2 = value;
    }
  }

  protected void printCondition(PrintWriter stream) {
    stream.print(value1 + " " + getName() + " " + value2);
  }
}
