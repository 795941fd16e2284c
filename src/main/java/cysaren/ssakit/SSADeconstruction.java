package cysaren.ssakit;

import cysaren.compiler.InternalCompilerError;

/** Takes the flowgraph out of single assignment form.
 */
public class SSADeconstruction {
  public static void apply(Flowgraph flowgraph) {
    throw new InternalCompilerError("not written yet");
  }
}
