/*
 * Boolean primitive type: one byte in memory and one VM word, signature character 'Z', promoted to
 * and allocated like int.
 */
package cysaren.metajava;

import cysaren.compiler.AllocationProxy;
import cysaren.compiler.TargetMachine;
import cysaren.compiler.java.JavaMachine;

public final class BooleanType extends PrimitiveType
{
  BooleanType(World world)
  {
    super(world);
  }

  public boolean isBooleanType()
  {
    return true;
  }

  public String getName()
  {
    return "boolean";
  }

  public int getSize()
  {
    return 1;
  }

  // Documentation is in superclass.
  
  public int vmWords()
  {
    return 1;
  }

  /**
   * Arithmetic treats a boolean as this world's INT, the same way the integer types smaller than
   * int are treated.
   */
  public JavaType promoteType()
  {
    return getWorld().INT;
  }

  public AllocationProxy getAllocationProxy(TargetMachine target)
  {
    // Needs a JavaMachine target; booleans share the int allocation proxy.
    return ((JavaMachine)target).getIntAllocationProxy();
  }

  public int getSignatureTypeTag()
  {
    return 'Z';
  }

  public int getArrayTypeTag()
  {
    return 4;
  }
}
