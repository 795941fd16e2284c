package cysaren.ssakit;

import java.io.PrintWriter;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Emitter;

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

  /** Successor 0 is the then node and successor 1 the else node. */
  public int getSuccCount() {
    return 2;
  }

  public Node getSucc(int n) {
    CompilerObject.assert_(n == 0 || n == 1);
    return n == 0 ? thenNode : elseNode;
  }

  public void setSucc(int n, Node node) {
    CompilerObject.assert_(n == 0 || n == 1);
    if (n == 0) {
      thenNode = node;
    } else {
      elseNode = node;
    }
  }

  /** Keeps only the then edge; returns false if the branch can't be changed. */
  public boolean selectThenBranch() {
    return selectBranch(0);
  }

  /** Keeps only the else edge; returns false if the branch can't be changed. */
  public boolean selectElseBranch() {
    return selectBranch(1);
  }

  /** Returns true if node lies in the then branch of this test. */
  protected boolean thenBranchContains(Node node) {
    return branchContains(thenNode, node);
  }

  /** Returns true if node lies in the else branch of this test. */
  protected boolean elseBranchContains(Node node) {
    return branchContains(elseNode, node);
  }

  // Only this test leads into succ, so whatever succ dominates is reached through that edge.
  private boolean branchContains(Node succ, Node node) {
    return thenNode != elseNode && succ.getPredCount() == 1 && succ.dominates(node);
  }

  /*
   * Code emission
   */

  /** Emits a jump to dest taken when the condition holds. */
  public void emitTrueJump(Emitter emitter, Node dest) throws CodeGenerationException {
    throw new InvalidFlowgraph(getName() + ": no conditional jump");
  }

  /** Emits a jump to dest taken when the condition does not hold. */
  public void emitFalseJump(Emitter emitter, Node dest) throws CodeGenerationException {
    throw new InvalidFlowgraph(getName() + ": no conditional jump");
  }

  public void emit(Emitter emitter) throws CodeGenerationException {
    Node next = getLinearizationNext();
    if (next == thenNode) {
      emitFalseJump(emitter, elseNode);
    } else {
      emitTrueJump(emitter, thenNode);
      if (next != elseNode) {
        emitter.jump(elseNode.getLabel(emitter));
      }
    }
  }

  /*
   * Writing
   */

  protected void printCondition(PrintWriter stream) {
    printExpression(stream);
  }

  public void printTo(PrintWriter stream) {
    stream.print("if ");
    printCondition(stream);
    stream.print(" then goto " + thenNode + " else goto " + elseNode);
  }
}
