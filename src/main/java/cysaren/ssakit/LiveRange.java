package cysaren.ssakit;

import cysaren.compiler.AllocationProxy;
import cysaren.compiler.Location;
import cysaren.util.Vector;

/** A location for a set of coalesced variables, to be assigned a tile of a resource.
 */
public class LiveRange extends Location {
  /** Creates the range of var in pool; a parameter brings the location it already has. */
  LiveRange(AllocationPool pool, AllocationProxy proxy, SSAVariable var, int number) {
    this.pool = pool;
    this.proxy = proxy;
    this.number = number;
    location = var.location;
    variables.add(var);
    for (int i = 0; i < var.writers.size(); i++) {
      weight += ((Writer) var.writers.get(i)).getNode().weight;
    }
    for (int i = 0; i < var.getReaderCount(); i++) {
      weight += var.getReader(i).getNode().weight;
    }
    index = pool.addLocation(this);
  }

  private AllocationPool pool;
  private AllocationProxy proxy;
  private int index;
  private long weight;
  private Vector variables = new Vector(1);

  /** The number of this range among all the ranges of its allocator. */
  final int number;

  /** The tile assigned to this range; null until then. */
  Location location;

  public AllocationPool getPool() {
    return pool;
  }

  /** Return the index of this range in its pool. */
  public int getIndex() {
    return index;
  }

  /** Return the spill weight of this range. */
  public long getWeight() {
    return weight;
  }

  public SSAVariable getVariable(int n) {
    return (SSAVariable) variables.get(n);
  }

  int getVariableCount() {
    return variables.size();
  }

  public AllocationProxy getProxy() {
    return proxy;
  }

  /** Takes over the variables of range. */
  void subsume(LiveRange range) {
    for (int i = 0; i < range.variables.size(); i++) {
      range.getVariable(i).location = this;
      variables.add(range.getVariable(i));
    }
    weight += range.weight;
    if (location == null) location = range.location;
  }
}
