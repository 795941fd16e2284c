package cysaren.ssakit;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.InternalCompilerError;

/** A phi at the head of a block: one source for each predecessor of the block.
 */
public class Phi extends SimpleOp {
  /** Creates a phi defining var with one source for each of predCount predecessors. */
  static Phi create(AssignableVariable var, int predCount) {
    throw new InternalCompilerError("not written yet");
  }

  public Variable getResult(int n) {
    throw new InternalCompilerError("not written yet");
  }

  public int getSourceCount() {
    throw new InternalCompilerError("not written yet");
  }

  public Value getSource(int n) {
    throw new InternalCompilerError("not written yet");
  }

  /** Sets the source for predecessor whichPred to the current definition of the variable. */
  void setSource(int whichPred) {
    throw new InternalCompilerError("not written yet");
  }

  void removeSource(int predIndex) {
    throw new InternalCompilerError("not written yet");
  }

  public void emit(Emitter emitter) throws CodeGenerationException {
    throw new InternalCompilerError("not written yet");
  }
}
