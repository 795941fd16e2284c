package cysaren.metajava;

/**
 * A reference to a constant pool entry of a class, carried by ops that the
 * emitted code resolves at run time.
 */
public class ConstantPoolReference
{
  /** the class whose pool holds the entry */
  public final Metaclass metaclass;

  /** the index of the entry */
  public final int index;

  public ConstantPoolReference(Metaclass metaclass, int index)
  {
    this.metaclass = metaclass;
    this.index = index;
  }
}
