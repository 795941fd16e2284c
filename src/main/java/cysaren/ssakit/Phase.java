package cysaren.ssakit;

import cysaren.compiler.CompilationException;
import cysaren.compiler.CompilerObject;

/** A pass over a flowgraph that visits its nodes and ops.
 */
public abstract class Phase extends CompilerObject {
  protected Flowgraph flowgraph;

  protected Phase(Flowgraph flowgraph) {
    this.flowgraph = flowgraph;
  }

  public void run() throws CompilationException {
    visitFlowgraph();
  }

  protected void visitFlowgraph() throws CompilationException {
    traverseNodes(flowgraph);
  }

  /** Visits every node of flowgraph and every op in it. */
  protected void traverseNodes(Flowgraph flowgraph) throws CompilationException {
    for (int i = 0; i < flowgraph.getNodeCount(); i++) {
      Node node = flowgraph.getNode(i);
      if (!(node instanceof Block)) continue;
      // The next op is taken first, so a visit may delete the op it is given.
      for (Op op = ((Block) node).getFirstOp(); op != null; ) {
        Op next = op.getNext();
        visitOp(op);
        op = next;
      }
    }
  }

  protected void visitOp(Op op) throws CompilationException {}
}
