package cysaren.ssakit;

/** An op that defines dest from one source.
 */
public abstract class UnaryOp extends SimpleOp {
  protected Variable dest;
  protected Value source;

  protected UnaryOp(Variable dest, Value source) {
    this.dest = dest;
    this.source = source;
  }
}
