package cysaren.javaops;

import cysaren.compiler.CompilationException;
import cysaren.ssakit.Flowgraph;
import cysaren.ssakit.IfThenElse;
import cysaren.ssakit.Node;
import cysaren.ssakit.Op;
import cysaren.ssakit.Phase;
import cysaren.ssakit.Phi;
import cysaren.ssakit.Reader;
import cysaren.ssakit.Value;
import cysaren.ssakit.Writer;
import cysaren.util.Vector;

/**
 * Removes array bounds checks that cannot fail: those that an equal check
 * holds for, and those of an index below the length by a test and not
 * negative, as a constant or a length is, or a count up by one from such a
 * value that a test keeps below some bound before each step.
 */
class BoundsCheckElimination extends Phase
{
    static void apply(JavaFlowgraph flowgraph) throws CompilationException
    {
	new BoundsCheckElimination(flowgraph).run();
    }

    private BoundsCheckElimination(Flowgraph flowgraph)
    {
	super(flowgraph);
    }

    /** True if node lies where test has taken its then branch. */
    static boolean holds(IfThenElse test, Node node)
    {
	Node then = test.getThenNode();
	return then != test.getElseNode() && then.getPredCount() == 1 && then.dominates(node);
    }

    protected void visitOp(Op op)
    {
	if (!(op instanceof IfIntInBounds))
	    return;
	Value index = op.getSource(0), length = op.getSource(1);
	if (below(index, length, op.getNode(), true) ||
	    below(index, length, op.getNode(), false) && nonNegative(index, new Vector()))
	    ((IfIntInBounds) op).selectThenBranch();
    }

    /**
     * True if a test holding at node shows value < bound, or below any bound
     * if bound is null; only bounds checks count if inBounds.
     */
    private static boolean below(Value value, Value bound, Node node, boolean inBounds)
    {
	for (int i = 0; i < value.getReaderCount(); i++) {
	    Reader test = value.getReader(i);
	    if ((test instanceof IfIntInBounds || !inBounds && test instanceof IfIntLessThan) &&
		((Op) test).getSource(0) == value &&
		(bound == null || ((Op) test).getSource(1) == bound) &&
		holds((IfThenElse) test, node))
		return true;
	}
	return false;
    }

    /** Phis met again on a cycle are taken to hold, as their other sources must. */
    private static boolean nonNegative(Value value, Vector phis)
    {
	Writer writer = FuseComparisons.writer(value);
	if (writer instanceof LoadIntConstant)
	    return ((LoadIntConstant) writer).getValue() >= 0;
	if (writer instanceof ArrayLength || phis.contains(writer))
	    return true;
	if (writer instanceof Phi) {
	    phis.add(writer);
	    for (int i = 0; i < ((Phi) writer).getSourceCount(); i++) {
		Value source = ((Phi) writer).getSource(i);
		if (source == null || !nonNegative(source, phis))
		    return false;
	    }
	    return true;
	}
	// The step can't overflow where value < bound holds.
	return addsOne(writer) &&
	    below(((Op) writer).getSource(0), null, writer.getNode(), false) &&
	    nonNegative(((Op) writer).getSource(0), phis);
    }

    /** True if writer adds the constant 1 to its first source. */
    static boolean addsOne(Writer writer)
    {
	if (!(writer instanceof AddInt))
	    return false;
	Writer step = FuseComparisons.writer(((Op) writer).getSource(1));
	return step instanceof LoadIntConstant && ((LoadIntConstant) step).getValue() == 1;
    }
}
