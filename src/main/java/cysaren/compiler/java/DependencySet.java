package cysaren.compiler.java;

import java.util.Enumeration;

import cysaren.metajava.Metaclass;
import cysaren.util.Vector;

/**
 * The class dependencies of one compiled method, which are handed to the VM
 * with its code.
 */
public class DependencySet implements DependencyRecorder
{
    /** the class whose method is compiled */
    private Metaclass metaclass;

    private Vector signatures = new Vector();
    private Vector implementations = new Vector();
    private Vector packageAccesses = new Vector();

    public DependencySet(Metaclass metaclass)
    {
	this.metaclass = metaclass;
    }

    public void useSignature(Metaclass c)
    {
	add(signatures, c);
    }

    public void useImplementation(Metaclass c)
    {
	add(implementations, c);
    }

    public void usePackageAccess(Metaclass from, Metaclass to)
    {
	for (int i = 0; i < packageAccesses.size(); i++) {
	    PackageAccess pair = (PackageAccess) packageAccesses.get(i);
	    if (pair.implementation == from && pair.signature == to)
		return;
	}
	packageAccesses.add(new PackageAccess(from, to));
    }

    /** Keeps each class once, and not the method's own, whose code goes with it. */
    private void add(Vector classes, Metaclass c)
    {
	if (c != metaclass && !classes.contains(c))
	    classes.add(c);
    }

    /** Enumerates the classes whose signature is used. */
    public Enumeration enumerateSignatureDependencies()
    {
	return signatures.elements();
    }

    /** Enumerates the classes whose implementation is used. */
    public Enumeration enumerateImplementationDependencies()
    {
	return implementations.elements();
    }

    /** Enumerates the package accesses, as PackageAccess pairs. */
    public Enumeration enumeratePackageAccessDependencies()
    {
	return packageAccesses.elements();
    }

    /**
     * A package access from one class to another.
     */
    public static class PackageAccess
    {
	private final Metaclass implementation;
	private final Metaclass signature;

	PackageAccess(Metaclass implementation, Metaclass signature)
	{
	    this.implementation = implementation;
	    this.signature = signature;
	}

	/** The class whose implementation makes the access. */
	public Metaclass getImplementation()
	{
	    return implementation;
	}

	/** The class whose signature is accessed. */
	public Metaclass getSignature()
	{
	    return signature;
	}
    }
}
