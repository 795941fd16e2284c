/*
 * Walks each Block of the flowgraph, skipping other nodes, and asks each op in order to insert its
 * handle dereferences, with a table shared only by that block's ops.
 */
package cysaren.javaops;

import java.util.Hashtable;

import cysaren.ssakit.Block;
import cysaren.ssakit.Op;

/**
 * Inserts the handle dereferences of the ops that use handles.
 */
class HandleDereferencing
{
    static void apply(JavaFlowgraph flowgraph, boolean retainHandles)
    {
	for (int i = 0; i < flowgraph.getNodeCount(); i++) {
	    if (!(flowgraph.getNode(i) instanceof Block))
		continue;
	    Hashtable table = new Hashtable();
	    for (Op op = ((Block) flowgraph.getNode(i)).getFirstOp(); op != null; op = op.getNext())
		op.insertHandleDereferencing(table, retainHandles);
	}
    }
}
