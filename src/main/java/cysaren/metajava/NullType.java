package cysaren.metajava;

import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.Type;

/**
 * NullType implements the null type, which has only one value, the
 * <tt>null</tt> value.
 */
public final class NullType extends ReferenceType
{
  NullType(World world)
  {
    this.world = world;
  }

  // Documentation is in superclass.
  
  public World getWorld()
  {
    return world;
  }

  public boolean implementsInterface(Metaclass type)
  {
    // Null is assignable to any interface type.
    return true;
  }

  public boolean isSubtype(Type t)
  {
    // Null is a subtype of every reference type. For any other type, the answer is left to whether
    // that type accepts null as a subtype.
    return t instanceof ReferenceType || t.isSupertype(this);
  }

  public ReferenceType commonSupertype(ReferenceType type)
  {
    // Null joined with any reference type yields that type. For example, null and String give
    // String.
    return type;
  }

  public String toString()
  {
    return "nulltype";
  }

  public String getInternalClassName()
  {
    // The null type has no class file name, so asking for one is an internal error.
    throw new InternalCompilerError();
  }

  private final World world;
}
