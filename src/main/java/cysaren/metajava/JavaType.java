package cysaren.metajava;

import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.TargetMachine;
import cysaren.compiler.Type;
import cysaren.compiler.UnionType;

/**
 * JavaType is the common base class for all types used in the Java language
 * and class file format, <i>i.e.</i>, primitive types, reference types, array
 * types, parameter types, and the void type.  These types are, in general,
 * more constrained than the types used in other compilers.  For example,
 * Java reference types have special semantics such as dynamic dispatch.
 *
 * @see Metaclass
 */
public abstract class JavaType extends cysaren.compiler.Type
{
  
  /**
   * Get the data model for this Java type.  All Java type (as well as
   * metaclass) instances belonging to the same world will have the same
   * data model.
   *
   * @return the Java data model
   */
  public abstract World getWorld();

  /**
   * Get the array-version of this type.  For example, <tt>int[]</tt> is the
   * array-version of the type <tt>int</tt>.  This is the corresponding array
   * creation type in a <tt>newarray</tt> instruction.
   *
   * @return the array-version of this type
   */
  public ArrayType getArrayType()
  {
    // The array type is created lazily and kept. Each type therefore has at most one array type,
    // and repeated calls return the same object.
    if (arrayType == null) {
      arrayType = new ArrayType(this);
    }
    return arrayType;
  }

  /**
   * Get the promoted type version of this type, <i>i.e.</i>, the type that
   * would be used on this value in an arithmetic expression.  Java requires
   * most arithmetic operations to be performed at the <tt>int</tt> datatype
   * precision, so that all integer values of precision less than int will be
   * promoted.
   *
   * @return the promoted type of this type
   */
  public JavaType promoteType()
  {
    return this;
  }

  /**
   * Get the class file format internal name of this Java type.  For a
   * reference type, this will be the name of the class.  For a primitive
   * type or array, it will be a string of signature characters corresponding
   * to the type.  For example, the internal name for <tt>int[]</tt> is the
   * two-character string "[I".
   *
   * @return the internal name of this type
   */
  public abstract String getInternalClassName();

  /**
   * Test if this Java type is a reference type.  This method should work
   * for example with a union of reference types. 
   *
   * @return true if this type is a reference type.
   */
  public abstract boolean isReference();

  /**
   * Get the in-memory size of a value of this type.  Essential for writing
   * back ends such as load, copy, and store.  This size may be machine-
   * dependent on types with alignment restrictions and packed data types.
   *
   * @return the size in bytes
   */
  public abstract int getValueSize(TargetMachine target);

  /**
   * Get the number of VM words required to store a value of this type.  VM
   * words are either 32-bit or 64-bit, as determined by the virtual machine
   * implementation.  Examples of data types requiring more than one VM word
   * are <tt>long</tt> or <tt>double</tt>.
   *
   * @return the number of virtual machine words for this value
   */
  public abstract int vmWords();

  /**
   * Test if this <tt>Type</tt> represents a Java <tt>void</tt> type.  Default
   * is false.
   *
   * @return true if this <tt>Type</tt> represents <tt>void</tt>
   */
  public boolean isVoidType()
  {
    return false;
  }

  /**
   * Test if this <tt>Type</tt> represents a Java <tt>boolean</tt> type.
   * Default is false.
   *
   * @return true if this <tt>Type</tt> represents <tt>boolean</tt>
   */
  public boolean isBooleanType()
  {
    return false;
  }

  /**
   * Test if this <tt>Type</tt> represents the Java <tt>byte</tt> type.
   * Default is false.
   *
   * @return true if this <tt>Type</tt> represents <tt>byte</tt>
   */
  public boolean isByteType()
  {
    return false;
  }

  /**
   * Test if this <tt>Type</tt> represents the Java <tt>short</tt> type.
   * Default is false.
   *
   * @return true if this <tt>Type</tt> represents <tt>short</tt>
   */
  public boolean isShortType()
  {
    return false;
  }

