package cysaren.ssakit;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.InternalCompilerError;

/** An op that loads a constant into dest.
 */
public abstract class LoadConstant extends SimpleOp {
  protected Variable dest;

  protected LoadConstant(Variable dest) {
    this.dest = dest;
  }

  public void emit(Emitter emitter) throws CodeGenerationException {
    throw new InternalCompilerError("not written yet");
  }
}
