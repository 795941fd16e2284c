package cysaren.ssakit;

/** Removes the blocks that hold only a goto.
 */
public class EmptyEdgeDeletion {
  public static void apply(Flowgraph flowgraph) {
    for (int i = 0; i < flowgraph.getNodeCount(); i++) {
      if (!(flowgraph.getNode(i) instanceof Block)) continue;
      Block block = (Block) flowgraph.getNode(i);
      if (!(block.getFirstOp() instanceof Goto) || !block.isMergable()) continue;
      Node succ = block.getSucc(0);
      // The exit has no label to jump to, so only a block takes over the edges.
      if (!(succ instanceof Block) || succ == block) continue;
      for (int p = 0; p < block.getPredCount(); p++) {
        Node pred = block.getPred(p);
        int s = 0;
        while (pred.getSucc(s) != block || pred.succPredIndex[s] != p) s++;
        pred.setSucc(s, succ);
        pred.succPredIndex[s] = succ.addPred(pred);
      }
      succ.removePred(block.succPredIndex[0]);
      block.delete();
    }
  }
}
