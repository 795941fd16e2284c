package cysaren.javaops;

import cysaren.ssakit.Block;
import cysaren.ssakit.BranchOp;
import cysaren.ssakit.Copy;
import cysaren.ssakit.Goto;
import cysaren.ssakit.IfThenElse;
import cysaren.ssakit.Op;
import cysaren.ssakit.SSAVariable;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;

/**
 * Moves handle dereferences so that fewer of them are needed: a dereference
 * whose handle was already dereferenced on the only way into its block, with
 * nothing allocated in between, reads that earlier one instead.
 */
class RescheduleDereferencing
{
    static void apply(JavaFlowgraph flowgraph)
    {
	for (int i = 0; i < flowgraph.getNodeCount(); i++) {
	    if (!(flowgraph.getNode(i) instanceof Block))
		continue;
	    for (Op op = ((Block) flowgraph.getNode(i)).getFirstOp(); op != null; ) {
		Op next = op.getNext();
		Variable earlier = (op instanceof DereferenceHandle
				    ? find(op.getBlock(), original(op.getSource(0))) : null);
		if (earlier != null) {
		    op.getResult(0).replaceUses(earlier);
		    op.delete();
		}
		op = next;
	    }
	}
    }

    /** The value that handle copies, through any number of copies. */
    private static Value original(Value handle)
    {
	while (handle instanceof SSAVariable
	       && ((SSAVariable) handle).getWriter() instanceof Copy)
	    handle = ((Copy) ((SSAVariable) handle).getWriter()).getSource(0);
	return handle;
    }

    /**
     * Returns the last dereference of handle in the blocks that lead alone
     * into block through tests and gotos, which allocate nothing, or null.
     */
    private static Variable find(Block block, Value handle)
    {
	while (block.getPredCount() == 1 && block.getPred(0) instanceof Block) {
	    block = (Block) block.getPred(0);
	    BranchOp branch = block.getBranch();
	    if (!(branch instanceof IfThenElse || branch instanceof Goto))
		return null;
	    Variable found = null;
	    for (Op op = block.getFirstOp(); op != null; op = op.getNext())
		if (op instanceof DereferenceHandle && original(op.getSource(0)) == handle)
		    found = op.getResult(0);
	    if (found != null)
		return found;
	}
	return null;
    }
}
