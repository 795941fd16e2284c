package cysaren.javaops;

import cysaren.compiler.CompilationException;
import cysaren.ssakit.Flowgraph;
import cysaren.ssakit.IfThenElse;
import cysaren.ssakit.LoadConstant;
import cysaren.ssakit.Op;
import cysaren.ssakit.Phase;
import cysaren.ssakit.Value;
import cysaren.util.Vector;

/**
 * Propagates facts known on the branches of a conditional to the ops there:
 * where a test that two ints, longs or references are equal holds, the ops
 * read one of them, a constant if it is one, for both. Tests and comparisons
 * of the two then learn their outcome as their sources change.
 */
class SimpleFactPropagation extends Phase
{
    static void apply(JavaFlowgraph flowgraph) throws CompilationException
    {
	new SimpleFactPropagation(flowgraph).run();
    }

    private SimpleFactPropagation(Flowgraph flowgraph)
    {
	super(flowgraph);
    }

    protected void visitOp(Op op)
    {
	if (!(op instanceof IfIntEqual || op instanceof IfLongEqual || op instanceof IfRefEqual))
	    return;
	boolean constant = FuseComparisons.writer(op.getSource(0)) instanceof LoadConstant;
	Value from = op.getSource(constant ? 1 : 0), to = op.getSource(constant ? 0 : 1);
	Vector readers = new Vector();
	for (int i = 0; i < from.getReaderCount(); i++)
	    if (BoundsCheckElimination.holds((IfThenElse) op, from.getReader(i).getNode()))
		readers.add(from.getReader(i));
	for (int i = 0; i < readers.size(); i++)
	    ((Op) readers.get(i)).replaceSource(from, to);
    }
}
