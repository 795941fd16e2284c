package cysaren.compiler;

/** The place where a value is kept: a register, a stack slot or an immediate. */
public abstract class Location extends CompilerObject
{
}
