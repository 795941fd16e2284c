package cysaren.ssakit;

import cysaren.util.Vector;

/** A variable that may be assigned more than once; SSA construction renames it.
 */
public class AssignableVariable extends Variable {
  public AssignableVariable(String name) {
    super(name);
  }

  /*
   * SSA translation
   */

  // The renamings in scope, innermost last.
  private Vector definitions = new Vector();

  /** Return the definition in scope, or null if there is none. */
  Value getCurrentDefinition() {
    return definitions.isEmpty() ? null : (Value) definitions.get(definitions.size() - 1);
  }

  void pushSSADefIn(Writer writer, int index) {
    SSAVariable var = new SimpleSSAVariable(name);
    var.original = this;
    writer.replaceResult(index, var);
    definitions.add(var);
  }

  void popSSADef() {
    definitions.removeLast();
  }
}
