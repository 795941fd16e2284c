package cysaren.ssakit;

import cysaren.compiler.InternalCompilerError;

/** Replaces an op by an equal op that dominates it, using the value partition.
 */
public class CommonSubexpressionElimination {
  public static void apply(Flowgraph flowgraph, ValuePartition partition) {
    throw new InternalCompilerError("not written yet");
  }
}
