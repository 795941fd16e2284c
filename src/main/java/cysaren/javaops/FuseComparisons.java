package cysaren.javaops;

import cysaren.compiler.InternalCompilerError;

/**
 * Fuses comparisons with the conditionals that test their result.
 */
class FuseComparisons
{
    static void apply(JavaFlowgraph flowgraph)
    {
	throw new InternalCompilerError("not written yet");
    }
}
