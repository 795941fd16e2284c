package cysaren.metajava;

/**
 * A reference to a constant pool entry of a class, carried by ops that the
 * emitted code resolves at run time.
 */
public class ConstantPoolReference
{
}
