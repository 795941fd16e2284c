package cysaren.ssakit;

import cysaren.compiler.Emitter;

/** An op that does nothing.
 */
public class Nop extends SimpleOp {
  public void emit(Emitter emitter) {}
}
