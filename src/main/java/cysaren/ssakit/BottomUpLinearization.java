package cysaren.ssakit;

import cysaren.compiler.InternalCompilerError;

/** Lays the nodes of a flowgraph out bottom-up.
 */
public class BottomUpLinearization extends SimpleLinearization {
  public BottomUpLinearization(Flowgraph flowgraph) {
    super(flowgraph);
    throw new InternalCompilerError("not written yet");
  }
}
