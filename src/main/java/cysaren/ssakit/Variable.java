package cysaren.ssakit;

import cysaren.compiler.Type;
import cysaren.util.Vector;

/** A value that writers define.
 */
public abstract class Variable extends Value {
  protected Variable(String name) {
    this.name = name;
  }

  String name;

  private static int count;
  // Tells apart the variables that share a name, such as the renamings of one local.
  private final int number = ++count;

  public void setType(Type type) {
    this.type = type;
  }

  public String toString() {
    return (name == null || name.length() == 0 ? "v" : name + "_") + number;
  }

  /*
   * Writers
   */

  Vector writers = new Vector(1);

  void addWriter(Writer writer) {
    writers.add(writer);
  }

  void removeWriter(Writer writer) {
    writers.removeElement(writer);
  }

  /*
   * SSA translation
   */

  /** Pushes the definition made by result index of writer. */
  void pushSSADefIn(Writer writer, int index) {}

  void popSSADef() {}
}
