package cysaren.javaops;

import cysaren.ssakit.Block;
import cysaren.ssakit.BranchOp;
import cysaren.ssakit.Goto;
import cysaren.ssakit.IfThenElse;
import cysaren.ssakit.Node;
import cysaren.ssakit.Op;
import cysaren.ssakit.Phi;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;
import cysaren.ssakit.Writer;
import cysaren.util.Vector;

/**
 * Removes loops that have no effect: their ops change nothing and define
 * nothing read after the loop, and they end, as a loop that counts an int
 * up by one to a bound set before it, in a test at its header, does. The
 * test then leaves the loop at once.
 */
class DeadLoopElimination
{
    static void apply(JavaFlowgraph flowgraph)
    {
	Vector loops = LoopInvariantMotion.findLoops(flowgraph);
	for (int i = 0; i < loops.size(); i++)
	    if (isDead((Vector) loops.get(i)))
		((IfIntLessThan) ((Block) ((Vector) loops.get(i)).get(0)).getBranch()).selectElseBranch();
    }

    private static boolean isDead(Vector loop)
    {
	Block header = (Block) loop.get(0);
	if (!(header.getBranch() instanceof IfIntLessThan))
	    return false;
	IfIntLessThan test = (IfIntLessThan) header.getBranch();
	Value counter = test.getSource(0);
	Writer phi = FuseComparisons.writer(counter);
	if (loop.contains(test.getElseNode()) || phi.getNode() != header || !(phi instanceof Phi) ||
	    loop.contains(FuseComparisons.writer(test.getSource(1)).getNode()))
	    return false;
	for (int i = 0; i < header.getPredCount(); i++) {
	    if (!loop.contains(header.getPred(i)))
		continue;
	    Writer step = FuseComparisons.writer(((Phi) phi).getSource(i));
	    if (!BoundsCheckElimination.addsOne(step) || ((Op) step).getSource(0) != counter)
		return false;
	}
	for (int i = 0; i < loop.size(); i++) {
	    Node node = (Node) loop.get(i);
	    for (int j = 0; j < node.getPredCount(); j++)
		if (node != header && node.dominates(node.getPred(j)))
		    return false;
	    for (int j = 0; j < node.getSuccCount(); j++)
		if (!loop.contains(node.getSucc(j)) && node.getSucc(j) != test.getElseNode())
		    return false;
	    for (Op op = ((Block) node).getFirstOp(); op != null; op = op.getNext()) {
		if (op instanceof BranchOp ? !(op instanceof IfThenElse || op instanceof Goto)
		    : !op.isSideEffectFree())
		    return false;
		for (int j = 0; j < op.getResultCount(); j++) {
		    Variable result = op.getResult(j);
		    for (int k = 0; k < result.getReaderCount(); k++)
			if (!loop.contains(result.getReader(k).getNode()))
			    return false;
		}
	    }
	}
	return true;
    }
}
