package cysaren.ssakit;

import java.io.PrintWriter;

import cysaren.compiler.CompilationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Emitter;
import cysaren.compiler.InternalCompilerError;
import cysaren.util.Set;
import cysaren.util.Vector;

/** An operation in a block. It reads values and defines variables.
 */
public abstract class Op extends CompilerObject implements Reader, Writer {
  /*
   * Links
   */

  private Block block;
  private SimpleOp prev;

  public Block getBlock() {
    return block;
  }

  void setBlock(Block block) {
    this.block = block;
  }

  /** Moves this op into block, which takes it over from its old block. */
  void changeBlock(Block block) {
    throw new InternalCompilerError("not written yet");
  }

  public Node getNode() {
    throw new InternalCompilerError("not written yet");
  }

  public Flowgraph getFlowgraph() {
    throw new InternalCompilerError("not written yet");
  }

  public SimpleOp getPrev() {
    return prev;
  }

  void setPrev(SimpleOp prev) {
    this.prev = prev;
  }

  /** Return the following op, or null at the end of the block. */
  public abstract Op getNext();

  /** Inserts the detached op right before this one. */
  public void insertBefore(SimpleOp op) {
    throw new InternalCompilerError("not written yet");
  }

  /** Removes this op from its block. */
  public void delete() {
    throw new InternalCompilerError("not written yet");
  }

  public boolean wasDeleted() {
    throw new InternalCompilerError("not written yet");
  }

  /** Puts op in the place of this op, which is deleted. */
  public void replace(Op op) {
    throw new InternalCompilerError("not written yet");
  }

  /** Return the op that replaced this one, or null. */
  public Op getReplacement() {
    throw new InternalCompilerError("not written yet");
  }

  public boolean dominates(Op op) {
    throw new InternalCompilerError("not written yet");
  }

  public boolean isPure() {
    throw new InternalCompilerError("not written yet");
  }

  /*
   * Code emission
   */

  public abstract void emit(Emitter emitter) throws CompilationException;

  /*
   * Compiler stages
   */

  protected void computeInitialTypes(Vector deferred) throws CompilationException {
    throw new InternalCompilerError("not written yet");
  }

  void initializeValueLinks() {
    throw new InternalCompilerError("not written yet");
  }

  void collectAssignableVariables(Set vars) {
    throw new InternalCompilerError("not written yet");
  }

  /*
   * SSA translation
   */

  void renameSources() throws VerificationException {
    throw new InternalCompilerError("not written yet");
  }

  void pushSSADefs() {
    throw new InternalCompilerError("not written yet");
  }

  void popSSADefs() {
    throw new InternalCompilerError("not written yet");
  }

  /*
   * Location allocation
   */

  protected void initializeLocations(StorageAllocator allocator) {
    throw new InternalCompilerError("not written yet");
  }

  /*
   * Writing
   */

  public void printTo(PrintWriter stream) {
    throw new InternalCompilerError("not written yet");
  }

  /*
   * Verification
   */

  public void checkConsistency() throws InconsistentFlowgraph {
    throw new InternalCompilerError("not written yet");
  }
}
