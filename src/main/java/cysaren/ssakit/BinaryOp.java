/*
 * Base for SSA ops with one result and two operands. Source index 0 maps to source1, index 1 to
 * source2, and result 0 to dest, so generic code can read and replace operands by number. getName
 * supplies the infix symbol used when printing.
 */
package cysaren.ssakit;

import java.io.PrintWriter;

import cysaren.compiler.CompilerObject;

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
    return 2;
  }

  public Value getSource(int n) {
    // Any index other than 0 or 1 fails the assertion.
    CompilerObject.assert_(n == 0 || n == 1);
    return n == 0 ? source1 : source2;
  }

  protected void setSource(int n, Value value) {
    CompilerObject.assert_(n == 0 || n == 1);
    if (n == 0) {
      source1 = value;
    } else {
      source2 = value;
    }
  }

  public int getResultCount() {
    return 1;
  }

  public Variable getResult(int n) {
    CompilerObject.assert_(n == 0);
    return dest;
  }

  protected void setResult(int n, Variable var) {
    CompilerObject.assert_(n == 0);
    dest = var;
  }

  public void printExpression(PrintWriter stream) {
    // Prints infix, for example "a + b" when getName gives "+".
    stream.print(source1 + " " + getName() + " " + source2);
  }
}
