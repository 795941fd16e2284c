package cysaren.ssakit;

import cysaren.compiler.CompilerObject;
import cysaren.compiler.Location;
import cysaren.compiler.PotentialType;
import cysaren.compiler.Type;
import cysaren.util.Vector;

/** A value that ops read. Each value knows its readers, its type and its location.
 */
public abstract class Value extends CompilerObject {
  /** Return the locations of the given values, in order. */
  public static Location[] getLocations(Value[] values) {
    Location[] locations = new Location[values.length];
    for (int i = 0; i < values.length; i++) {
      locations[i] = values[i].getLocation();
    }
    return locations;
  }

  /** Set by storage allocation. */
  Location location;

  /** Return the location allocated to this value. */
  public Location getLocation() {
    return location;
  }

  /** Set by computeTypes; a DeferredType until it is resolved. */
  PotentialType type;

  /** Return the type of this value. */
  public Type getType() {
    return (Type) type;
  }

  /** Return the type of this value, which may still be deferred. */
  public PotentialType getPotentialType() {
    return type;
  }

  /*
   * Readers
   */

  // One entry for each source slot that reads this value.
  private Vector readers = new Vector();

  public int getReaderCount() {
    return readers.size();
  }

  public Reader getReader(int n) {
    return (Reader) readers.get(n);
  }

  void addReader(Reader reader) {
    readers.add(reader);
  }

  void removeReader(Reader reader) {
    readers.removeElement(reader);
  }

  /** Makes every reader of this value read value instead. */
  public void replaceUses(Value value) {
    // Readers leave the list as they are changed, and an op may replace itself while it is changed.
    Vector readers = (Vector) this.readers.clone();
    for (int i = 0; i < readers.size(); i++) {
      ((Op) readers.get(i)).replaceSource(this, value);
    }
  }
}
