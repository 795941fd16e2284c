package cysaren.javaops;

import cysaren.compiler.CompilationException;
import cysaren.ssakit.Block;
import cysaren.ssakit.Copy;
import cysaren.ssakit.Flowgraph;
import cysaren.ssakit.Node;
import cysaren.ssakit.Op;
import cysaren.ssakit.Phase;
import cysaren.ssakit.Phi;
import cysaren.ssakit.Value;
import cysaren.ssakit.Writer;

/**
 * Replaces tests of a logical not with tests of its operand. javac computes
 * !b as 1 on the then branch and 0 on the else branch of a test b == 0,
 * merged by a phi; a test of that phi against zero tests b instead.
 */
class LogicalNotDetection extends Phase
{
    static void apply(JavaFlowgraph flowgraph) throws CompilationException
    {
	new LogicalNotDetection(flowgraph).run();
    }

    private LogicalNotDetection(Flowgraph flowgraph)
    {
	super(flowgraph);
    }

    protected void visitOp(Op op)
    {
	if (!(op instanceof IfIntEqualZero))
	    return;
	Writer writer = FuseComparisons.writer(op.getSource(0));
	while (writer instanceof Copy)
	    writer = FuseComparisons.writer(((Copy) writer).getSource(0));
	if (!(writer instanceof Phi) || ((Phi) writer).getSourceCount() != 2)
	    return;
	Phi phi = (Phi) writer;
	Node arm = phi.getBlock().getPred(0), other = phi.getBlock().getPred(1);
	if (arm == other || arm.getPredCount() != 1 || other.getPredCount() != 1 ||
	    arm.getPred(0) != other.getPred(0) ||
	    !(((Block) arm.getPred(0)).getBranch() instanceof IfIntEqualZero))
	    return;
	IfIntEqualZero test = (IfIntEqualZero) ((Block) arm.getPred(0)).getBranch();
	// the phi's value where the operand is zero, and where it is not
	int then = (test.getThenNode() == arm ? 0 : 1);
	int zero = bit(phi.getSource(then)), nonZero = bit(phi.getSource(1 - then));
	if (zero < 0 || nonZero != 1 - zero)
	    return;
	Node thenNode = ((IfIntEqualZero) op).getThenNode(), elseNode = ((IfIntEqualZero) op).getElseNode();
	op.replace(zero == 1 ? new IfIntEqualZero(test.getSource(0), elseNode, thenNode)
		   : new IfIntEqualZero(test.getSource(0), thenNode, elseNode));
    }

    /** The value of a constant 0 or 1, else -1. */
    private static int bit(Value value)
    {
	Writer writer = value == null ? null : FuseComparisons.writer(value);
	int bit = writer instanceof LoadIntConstant ? ((LoadIntConstant) writer).getValue() : -1;
	return bit == 0 || bit == 1 ? bit : -1;
    }
}
