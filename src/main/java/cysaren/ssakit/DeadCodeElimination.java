package cysaren.ssakit;

import cysaren.compiler.InternalCompilerError;

/** Deletes ops whose results are never read and that have no side effects.
 */
public class DeadCodeElimination {
  public static void apply(Flowgraph flowgraph) {
    throw new InternalCompilerError("not written yet");
  }
}
