package cysaren.compiler.java;

import cysaren.metajava.Metaclass;

/**
 * Records the classes that compiled code depends on, so that the code can be
 * discarded when one of them changes.
 */
public interface DependencyRecorder
{
    /** The code depends on the signature of the given class. */
    public void useSignature(Metaclass c);

    /** The code depends on the implementation of the given class. */
    public void useImplementation(Metaclass c);

    /** The code depends on package access from one class to another. */
    public void usePackageAccess(Metaclass from, Metaclass to);
}
