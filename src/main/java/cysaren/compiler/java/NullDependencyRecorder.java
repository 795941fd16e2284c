package cysaren.compiler.java;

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
    }

    public void useImplementation(Metaclass c)
    {
    }

    public void usePackageAccess(Metaclass from, Metaclass to)
    {
    }
}
