package cysaren.compiler;

/** A branch target in the emitted code. */
public class Label extends CompilerObject
{
}
