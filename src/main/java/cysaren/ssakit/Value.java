package cysaren.ssakit;

import cysaren.compiler.CompilerObject;
import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.Location;
import cysaren.compiler.PotentialType;
import cysaren.compiler.Type;

/** A value that ops read. Each value knows its readers, its type and its location.
 */
public abstract class Value extends CompilerObject {
  /** Return the locations of the given values, in order. */
  public static Location[] getLocations(Value[] values) {
    throw new InternalCompilerError("not written yet");
  }

  /** Return the location allocated to this value. */
  public Location getLocation() {
    throw new InternalCompilerError("not written yet");
  }

  /** Return the type of this value. */
  public Type getType() {
    throw new InternalCompilerError("not written yet");
  }

  /** Return the type of this value, which may still be deferred. */
  public PotentialType getPotentialType() {
    throw new InternalCompilerError("not written yet");
  }

  public int getReaderCount() {
    throw new InternalCompilerError("not written yet");
  }

  public Reader getReader(int n) {
    throw new InternalCompilerError("not written yet");
  }

  /** Makes every reader of this value read value instead. */
  public void replaceUses(Value value) {
    throw new InternalCompilerError("not written yet");
  }
}
