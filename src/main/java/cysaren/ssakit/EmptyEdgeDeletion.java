package cysaren.ssakit;

import cysaren.compiler.InternalCompilerError;

/** Removes the blocks that hold only a goto.
 */
public class EmptyEdgeDeletion {
  public static void apply(Flowgraph flowgraph) {
    throw new InternalCompilerError("not written yet");
  }
}
