package cysaren.metajava;

import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.TargetMachine;
import cysaren.compiler.Type;

/**
 * ArrayType represents array types.  Each array type contains its element
 * type, <i>i.e.</i>, the type of its elements.  For a multidimensional array,
 * the element type will itself be an array type.
 */
public final class ArrayType extends ReferenceType
{

  /**
   * Construct an array type with the specified element type.
   */
  ArrayType(JavaType elementType)
  {
    // JavaType.getArrayType caches the instance built here, so an element type normally gets one
    // ArrayType object. The element type never changes afterwards.
    this.elementType = elementType;
  }

  /**
   * Get the element type for this array type.  For an array of <tt>T</tt>,
   * the element type is <tt>T</tt>.
   *
   * @return the element type
   */
  public JavaType getElementType()
  {
    return elementType;
  }

  /**
   * Get the data model for this array type.
   *
   * @return the data model
   */
  public final World getWorld()
  {
    return elementType.getWorld();
  }

  /**
   * Get the in-memory size of array elements.
   *
   * @param target  the target machine
   * @return the size in bytes
   * @see TargetMachine
   */
  public int getElementSize(TargetMachine target)
  {
    return getElementType().getValueSize(target);
  }

  // Documentation is in superclass.
  
  public String getInternalClassName()
  {
    // The name is built on first use and cached. A class element is wrapped as "[L" name ";". An
    // array or primitive element already has its own descriptor, so only a leading "[" is added.
    // For example, int[][] gives "[" + "[I" = "[[I".
    if (internalName == null) {
      JavaType t = getElementType();
      String tname = t.getInternalClassName();
      internalName = (t instanceof Metaclass)
		      ? "[L" + tname + ";"
		      : "[" + tname;
    }
    return internalName;
  }

  // Documentation is in superclass.
  
  public boolean isSupertype(Type t)
  {
    // Arrays match covariantly by element type. For primitive elements, isSupertype is equality,
    // so int[] accepts only int[] this way.
    return super.isSupertype(t) ||
	   t instanceof ArrayType &&
	      elementType.isSupertype(((ArrayType)t).getElementType());
  }

  // Documentation is in superclass.

  public boolean implementsInterface(Metaclass type)
  {
    return false;
  }

  public String toString()
  {
    return elementType + "[]";
  }

  // Documentation is in superclass.
  
  public ReferenceType commonSupertype(ReferenceType type)
					    throws MetaclassLoaderException
  {
    if (type instanceof ArrayType) {
      // Two arrays whose elements are both references meet at the array of the elements' common
      // supertype. If either element is primitive, the result falls back to Object.
      if (elementType instanceof ReferenceType) {
	JavaType t = ((ArrayType)type).getElementType();
	if (t instanceof ReferenceType) {
	  return ((ReferenceType)elementType).commonSupertype(
					(ReferenceType)t).getArrayType();
	}
      }
      return getWorld().getObjectClass();
    }
    else if (type instanceof Metaclass) {
      return ((Metaclass)type).getWorld().getObjectClass();
    }
    else if (type instanceof NullType) {
      // Joining null with an array leaves the array type unchanged.
      return this;
    }
    else {
      throw new InternalCompilerError("no common supertype of " + this +
				      " and " + type);
    }
  }

  private final JavaType elementType;	// element type for this array
  private String internalName;		// internal name of this type
}
