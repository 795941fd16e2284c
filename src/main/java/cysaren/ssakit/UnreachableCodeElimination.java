package cysaren.ssakit;

import cysaren.compiler.InternalCompilerError;

/** Deletes the nodes that can't be reached from the entry.
 */
public class UnreachableCodeElimination {
  public static void apply(Flowgraph flowgraph) {
    throw new InternalCompilerError("not written yet");
  }
}
