package cysaren.ssakit;

/** Merges each block into its predecessor where that is the only edge between them.
 */
public class CombineBlocks {
  public static void apply(Flowgraph flowgraph) {
    for (int i = 0; i < flowgraph.getNodeCount(); i++) {
      if (!(flowgraph.getNode(i) instanceof Block)) continue;
      Block block = (Block) flowgraph.getNode(i);
      // A block that assimilation leaves holding only a goto may delete itself, branch and all.
      while (block.getBranch() instanceof Goto && block.getSucc(0) instanceof Block) {
        Block succ = (Block) block.getSucc(0);
        if (succ == block || succ.getPredCount() != 1 || !succ.isMergable()) break;
        block.assimilate(succ);
      }
    }
  }
}
