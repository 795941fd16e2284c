package cysaren.javaops;

import cysaren.compiler.CompilationException;
import cysaren.ssakit.BranchOp;
import cysaren.ssakit.Flowgraph;
import cysaren.ssakit.IfThenElse;
import cysaren.ssakit.Op;
import cysaren.ssakit.Phase;
import cysaren.ssakit.SSAVariable;
import cysaren.ssakit.Value;
import cysaren.ssakit.Writer;

/**
 * Fuses comparisons with the conditionals that test their result: a
 * comparison whose result feeds only the test that ends its block, besides
 * the checks of its type, becomes one branch with that test.
 */
class FuseComparisons extends Phase
{
    static void apply(JavaFlowgraph flowgraph) throws CompilationException
    {
	new FuseComparisons(flowgraph).run();
    }

    private FuseComparisons(Flowgraph flowgraph)
    {
	super(flowgraph);
    }

    /** The writer of a value in SSA form. */
    static Writer writer(Value value)
    {
	return ((SSAVariable) value).getWriter();
    }

    protected void visitOp(Op op)
    {
	if (!(op instanceof IfThenElse))
	    return;
	Value result = op.getSource(0);
	Writer comparison = writer(result);
	if (!(comparison instanceof FusibleComparison) || comparison.getNode() != op.getNode())
	    return;
	for (int i = 0; i < result.getReaderCount(); i++)
	    if (result.getReader(i) != op && !(result.getReader(i) instanceof UnaryVerificationOp))
		return;
	BranchOp fused = ((FusibleComparison) comparison).fuseWithConditional((IfThenElse) op);
	if (fused == null)
	    return;
	op.replace(fused);
	while (result.getReaderCount() > 0)
	    ((Op) result.getReader(0)).delete();
	((Op) comparison).delete();
    }
}
