package cysaren.ssakit;

import cysaren.compiler.InternalCompilerError;

/** Lays the nodes of a flowgraph out in a simple order.
 */
public class SimpleLinearization {
  public SimpleLinearization(Flowgraph flowgraph) {
    throw new InternalCompilerError("not written yet");
  }
}
