package cysaren.compiler.java;

import java.util.Enumeration;

import cysaren.compiler.InternalCompilerError;
import cysaren.metajava.Metaclass;

/**
 * The class dependencies of one compiled method, which are handed to the VM
 * with its code.
 */
public class DependencySet implements DependencyRecorder
{
    /** the class whose method is compiled */
    private Metaclass metaclass;

    public DependencySet(Metaclass metaclass)
    {
	this.metaclass = metaclass;
    }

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

    /** Enumerates the classes whose signature is used. */
    public Enumeration enumerateSignatureDependencies()
    {
	throw new InternalCompilerError("not written yet");
    }

    /** Enumerates the classes whose implementation is used. */
    public Enumeration enumerateImplementationDependencies()
    {
	throw new InternalCompilerError("not written yet");
    }

    /** Enumerates the package accesses, as PackageAccess pairs. */
    public Enumeration enumeratePackageAccessDependencies()
    {
	throw new InternalCompilerError("not written yet");
    }

    /**
     * A package access from one class to another.
     */
    public static class PackageAccess
    {
	/** The class whose implementation makes the access. */
	public Metaclass getImplementation()
	{
	    throw new InternalCompilerError("not written yet");
	}

	/** The class whose signature is accessed. */
	public Metaclass getSignature()
	{
	    throw new InternalCompilerError("not written yet");
	}
    }
}
