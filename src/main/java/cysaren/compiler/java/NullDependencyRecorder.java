package cysaren.compiler.java;

import cysaren.compiler.InternalCompilerError;
import cysaren.metajava.Metaclass;

/**
 * A recorder that keeps no dependencies.
 */
public class NullDependencyRecorder implements DependencyRecorder
{
    /** the shared recorder */
    public static final NullDependencyRecorder RECORDER = new NullDependencyRecorder();

    public void useSignature(Metaclass c)
    {
	throw new InternalCompilerError("not written yet");
    }

    public void useImplementation(Metaclass c)
    {
	throw new InternalCompilerError("not written yet");
    }

    public void usePackageAccess(Metaclass from, Metaclass to)
    {
	throw new InternalCompilerError("not written yet");
    }
}
