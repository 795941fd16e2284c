package cysaren.ssakit;

/** A plain single-assignment variable.
 */
public class SimpleSSAVariable extends SSAVariable {
  public SimpleSSAVariable(String name) {
    super(name);
  }
}
