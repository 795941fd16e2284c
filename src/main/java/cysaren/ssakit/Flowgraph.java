package cysaren.ssakit;

import cysaren.compiler.CompilationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Emitter;
import cysaren.compiler.Frame;
import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.Type;

/** The intermediate representation of one method: an entry node, blocks of ops and an exit node.
 */
public class Flowgraph extends CompilerObject {
  /** Creates a flowgraph whose entry node defines the given parameters. */
  public Flowgraph(String name, Type[] parameterTypes, Variable[] parameters,
                   Type[] returnTypes, boolean useMemoryTiming) {
    throw new InternalCompilerError("not written yet");
  }

  public String getName() {
    throw new InternalCompilerError("not written yet");
  }

  public Type[] getParameterTypes() {
    throw new InternalCompilerError("not written yet");
  }

  /** Print the types of values when printing the flowgraph. */
  boolean printTypes;

  /** Set for large methods, so the consistency checks are not run. */
  protected boolean skipConsistencyChecks;

  /*
   * Nodes
   */

  public int getNodeCount() {
    throw new InternalCompilerError("not written yet");
  }

  /** Return node n; the slot of a deleted node is null. */
  public Node getNode(int n) {
    throw new InternalCompilerError("not written yet");
  }

  public int getLiveNodeCount() {
    throw new InternalCompilerError("not written yet");
  }

  public int countOps() {
    throw new InternalCompilerError("not written yet");
  }

  /*
   * Compiler stages
   */

  public boolean inSingleAssignmentForm() {
    throw new InternalCompilerError("not written yet");
  }

  public void convertToSSA() throws VerificationException {
    throw new InternalCompilerError("not written yet");
  }

  public void computeTypes() throws CompilationException {
    throw new InternalCompilerError("not written yet");
  }

  /*
   * Location allocation
   */

  public void setFrame(Frame frame) {
    throw new InternalCompilerError("not written yet");
  }

  public void allocateParameters() {
    throw new InternalCompilerError("not written yet");
  }

  /*
   * Linearization
   */

  public void setLinearization(SimpleLinearization linearization) {
    throw new InternalCompilerError("not written yet");
  }

  /*
   * Code emission
   */

  public void emit(Emitter emitter) throws CompilationException {
    throw new InternalCompilerError("not written yet");
  }

  /*
   * Statistics
   */

  public void recordCount(int count, String what) {
    throw new InternalCompilerError("not written yet");
  }

  public void beginTimer(String what) {
    throw new InternalCompilerError("not written yet");
  }

  public void endTimer(String what) {
    throw new InternalCompilerError("not written yet");
  }
}
