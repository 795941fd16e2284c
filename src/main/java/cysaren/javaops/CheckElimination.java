package cysaren.javaops;

import cysaren.compiler.CompilationException;
import cysaren.ssakit.Copy;
import cysaren.ssakit.Flowgraph;
import cysaren.ssakit.Op;
import cysaren.ssakit.Phase;
import cysaren.util.Vector;

/**
 * Removes null, zero and bounds checks whose outcome is known. Copies are
 * folded first, so that each check reads the value it tests, the receiver
 * among them.
 */
class CheckElimination extends Phase
{
    private final Vector copies = new Vector(), eliminators = new Vector();

    static void apply(JavaFlowgraph flowgraph) throws CompilationException
    {
	CheckElimination pass = new CheckElimination(flowgraph);
	pass.run();
	for (int i = 0; i < pass.copies.size(); i++) {
	    Op copy = (Op) pass.copies.get(i);
	    copy.getResult(0).replaceUses(copy.getSource(0));
	    copy.delete();
	}
	flowgraph.propagateCheckElimination();
	// A check told its outcome replaces itself.
	for (int i = 0; i < pass.eliminators.size(); i++)
	    if (!((Op) pass.eliminators.get(i)).wasDeleted())
		((CheckEliminator) pass.eliminators.get(i)).propagateCheckElimination();
    }

    private CheckElimination(Flowgraph flowgraph)
    {
	super(flowgraph);
    }

    protected void visitOp(Op op)
    {
	if (op instanceof Copy)
	    copies.add(op);
	else if (op instanceof CheckEliminator)
	    eliminators.add(op);
    }
}
