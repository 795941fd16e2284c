package cysaren.ssakit;

import java.io.PrintWriter;

import cysaren.compiler.AllocationProxy;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Frame;
import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.Location;
import cysaren.util.Vector;

import sun.misc.Compare;
import sun.misc.Sort;

/** An allocation pool represents a set of allocation locations that must somehow be
 *  assigned to tiles of a resource.
 */
public final class AllocationPool extends CompilerObject {
  /** Creates an allocation pool for a frame. */
  protected AllocationPool(Frame frame) {
    this.frame = frame;
  }

  private Frame frame;

  /** Returns an allocation frame. */
  public Frame getFrame() {
    return frame;
  }

  /** Returns true if self has stored object as a location. */
  public boolean contains(Location location) {
    // Only a LiveRange can belong to a pool, so any other kind of Location gives false here.
    return location instanceof LiveRange && contains((LiveRange) location);
  }

  /** Returns true if self has stored location as a location. */
  public boolean contains(LiveRange location) {
    // Membership is decided by the range's pool back-reference, and the assert checks that the
    // slot at its index still holds that same range.
    if (location.getPool() == this) {
      CompilerObject.assert_(locations[location.getIndex()] == location);
      return true;
    } else {
      return false;
    }
  }

  /** Return the maximum number of locations in this pool. */
  public int getSize() {
    return locations.length;
  }

  /** Return the location at a specific index in this pool. */
  public LiveRange get(int index) {
    return locations[index];
  }

  /** Return the index of a specified LiveRange in this pool. */
  public int getIndex(LiveRange location) {
    CompilerObject.assert_(contains(location));
    return location.getIndex();
  }

  /** Sort locations by decreasing priority. */
  public LiveRange[] sortLocations() {
    // The array is sized to the undeleted count, so deletedLocations must match the number of null
    // slots that coalesce leaves; the assert below catches any drift.
    LiveRange[] locs = new LiveRange[locations.length - deletedLocations];
    int count = 0;
    for (int i = 0; i < locations.length; i++) {
      if (locations[i] != null) {
        locs[count++] = locations[i];
      }
    }
    CompilerObject.assert_(count == locs.length);
    Sort.quicksort(locs, compareLocations);

    return locs;
  }

  /** Used for sorting locations. */
  private static final Compare compareLocations = new Compare() {
    // Orders ranges by decreasing spill weight, so the heaviest range comes first in
    // sortLocations.
    public int doCompare(Object object1, Object object2) {
      LiveRange range1 = (LiveRange) object1;
      LiveRange range2 = (LiveRange) object2;

      // Compare spill weights - bigger weights sort first.
      long weight1 = range1.getWeight();
      long weight2 = range2.getWeight();
      if (weight1 < weight2) {
        return 1;
      } else if (weight1 > weight2) {
        return -1;
      }

      // Ties on weight are broken by definition point. A range whose defining node or op is
      // dominated by the other's sorts first, and unrelated nodes put the higher node index first.
      // Ranges with the same node and non-Op writers compare equal.
      Writer writer1 = range1.getVariable(0).getWriter();
      Writer writer2 = range2.getVariable(0).getWriter();
      Node def1 = writer1.getNode();
      Node def2 = writer2.getNode();
      if (def1 != def2) {
        // Compare position in flow graph.
        if (def1.dominates(def2)) {
          return 1;
        } else if (def2.dominates(def1)) {
          return -1;
        } else {
          return def1.getIndex() < def2.getIndex() ? 1 : -1;
        }
      } else if (writer1 instanceof Op && writer1 != writer2) {
        Op op1 = (Op) writer1;
        Op op2 = (Op) writer2;
        if (op1.dominates(op2)) {
          return 1;
        } else if (op2.dominates(op1)) {
          return -1;
        }
      }

      return 0;
    }
  };

  /*
   * Initialization
   */

  private boolean initializing = true;

  /**
   * Freezes the pool; after this, addLocation throws and the gathered order becomes the slot
   * order.
   */
  public void endInitialization() {
    CompilerObject.assert_(initializing);
    locations = new LiveRange[gather.size()];
    gather.copyInto(locations);
    gather = null;
    initializing = false;
  }

  /*
   * Location operations
   */

  private LiveRange[] locations;
  private int deletedLocations;  // number of deleted locations

  /* gather set up as locations are added (these get copied to locations when completed) */
  private Vector /* of LiveRange */ gather = new Vector();

  int addLocation(LiveRange location) {
    if (!initializing) throw new InternalCompilerError("adding location to completed allocation pool");
    // The returned index is the slot this location will occupy in locations once initialization
    // ends.
    int index = gather.size();
    
    // ok to add location to pool
    CompilerObject.assert_(index == 0 || location.getProxy().sharesResources(anyProxy()));
    // Every location after the first must share resources with the first one gathered.
    gather.add(location);
    return index;
  }

  /**
   * Needs at least one location while initializing. Afterwards deleted (null) slots are skipped,
   * and a pool whose locations were all coalesced away throws.
   */
  AllocationProxy anyProxy() {
    if (initializing) {
      return ((LiveRange)gather.get(0)).getProxy();
    } else {
      for (int i = 0; i < locations.length; i++) {
        if (locations[i] != null) {
          return locations[i].getProxy();
        }
      }
      throw new InternalCompilerError("no undeleted locations");
    }
  }
  /*
   * Writing
   */

  public String getName() {
    // Inherits anyProxy's failure on an empty or fully deleted pool.
    return anyProxy().getResourceName();
  }

  public void printTo(PrintWriter stream) {
    stream.print("[" + getName() + " pool: ");
    boolean first = true;
    if (initializing) {
      for (int i = 0; i < gather.size(); i++) {
        if (first) {
          first = false;
        } else {
          stream.print(", ");
        }
        stream.print(gather.get(i));
      }
    } else {
      // Deleted slots are printed as null.
      for (int i = 0; i < locations.length; i++) {
        if (first) {
          first = false;
        } else {
          stream.print(", ");
        }
        stream.print(locations[i]);
      }
    }
    stream.print("]");
  }

  /** Merges subsumed into subsumer. */
  void coalesce(LiveRange u, LiveRange v) {
    // Only valid after endInitialization. v must be in this pool, and its slot is cleared and
    // counted so sortLocations sizes its array correctly.
    u.subsume(v);
    locations[getIndex(v)] = null;  // delete v
    deletedLocations++;
  }
}