  /**
   * Test if this <tt>Type</tt> represents the Java <tt>char</tt> type.
   * Default is false.
   *
   * @return true if this <tt>Type</tt> represents <tt>char</tt>
   */
  public boolean isCharType()
  {
    return false;
  }

  /**
   * Test if this <tt>Type</tt> represents the Java <tt>int</tt> type.
   * Default is false.
   *
   * @return true if this <tt>Type</tt> represents <tt>int</tt>
   */
  public boolean isIntType()
  {
    return false;
  }

  /**
   * Test if this <tt>Type</tt> represents the Java <tt>long</tt> type.
   * Default is false.
   *
   * @return true if this <tt>Type</tt> represents <tt>long</tt>
   */
  public boolean isLongType()
  {
    return false;
  }

  /**
   * Test if this <tt>Type</tt> represents the Java <tt>float</tt> type.
   * Default is false.
   *
   * @return true if this <tt>Type</tt> represents <tt>float</tt>
   */
  public boolean isFloatType()
  {
    return false;
  }

  /**
   * Test if this <tt>Type</tt> represents the Java <tt>double</tt> type.
   * Default is false.
   *
   * @return true if this <tt>Type</tt> represents <tt>double</tt>
   */
  public boolean isDoubleType()
  {
    return false;
  }


  // Static type predicates.

  /**
   * Test if the given <tt>Type</tt> represents a Java <tt>void</tt> type.
   * A null value causes <tt>false</tt> to be returned.
   *
   * @return true if the given <tt>Type</tt> represents <tt>void</tt>
   */
  public static boolean isVoid(Type type)
  {
    // The instanceof check makes null, and any non-Java Type, yield false. The other static
    // predicates below work the same way.
    return type instanceof JavaType && ((JavaType)type).isVoidType();
  }

  /**
   * Test if the given <tt>Type</tt> represents a Java <tt>boolean</tt> type.
   * A null value causes <tt>false</tt> to be returned.
   *
   * @return true if the given <tt>Type</tt> represents <tt>boolean</tt>
   */
  public static boolean isBoolean(Type type)
  {
    return type instanceof JavaType && ((JavaType)type).isBooleanType();
  }

  /**
   * Test if the given <tt>Type</tt> represents the Java <tt>byte</tt> type.
   * A null value causes <tt>false</tt> to be returned.
   *
   * @return true if the given <tt>Type</tt> represents <tt>byte</tt>
   */
  public static boolean isByte(Type type)
  {
    return type instanceof JavaType && ((JavaType)type).isByteType();
  }

  /**
   * Test if the given <tt>Type</tt> represents the Java <tt>short</tt> type.
   * A null value causes <tt>false</tt> to be returned.
   *
   * @return true if the given <tt>Type</tt> represents <tt>short</tt>
   */
  public static boolean isShort(Type type)
  {
    return type instanceof JavaType && ((JavaType)type).isShortType();
  }

  /**
   * Test if the given <tt>Type</tt> represents the Java <tt>char</tt> type.
   * A null value causes <tt>false</tt> to be returned.
   *
   * @return true if the given <tt>Type</tt> represents <tt>char</tt>
   */
  public static boolean isChar(Type type)
  {
    return type instanceof JavaType && ((JavaType)type).isCharType();
  }

  /**
   * Test if the given <tt>Type</tt> represents the Java <tt>int</tt> type.
   * A null value causes <tt>false</tt> to be returned.
   *
   * @return true if the given <tt>Type</tt> represents <tt>int</tt>
   */
  public static boolean isInt(Type type)
  {
    return type instanceof JavaType && ((JavaType)type).isIntType();
  }

  /**
   * Test if the given <tt>Type</tt> represents the Java <tt>long</tt> type.
   * A null value causes <tt>false</tt> to be returned.
   *
   * @return true if the given <tt>Type</tt> represents <tt>long</tt>
   */
  public static boolean isLong(Type type)
  {
    return type instanceof JavaType && ((JavaType)type).isLongType();
  }

