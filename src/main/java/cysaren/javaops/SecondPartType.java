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
    public static final SecondPartType UNKNOWN = new SecondPartType();

    /** second part of a long */
    public static final SecondPartType LONG = new SecondPartType();

    /** second part of a double */
    public static final SecondPartType DOUBLE = new SecondPartType();

    private SecondPartType()
    {
    }

    /** Returns the second-part type for the given two-word type. */
    public static SecondPartType forType(JavaType type)
    {
	throw new InternalCompilerError("not written yet");
    }
}
