/*
 * Primitive float and double types, built only by the two factories because the constructor is
 * private. Each instance stores its name, byte size, signature tag and array tag, and derives its
 * VM word count from the size. Size alone then tells float from double and picks the allocation
 * proxy.
 */
package cysaren.metajava;

import cysaren.compiler.AllocationProxy;
import cysaren.compiler.TargetMachine;
import cysaren.compiler.java.JavaMachine;

/**
 * JavaType implementation for floating-point numeric types.
 */
public final class FloatingPointType extends PrimitiveType
{
  private FloatingPointType(World world, String name, int size,
			    int signatureTag, int arrayTag)
  {
    super(world);
    this.name = name;
    this.size = size;
    this.arrayTag = arrayTag;
    this.signatureTag = signatureTag;
    // Rounds bytes up to 4-byte words: float gives (4+3)/4 = 1, double gives (8+3)/4 = 2.
    this.words = (size + 3)/4;
  }

  static FloatingPointType makeFloatType(World world)
  {
    return new FloatingPointType(world, "float", FLOAT_SIZE, 'F', 6);
  }

  static FloatingPointType makeDoubleType(World world)
  {
    return new FloatingPointType(world, "double", DOUBLE_SIZE, 'D', 7);
  }

  public String getName()
  {
    return name;
  }

  public int getSize()
  {
    return size;
  }

  /**
   * Only the two factory instances can exist, so comparing the size is enough to identify float.
   */
  public boolean isFloatType()
  {
    return size == FLOAT_SIZE;
  }

  public boolean isDoubleType()
  {
    return size == DOUBLE_SIZE;
  }

  public int getSignatureTypeTag()
  {
    return signatureTag;
  }

  public int getArrayTypeTag()
  {
    return arrayTag;
  }

  public int vmWords()
  {
    return words;
  }

  public AllocationProxy getAllocationProxy(TargetMachine target)
  {
    // Casting fails for any target that isn't a JavaMachine.
    JavaMachine machine = (JavaMachine)target;
    return size == FLOAT_SIZE ? machine.getFloatAllocationProxy()
			      : machine.getDoubleAllocationProxy();
  }

  private final String name;
  private final int size;
  private final int signatureTag;
  private final int arrayTag;
  private final int words;

  /** Size in bytes of a Java <tt>float</tt>. */
  public static final int FLOAT_SIZE = 4;

  /** Size in bytes of a Java <tt>double</tt>. */
  public static final int DOUBLE_SIZE = 8;
}
