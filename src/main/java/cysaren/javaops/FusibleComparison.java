package cysaren.javaops;

import cysaren.ssakit.BranchOp;
import cysaren.ssakit.IfThenElse;

/**
 * An op computing a comparison result that a following conditional on that
 * result can be fused with.
 */
interface FusibleComparison
{
    /**
     * Returns a branch that replaces this comparison together with the
     * conditional on its result, or null when there is no fused form.
     */
    public BranchOp fuseWithConditional(IfThenElse branch);
}
