package cysaren.ssakit;

import cysaren.compiler.InternalCompilerError;

/** Checks that every op's operands have the types it requires.
 */
public class Verification {
  public static void apply(Flowgraph flowgraph) throws VerificationException {
    throw new InternalCompilerError("not written yet");
  }
}
