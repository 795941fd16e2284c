/*
 * Primitive integer types byte, short, char, int and long, each made by one factory because the
 * constructor is private. An instance is fixed by its byte size and signedness, and the is...Type
 * predicates test that pair. The VM word count is derived from the size. Size also decides
 * promotion to int and whether the int or long allocation proxy is used.
 */
package cysaren.metajava;

import cysaren.compiler.AllocationProxy;
import cysaren.compiler.TargetMachine;
import cysaren.compiler.java.JavaMachine;

/**
 * JavaType subclass for integer types: <tt>byte</tt>, <tt>short</tt>,
 * <tt>char</tt>, <tt>int</tt>, and <tt>long</tt>.
 */
public final class IntegerType extends PrimitiveType
{
  private IntegerType(World world, String name, int size, boolean signed,
		      int signatureTag, int arrayTag)
  {
    super(world);
    this.name = name;
    this.size = size;
    this.signed = signed;
    this.signatureTag = signatureTag;
    this.arrayTag = arrayTag;
    // Rounds up to 4-byte words: byte gives (1+3)/4 = 1, int gives (4+3)/4 = 1, long gives (8+3)/4
    // = 2.
    this.words = (size + 3)/4;
  }

  public String getName()
  {
    return name;
  }

  public boolean isByteType()
  {
    return size == BYTE_SIZE && signed;
  }

  public boolean isShortType()
  {
    return size == SHORT_SIZE && signed;
  }

  /**
   * short and char are both 2 bytes, so signedness is what tells them apart.
   */
  public boolean isCharType()
  {
    return size == CHAR_SIZE && !signed;
  }

  public boolean isIntType()
  {
    return size == INT_SIZE && signed;
  }

  public boolean isLongType()
  {
    return size == LONG_SIZE && signed;
  }

  public int getSize()
  {
    return size;
  }
   
  /**
   * Test if this type is signed.
   *
   * @return true for signed, false for unsigned
   */
  public boolean isSigned()
  {
    return signed;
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
    JavaMachine machine = (JavaMachine)target;
    // byte, short, char and int all use the int proxy; only long, at 8 bytes, uses the long one. A
    // target that isn't a JavaMachine fails the cast.
    return size <= INT_SIZE ? machine.getIntAllocationProxy()
			    : machine.getLongAllocationProxy();
  }

  public JavaType promoteType()
  {
    // Types under 4 bytes (byte, short, char) promote to this world's INT; int and long return
    // themselves.
    return size < INT_SIZE ? getWorld().INT : this;
  }

  // Factory methods.

  static IntegerType makeByteType(World world)
  {
    return new IntegerType(world, "byte", BYTE_SIZE, true, 'B', 8);
  }

  static IntegerType makeShortType(World world)
  {
    return new IntegerType(world, "short", SHORT_SIZE, true, 'S', 9);
  }

  static IntegerType makeCharType(World world)
  {
    return new IntegerType(world, "char", CHAR_SIZE, false, 'C', 5);
  }

  static IntegerType makeIntType(World world)
  {
    return new IntegerType(world, "int", INT_SIZE, true, 'I', 10);
  }

  static IntegerType makeLongType(World world)
  {
    return new IntegerType(world, "long", LONG_SIZE, true, 'J', 11);
  }


  private String name;
  private int size;
  private boolean signed;

  private int signatureTag;
  private int arrayTag;
  private int words;

  // Type sizes.
  public static final int BYTE_SIZE = 1;
  public static final int SHORT_SIZE = 2;
  public static final int CHAR_SIZE = 2;
  public static final int INT_SIZE = 4;
  public static final int LONG_SIZE = 8;
}
