package cysaren.ssakit;

/** A conditional branch on one value.
 */
public abstract class SingleValueIf extends IfThenElse {
  protected Value value;

  protected SingleValueIf(Value value, Node thenNode, Node elseNode) {
    super(thenNode, elseNode);
    this.value = value;
  }
}
