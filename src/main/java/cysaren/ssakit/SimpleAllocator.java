package cysaren.ssakit;

import cysaren.compiler.InternalCompilerError;

/** Allocates storage without coalescing.
 */
public class SimpleAllocator extends StorageAllocator {
  public static void apply(Flowgraph flowgraph) {
    throw new InternalCompilerError("not written yet");
  }
}
