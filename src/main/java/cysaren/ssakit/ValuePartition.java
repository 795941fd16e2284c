package cysaren.ssakit;

import cysaren.compiler.InternalCompilerError;

/** Partitions the values of a flowgraph into classes of values computed the same way.
 */
public class ValuePartition {
  public ValuePartition(Flowgraph flowgraph) {
    throw new InternalCompilerError("not written yet");
  }

  /** Combines hash with an int value. */
  public static int combineHash(int hash, int value) {
    throw new InternalCompilerError("not written yet");
  }

  /** Combines hash with a long value. */
  public static int combineHashLong(int hash, long value) {
    throw new InternalCompilerError("not written yet");
  }
}
