package cysaren.ssakit;

import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.TargetMachine;

/** Turns the constants that the machine can take as immediate operands into immediates.
 */
public class LoadImmediates {
  public static void apply(Flowgraph flowgraph, TargetMachine machine) {
    throw new InternalCompilerError("not written yet");
  }
}
