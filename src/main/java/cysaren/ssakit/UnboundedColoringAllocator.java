package cysaren.ssakit;

import cysaren.compiler.InternalCompilerError;

/** Allocates storage by coloring the interference graph of the live ranges.
 */
public class UnboundedColoringAllocator extends CoalescingAllocator {
  public static void apply(Flowgraph flowgraph) {
    throw new InternalCompilerError("not written yet");
  }
}
