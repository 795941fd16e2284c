/*
 * The void type: internal name "V", zero bytes and zero VM words, and no array tag or allocation
 * proxy, since both of those calls throw.
 */
package cysaren.metajava;

import cysaren.compiler.AllocationProxy;
import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.TargetMachine;

public final class VoidType extends PrimitiveType
{
  VoidType(World world)
  {
    super(world);
  }

  public boolean isVoidType()
  {
    return true;
  }

  public String getName()
  {
    return "void";
  }

  public int getSize()
  {
    return 0;
  }

  // Documentation is in superclass.
  
  public int vmWords()
  {
    return 0;
  }

  public int getSignatureTypeTag()
  {
    return 'V';
  }

  public int getArrayTypeTag()
  {
    throw new InternalCompilerError("void type has no array tag");
  }

  public AllocationProxy getAllocationProxy(TargetMachine target)
  {
    // Void never describes a live value, so an allocation request throws instead of returning a
    // proxy.
    throw new InternalCompilerError("void type for live value");
  }
}
