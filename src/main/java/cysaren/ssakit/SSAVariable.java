package cysaren.ssakit;

/** A variable with exactly one writer.
 */
public abstract class SSAVariable extends Variable {
  protected SSAVariable(String name) {
    super(name);
  }

  public Writer getWriter() {
    return writers.isEmpty() ? null : (Writer) writers.get(0);
  }

  /*
   * SSA translation
   */

  /** The assignable variable this one renames, while renaming is under way. */
  AssignableVariable original;

  void popSSADef() {
    if (original != null) {
      original.popSSADef();
    }
  }

  /*
   * Location allocation
   */

  /** Gives this variable a live range; a variable with several writers keeps its first one. */
  void initializeLocation(StorageAllocator allocator) {
    if (!(location instanceof LiveRange)) {
      location = allocator.newLiveRange(this);
    }
  }
}
