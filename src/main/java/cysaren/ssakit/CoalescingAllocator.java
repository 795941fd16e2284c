package cysaren.ssakit;

import cysaren.compiler.InternalCompilerError;

/** A storage allocator that gives a variable and its source one location where it can.
 */
public abstract class CoalescingAllocator extends StorageAllocator {
  /** Coalesces the live ranges of dest and source if they don't interfere. */
  public void maybeCoalesceVariables(SSAVariable dest, SSAVariable source) {
    throw new InternalCompilerError("not written yet");
  }
}
