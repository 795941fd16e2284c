package cysaren.ssakit;

import cysaren.compiler.Emitter;
import cysaren.compiler.InternalCompilerError;

/** An op that does nothing.
 */
public class Nop extends SimpleOp {
  public void emit(Emitter emitter) {
    throw new InternalCompilerError("not written yet");
  }
}