  /**
   * Test if the given <tt>Type</tt> represents the Java <tt>float</tt> type.
   * A null value causes <tt>false</tt> to be returned.
   *
   * @return true if the given <tt>Type</tt> represents <tt>float</tt>
   */
  public static boolean isFloat(Type type)
  {
    return type instanceof JavaType && ((JavaType)type).isFloatType();
  }

  /**
   * Test if the given <tt>Type</tt> represents the Java <tt>double</tt> type.
   * A null value causes <tt>false</tt> to be returned.
   *
   * @return true if the given <tt>Type</tt> represents <tt>double</tt>
   */
  public static boolean isDouble(Type type)
  {
    return type instanceof JavaType && ((JavaType)type).isDoubleType();
  }

  /**
   * Test if the given <tt>Type</tt> represents a reference type.  This method
   * correctly handles union types, e.g., the type containing the <tt>String</tt>
   * class and the <tt>null</tt> type.
   *
   * @return true if the given <tt>Type</tt> represents a reference type
   */
  public static boolean isReference(Type t)
  {
    // A Java type answers for itself. A union counts as a reference only if every component is a
    // ReferenceType, and an empty union counts as one. Any other Type is not a reference.
    if (t instanceof JavaType) {
      return ((JavaType)t).isReference();
    }
    if (t instanceof UnionType) {
      UnionType union = (UnionType)t;
      int n = union.getComponentCount();
      for (int i = 0; i < n; i++) {
	Type qt = union.getComponent(i);
	// Components are checked by class, not recursively, so a union nested inside a union makes the
	// result false.
	if (!(qt instanceof ReferenceType)) {
	  return false;
	}
      }
      return true;
    }
    return false;
  }

  /**
   * Test if this <tt>Type</tt> represents an array type.
   *
   * @return true if this <tt>Type</tt> represents an array type.
   */
  public boolean isArrayType()
  {
    // This delegates to the static test, which also treats NullType as an array.
    return isArrayType(this);
  }

  // Test if a given type represents an array type, including union types.
  // A null value causes <tt>false</tt> to be returned.

  public static boolean isArrayType(Type t)
  {
    // NullType counts as an array type, so null can stand where an array is expected. In a union,
    // every component must be an array or null, checked recursively. An empty union yields true.
    if (t instanceof ArrayType || t instanceof NullType) {
      return true;
    }
    if (t instanceof UnionType) {
      UnionType union = (UnionType)t;
      int n = union.getComponentCount();
      for (int i = 0; i < n; i++) {
	Type qt = union.getComponent(i);
	if (!isArrayType(qt)) {
	  return false;
	}
      }
      return true;
    }
    return false;
  }

  // Map a type to its Java type; a union maps to the common supertype of its
  // reference components.
  
  public static JavaType forType(Type t) throws MetaclassLoaderException
  {
    // A Java type maps to itself, unchanged.
    if (t instanceof JavaType) {
      return (JavaType)t;
    }
    if (t instanceof UnionType) {
      UnionType union = (UnionType)t;
      // The union is folded left to right with commonSupertype, starting at component 0. Every
      // component must be a ReferenceType, or the cast throws ClassCastException. For example, a
      // union of String and the null type gives String, because a class joined with NullType stays
      // the class.
      ReferenceType common = (ReferenceType)union.getComponent(0);
      int n = union.getComponentCount();
      for (int i = 1; i < n; i++) {
	ReferenceType qt = (ReferenceType)union.getComponent(i);
	common = common.commonSupertype(qt);
      }
      return common;
    }
    // Any other kind of Type has no Java counterpart and is treated as a compiler error.
    throw new InternalCompilerError(t + " has no corresponding Java type");
  }
  
  private ArrayType arrayType;
}
