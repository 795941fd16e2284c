package cysaren.ssakit;

import java.io.PrintWriter;

import cysaren.compiler.CompilerObject;

/** An op that defines dest from one source. Either may be missing: a verification op defines
 *  nothing, and an op may define dest from no source.
 */
public abstract class UnaryOp extends SimpleOp {
  protected Variable dest;
  protected Value source;

  protected UnaryOp(Variable dest, Value source) {
    this.dest = dest;
    this.source = source;
  }

  public int getSourceCount() {
    return source == null ? 0 : 1;
  }

  public Value getSource(int n) {
    CompilerObject.assert_(n == 0 && source != null);
    return source;
  }

  protected void setSource(int n, Value value) {
    CompilerObject.assert_(n == 0);
    source = value;
  }

  public int getResultCount() {
    return dest == null ? 0 : 1;
  }

  public Variable getResult(int n) {
    CompilerObject.assert_(n == 0 && dest != null);
    return dest;
  }

  protected void setResult(int n, Variable var) {
    CompilerObject.assert_(n == 0);
    dest = var;
  }

  public void printExpression(PrintWriter stream) {
    stream.print(getName() + source);
  }
}
