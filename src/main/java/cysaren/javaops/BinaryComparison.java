/*
 * Base for two-operand comparisons whose result is an int, with each subclass deciding how to
 * merge the comparison into a following conditional branch.
 */
package cysaren.javaops;

import cysaren.compiler.PotentialType;
import cysaren.ssakit.BinaryOp;
import cysaren.ssakit.BranchOp;
import cysaren.ssakit.IfThenElse;
import cysaren.ssakit.Value;
import cysaren.ssakit.Variable;

/**
 * This abstract class represents the binary comparison operations,
 * which produce an int result.
 */

public abstract class BinaryComparison 
    extends BinaryOp 
    implements FusibleComparison
{

    public BinaryComparison(Variable dest, Value source1, Value source2) {
        super(dest, source1, source2);
    }

    public String getName() { return "comparedTo"; }

    /**
     * Final, so no comparison subclass can give a result type other than the world's int.
     */
    protected final PotentialType computeType() {
        return JavaFlowgraph.getWorld(this).INT;
    }

    public abstract BranchOp fuseWithConditional(IfThenElse branch);
}
