package cysaren.javaops;

import cysaren.compiler.CompilationException;
import cysaren.ssakit.Flowgraph;
import cysaren.ssakit.Goto;
import cysaren.ssakit.Op;
import cysaren.ssakit.Phase;

/**
 * Removes casts whose outcome is known: those of a value whose type is
 * already the type cast to. The value stands for the cast's result.
 */
class CastElimination extends Phase
{
    static void apply(JavaFlowgraph flowgraph) throws CompilationException
    {
	new CastElimination(flowgraph).run();
    }

    private CastElimination(Flowgraph flowgraph)
    {
	super(flowgraph);
    }

    protected void visitOp(Op op)
    {
	if (op instanceof CheckCast &&
	    op.getSource(0).getType().isSubtype(op.getResult(0).getType())) {
	    op.getResult(0).replaceUses(op.getSource(0));
	    op.replace(new Goto(((CheckCast) op).getSucc(0)));
	}
    }
}
