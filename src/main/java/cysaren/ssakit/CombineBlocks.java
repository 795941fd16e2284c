package cysaren.ssakit;

import cysaren.compiler.InternalCompilerError;

/** Merges each block into its predecessor where that is the only edge between them.
 */
public class CombineBlocks {
  public static void apply(Flowgraph flowgraph) {
    throw new InternalCompilerError("not written yet");
  }
}
