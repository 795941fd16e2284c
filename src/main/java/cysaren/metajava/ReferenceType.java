package cysaren.metajava;

import cysaren.compiler.AllocationProxy;
import cysaren.compiler.TargetMachine;

/**
 * ReferenceType is the common base class for the types whose values are
 * references: classes, arrays and the null type.
 */
public abstract class ReferenceType extends JavaType
{
  /**
   * Get the most specific type that is a supertype of this type and the
   * given type.
   *
   * @param type  the other reference type
   * @return the common supertype
   * @exception MetaclassLoaderException  thrown if metadata loading fails
   */
  public abstract ReferenceType commonSupertype(ReferenceType type)
					    throws MetaclassLoaderException;

  // Documentation is in superclass.

  public boolean isReference()
  {
    return true;
  }

  public int getValueSize(TargetMachine target)
  {
    // A reference is stored like an int, in one VM word.
    return target.intSize();
  }

  public AllocationProxy getAllocationProxy(TargetMachine target)
  {
    return AllocationProxy.REF;
  }

  public int vmWords()
  {
    // A reference takes one VM word.
    return 1;
  }
}
