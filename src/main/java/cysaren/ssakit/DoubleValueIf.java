package cysaren.ssakit;

/** A conditional branch comparing two values.
 */
public abstract class DoubleValueIf extends IfThenElse {
  protected Value value1, value2;

  protected DoubleValueIf(Value value1, Value value2, Node thenNode, Node elseNode) {
    super(thenNode, elseNode);
    this.value1 = value1;
    this.value2 = value2;
  }
}
