package cysaren.ssakit;

import cysaren.compiler.InternalCompilerError;

/** Deletes phis whose results are never read.
 */
public class DeadPhiElimination {
  public static void apply(Flowgraph flowgraph) {
    throw new InternalCompilerError("not written yet");
  }
}
