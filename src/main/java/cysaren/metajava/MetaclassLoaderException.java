package cysaren.metajava;

import cysaren.compiler.CompilationException;

/** Thrown when a class or a member can't be loaded. */
public class MetaclassLoaderException extends CompilationException
{
    public MetaclassLoaderException(String message)
    {
	super(message);
    }
}
