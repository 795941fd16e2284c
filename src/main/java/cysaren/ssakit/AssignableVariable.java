package cysaren.ssakit;

/** A variable that may be assigned more than once; SSA construction renames it.
 */
public class AssignableVariable extends Variable {
  public AssignableVariable(String name) {
    super(name);
  }
}
