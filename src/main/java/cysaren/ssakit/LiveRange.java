package cysaren.ssakit;

import cysaren.compiler.AllocationProxy;
import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.Location;

/** A location for a set of coalesced variables, to be assigned a tile of a resource.
 */
public class LiveRange extends Location {
  public AllocationPool getPool() {
    throw new InternalCompilerError("not written yet");
  }

  /** Return the index of this range in its pool. */
  public int getIndex() {
    throw new InternalCompilerError("not written yet");
  }

  /** Return the spill weight of this range. */
  public long getWeight() {
    throw new InternalCompilerError("not written yet");
  }

  public SSAVariable getVariable(int n) {
    throw new InternalCompilerError("not written yet");
  }

  public AllocationProxy getProxy() {
    throw new InternalCompilerError("not written yet");
  }

  /** Takes over the variables of range. */
  void subsume(LiveRange range) {
    throw new InternalCompilerError("not written yet");
  }
}
