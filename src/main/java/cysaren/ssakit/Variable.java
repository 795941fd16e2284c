package cysaren.ssakit;

import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.Type;

/** A value that writers define.
 */
public abstract class Variable extends Value {
  protected Variable(String name) {
    this.name = name;
  }

  private String name;

  public void setType(Type type) {
    throw new InternalCompilerError("not written yet");
  }

  /*
   * Writers
   */

  void addWriter(Writer writer) {
    throw new InternalCompilerError("not written yet");
  }

  void removeWriter(Writer writer) {
    throw new InternalCompilerError("not written yet");
  }

  /*
   * SSA translation
   */

  /** Pushes the definition made by result index of writer. */
  void pushSSADefIn(Writer writer, int index) {
    throw new InternalCompilerError("not written yet");
  }

  void popSSADef() {
    throw new InternalCompilerError("not written yet");
  }
}
