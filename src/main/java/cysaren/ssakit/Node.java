package cysaren.ssakit;

import java.io.PrintWriter;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.CompilationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Emitter;
import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.Label;
import cysaren.util.Vector;

/** A node of the flowgraph: the entry, a block or the exit.
 */
public abstract class Node extends CompilerObject {
  /** Creates a node in the given flowgraph. */
  protected Node(Flowgraph flowgraph) {
    throw new InternalCompilerError("not written yet");
  }

  public Flowgraph getFlowgraph() {
    throw new InternalCompilerError("not written yet");
  }

  /** Return the index of this node in its flowgraph. */
  public int getIndex() {
    throw new InternalCompilerError("not written yet");
  }

  /** Return the branch target label for this node. */
  public abstract Label getLabel(Emitter emitter) throws CodeGenerationException;

  /*
   * Flowgraph manipulation
   */

  /** For each successor, the index of this node among the successor's predecessors. */
  protected int[] succPredIndex;

  public int getPredCount() {
    throw new InternalCompilerError("not written yet");
  }

  public Node getPred(int n) {
    throw new InternalCompilerError("not written yet");
  }

  void setPred(int n, Node node) {
    throw new InternalCompilerError("not written yet");
  }

  public void removePred(int predIndex) {
    throw new InternalCompilerError("not written yet");
  }

  public abstract int getSuccCount();

  public abstract Node getSucc(int n);

  public abstract void setSucc(int n, Node node);

  /** Return the index of node among the successors of this node. */
  public int getSuccIndex(Node node) {
    throw new InternalCompilerError("not written yet");
  }

  /** Deletes this node from its flowgraph. */
  public void delete() {
    throw new InternalCompilerError("not written yet");
  }

  public boolean wasDeleted() {
    throw new InternalCompilerError("not written yet");
  }

  public boolean dominates(Node node) {
    throw new InternalCompilerError("not written yet");
  }

  /*
   * Linearization
   */

  /** Return the node laid out right after this one. */
  public Node getLinearizationNext() {
    throw new InternalCompilerError("not written yet");
  }

  /*
   * Code emission
   */

  public void emit(Emitter emitter, Node prev) throws CompilationException {
    throw new InternalCompilerError("not written yet");
  }

  /*
   * Compiler stages
   */

  void computeInitialTypes(Vector deferred) throws CompilationException {
    throw new InternalCompilerError("not written yet");
  }

  void renameVariables() throws VerificationException {
    throw new InternalCompilerError("not written yet");
  }

  /*
   * Weighting
   */

  /** The weight of this node; -1 until computeWeight has reached it. */
  protected int weight = -1;

  abstract int computeWeight(int predWeight, int whichPred);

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
