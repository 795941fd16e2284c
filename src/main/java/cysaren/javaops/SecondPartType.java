package cysaren.javaops;

import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.Type;
import cysaren.metajava.JavaType;

/**
 * The type of the phantom upper stack slot of a two-word value.
 */
public class SecondPartType extends Type
{
    /** second part of a value of unknown type */
    public static final SecondPartType UNKNOWN = new SecondPartType("?");

    /** second part of a long */
    public static final SecondPartType LONG = new SecondPartType("long");

    /** second part of a double */
    public static final SecondPartType DOUBLE = new SecondPartType("double");

    private final String name;

    private SecondPartType(String name)
    {
	this.name = name;
    }

    /** Returns the second-part type for the given two-word type. */
    public static SecondPartType forType(JavaType type)
    {
	if (type.isLongType())
	    return LONG;
	if (type.isDoubleType())
	    return DOUBLE;
	throw new InternalCompilerError("no second part for " + type);
    }

    public String toString()
    {
	return name + "/2";
    }
}
