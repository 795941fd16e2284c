package cysaren.ssakit;

/** Takes the flowgraph out of single assignment form: each phi becomes a copy of its source on each
 *  incoming edge.
 */
public class SSADeconstruction {
  public static void apply(Flowgraph flowgraph) {
    for (int i = 0, count = flowgraph.getNodeCount(); i < count; i++) {
      if (!(flowgraph.getNode(i) instanceof Block)) continue;
      Block block = (Block) flowgraph.getNode(i);
      if (!(block.getFirstOp() instanceof Phi)) continue;
      for (int j = 0; j < block.getPredCount(); j++) {
        insertCopies(block, j);
      }
      while (block.getFirstOp() instanceof Phi) {
        block.getFirstOp().delete();
      }
    }
    flowgraph.leaveSingleAssignmentForm();
  }

  /** Inserts the copies for the edge from predecessor n into block. */
  private static void insertCopies(Block block, int n) {
    Node pred = block.getPred(n);
    // A copy at the end of a predecessor with other successors would run on their edges too, and
    // one before a branch that defines values would come too early: such an edge gets a block.
    if (!(pred instanceof Block) || pred.getSuccCount() > 1 ||
        ((Block) pred).getBranch().getResultCount() > 0) {
      Block edge = new Block(block.getFlowgraph());
      int succ = 0;
      while (pred.getSucc(succ) != block || pred.succPredIndex[succ] != n) succ++;
      edge.append(new Goto(block));
      edge.succPredIndex = new int[] { n };
      pred.succPredIndex[succ] = edge.addPred(pred);
      pred.setSucc(succ, edge);
      block.setPred(n, edge);
      pred = edge;
    }
    // The copies act at once: every source is read before any phi result is written, so a source
    // that is a phi result of this block is read into a temporary first.
    Block copies = (Block) pred;
    int count = 0;
    for (Op op = block.getFirstOp(); op instanceof Phi; op = op.getNext()) count++;
    Value[] sources = new Value[count];
    int i = 0;
    for (Op op = block.getFirstOp(); op instanceof Phi; op = op.getNext(), i++) {
      sources[i] = op.getSource(n);
      Writer writer = sources[i] instanceof SSAVariable ? ((SSAVariable) sources[i]).getWriter() : null;
      if (writer instanceof Phi && ((Phi) writer).getBlock() == block) {
        Variable temporary = new SimpleSSAVariable("");
        temporary.setType(sources[i].getType());
        copies.insertBeforeBranch(new Copy(temporary, sources[i]));
        sources[i] = temporary;
      }
    }
    i = 0;
    for (Op op = block.getFirstOp(); op instanceof Phi; op = op.getNext(), i++) {
      // No copy where the variable is not defined on this edge.
      if (sources[i] != null) {
        copies.insertBeforeBranch(new Copy(op.getResult(0), sources[i]));
      }
    }
  }
}
