/*
 * An unconditional branch with exactly one successor, which setSucc can point at another node. It
 * emits a jump only when the linearization does not place the target directly after this branch's
 * node.
 */
package cysaren.ssakit;

import java.io.PrintWriter;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Emitter;

/** An unconditional jump to one successor.
 */
public class Goto extends BranchOp {
  public Goto(Node target) {
    this.target = target;
  }

  private Node target;

  public int getSuccCount() {
    return 1;
  }

  public Node getSucc(int n) {
    // Successor index 0 is the only valid one, because getSuccCount is 1; any other index fails
    // the assertion.
    CompilerObject.assert_(n == 0);
    return target;
  }

  public void setSucc(int n, Node node) {
    CompilerObject.assert_(n == 0);
    target = node;
  }

  public void emit(Emitter emitter) throws CodeGenerationException {
    // Falls through when the target is laid out next.
    if (getLinearizationNext() != target) {
      emitter.jump(target.getLabel(emitter));
    }
  }

  public void printTo(PrintWriter stream) {
    stream.print("goto " + target);
  }
}
