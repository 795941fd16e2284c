package cysaren.javaops;

import cysaren.compiler.CompilationException;
import cysaren.compiler.InternalCompilerError;
import cysaren.metajava.Method;
import cysaren.ssakit.Variable;

/**
 * Converts the bytecodes of a method into the ops of a flowgraph, inlining
 * short methods that it calls.
 */
class MethodConverter
{
    /**
     * Converts the method into the flowgraph, whose parameters are given.
     * Methods up to the inlining threshold are inlined, at most maximumDepth
     * levels deep.
     */
    static void convert(JavaFlowgraph flowgraph, Method method,
			Variable[] parameters, int inliningThreshold,
			int maximumDepth)
	throws CompilationException
    {
	throw new InternalCompilerError("not written yet");
    }
}
