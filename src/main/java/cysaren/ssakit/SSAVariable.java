package cysaren.ssakit;

import cysaren.compiler.InternalCompilerError;

/** A variable with exactly one writer.
 */
public abstract class SSAVariable extends Variable {
  protected SSAVariable(String name) {
    super(name);
  }

  public Writer getWriter() {
    throw new InternalCompilerError("not written yet");
  }

  /*
   * Location allocation
   */

  void initializeLocation(StorageAllocator allocator) {
    throw new InternalCompilerError("not written yet");
  }
}
