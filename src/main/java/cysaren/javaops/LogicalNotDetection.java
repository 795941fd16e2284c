package cysaren.javaops;

import cysaren.compiler.InternalCompilerError;

/**
 * Replaces tests of a logical not with tests of its operand.
 */
class LogicalNotDetection
{
    static void apply(JavaFlowgraph flowgraph)
    {
	throw new InternalCompilerError("not written yet");
    }
}
