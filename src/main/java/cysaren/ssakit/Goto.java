package cysaren.ssakit;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.InternalCompilerError;

/** An unconditional jump to one successor.
 */
public class Goto extends BranchOp {
  public Goto(Node target) {
    this.target = target;
  }

  private Node target;

  public int getSuccCount() {
    throw new InternalCompilerError("not written yet");
  }

  public Node getSucc(int n) {
    throw new InternalCompilerError("not written yet");
  }

  public void setSucc(int n, Node node) {
    throw new InternalCompilerError("not written yet");
  }

  public void emit(Emitter emitter) throws CodeGenerationException {
    throw new InternalCompilerError("not written yet");
  }
}
