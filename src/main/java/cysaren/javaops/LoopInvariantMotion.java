package cysaren.javaops;

import cysaren.ssakit.Block;
import cysaren.ssakit.BranchOp;
import cysaren.ssakit.Flowgraph;
import cysaren.ssakit.Goto;
import cysaren.ssakit.Node;
import cysaren.ssakit.Op;
import cysaren.ssakit.Phi;
import cysaren.ssakit.SimpleOp;
import cysaren.util.Vector;

/**
 * Moves loop invariant ops out of their loops, to the end of the one block
 * that goes to the loop. An op moves if it is pure, reads only values
 * defined outside the loop, and no branch in the loop on the way to it reads
 * one of its sources: such a test may guard it, as a null check guards an
 * array length.
 */
class LoopInvariantMotion
{
    static void apply(JavaFlowgraph flowgraph)
    {
	// An op met before the ops it reads have moved moves in the next round.
	boolean moved = true;
	while (moved) {
	    moved = false;
	    Vector loops = findLoops(flowgraph);
	    for (int i = 0; i < loops.size(); i++)
		moved |= hoist((Vector) loops.get(i));
	}
    }

    /** The loops of flowgraph, each a Vector of its nodes with its header first. */
    static Vector findLoops(Flowgraph flowgraph)
    {
	Vector loops = new Vector();
	for (int i = 0; i < flowgraph.getNodeCount(); i++) {
	    Node header = flowgraph.getNode(i);
	    if (header == null)
		continue;
	    Vector loop = new Vector(), work = new Vector();
	    loop.add(header);
	    for (int j = 0; j < header.getPredCount(); j++)
		if (header.dominates(header.getPred(j)))
		    work.add(header.getPred(j));
	    if (work.isEmpty())
		continue;
	    while (!work.isEmpty()) {
		Node node = (Node) work.removeLast();
		if (loop.contains(node) || !header.dominates(node))
		    continue;
		loop.add(node);
		for (int j = 0; j < node.getPredCount(); j++)
		    work.add(node.getPred(j));
	    }
	    loops.add(loop);
	}
	return loops;
    }

    private static boolean hoist(Vector loop)
    {
	Node header = (Node) loop.get(0), entry = header.getFlowgraph().getEntry();
	Block preheader = null;
	for (int i = 0; i < header.getPredCount(); i++) {
	    Node pred = header.getPred(i);
	    if (loop.contains(pred) || !entry.dominates(pred))
		continue;
	    if (preheader != null || !(pred instanceof Block) ||
		!(((Block) pred).getBranch() instanceof Goto))
		return false;
	    preheader = (Block) pred;
	}
	if (preheader == null)
	    return false;
	boolean moved = false;
	for (int i = 0; i < loop.size(); i++) {
	    Block block = (Block) loop.get(i);
	    for (Op op = block.getFirstOp(); op != null; ) {
		Op next = op.getNext();
		if (isInvariant(op, loop)) {
		    // Taken out and put back, the branch stays last.
		    BranchOp branch = preheader.getBranch();
		    block.delete(op);
		    preheader.delete(branch);
		    preheader.appendMovedOperation(op);
		    preheader.appendMovedOperation(branch);
		    moved = true;
		}
		op = next;
	    }
	}
	return moved;
    }

    private static boolean isInvariant(Op op, Vector loop)
    {
	if (!(op instanceof SimpleOp) || op instanceof Phi || !op.isPure() || !op.isSideEffectFree())
	    return false;
	for (int i = 0; i < op.getSourceCount(); i++)
	    if (loop.contains(FuseComparisons.writer(op.getSource(i)).getNode()))
		return false;
	for (int i = 0; i < loop.size(); i++) {
	    Node node = (Node) loop.get(i);
	    if (node == op.getNode() || node.wasDeleted() || !node.dominates(op.getNode()))
		continue;
	    BranchOp branch = ((Block) node).getBranch();
	    for (int j = 0; j < branch.getSourceCount(); j++)
		for (int k = 0; k < op.getSourceCount(); k++)
		    if (branch.getSource(j) == op.getSource(k))
			return false;
	}
	return true;
    }
}
