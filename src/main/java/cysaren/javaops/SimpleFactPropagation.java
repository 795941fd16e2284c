package cysaren.javaops;

import cysaren.compiler.InternalCompilerError;

/**
 * Propagates facts known on the branches of a conditional to the ops there.
 */
class SimpleFactPropagation
{
    static void apply(JavaFlowgraph flowgraph)
    {
	throw new InternalCompilerError("not written yet");
    }
}
