/*
 * Base for primitive types: holds the owning World and builds the internal name, string form and
 * value size from subclass members.
 */
package cysaren.metajava;

import cysaren.compiler.TargetMachine;
import cysaren.compiler.Type;

public abstract class PrimitiveType extends JavaType
{
  public PrimitiveType(World world)
  {
    this.world = world;
  }

  public final World getWorld()
  {
    return world;
  }

  public abstract String getName();

  public final String toString()
  {
    return getName();
  }

  public final String getInternalClassName()
  {
    // The signature tag is a character code, so for example 'I' becomes the one-character string
    // "I".
    return String.valueOf((char)getSignatureTypeTag());
  }

  public abstract int getSignatureTypeTag();

  public abstract int getArrayTypeTag();

  public int getValueSize(TargetMachine target)
  {
    return getSize();
  }

  public abstract int getSize();

  public boolean isSupertype(Type sub)
  {
    // Only a type equal to this one counts as a subtype; there is no widening between primitives
    // here.
    return equals(sub);
  }

  public boolean isReference()
  {
    return false;
  }

  private final World world;
}
