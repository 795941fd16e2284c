package cysaren.ssakit;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.InternalCompilerError;

/** A two-way conditional branch: to the then node if the condition holds, else to the else node.
 */
public abstract class IfThenElse extends BranchOp {
  protected IfThenElse(Node thenNode, Node elseNode) {
    this.thenNode = thenNode;
    this.elseNode = elseNode;
  }

  private Node thenNode, elseNode;

  public Node getThenNode() {
    return thenNode;
  }

  public Node getElseNode() {
    return elseNode;
  }

  public int getSuccCount() {
    throw new InternalCompilerError("not written yet");
  }

  public Node getSucc(int n) {
    throw new InternalCompilerError("not written yet");
  }

  public void setSucc(int n, Node node) {
    throw new InternalCompilerError("not written yet");
  }

  /** Keeps only the then edge; returns false if the branch can't be changed. */
  public boolean selectThenBranch() {
    throw new InternalCompilerError("not written yet");
  }

  /** Keeps only the else edge; returns false if the branch can't be changed. */
  public boolean selectElseBranch() {
    throw new InternalCompilerError("not written yet");
  }

  /** Returns true if node lies in the then branch of this test. */
  protected boolean thenBranchContains(Node node) {
    throw new InternalCompilerError("not written yet");
  }

  /** Returns true if node lies in the else branch of this test. */
  protected boolean elseBranchContains(Node node) {
    throw new InternalCompilerError("not written yet");
  }

  public void emit(Emitter emitter) throws CodeGenerationException {
    throw new InternalCompilerError("not written yet");
  }
}
