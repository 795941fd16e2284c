package cysaren.javaops;

import cysaren.compiler.InternalCompilerError;

/**
 * Removes initializations that are overwritten before they are read.
 */
class RedundantInitializationElimination
{
    static void apply(JavaFlowgraph flowgraph)
    {
	throw new InternalCompilerError("not written yet");
    }
}
