/*
 * Ends the flowgraph: it has no successors and holds no ops, so successor access and op deletion
 * throw InvalidFlowgraph. Emission runs the node-level part and then the emitter's end, and the
 * weight is simply the weight flowing in.
 */
package cysaren.ssakit;

import java.io.PrintWriter;

import cysaren.compiler.CompilationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.Label;
import cysaren.util.Set;

/** A special flowgraph node where program execution ends.
 */
public class ExitNode extends Node {
  /** Creates an exit node. */
  public ExitNode(Flowgraph flowgraph) {
    super(flowgraph);
  }

  public String getName() {
    return "<exit>";
  }

  public boolean isMergable() {
    return false;
  }

  public Label getLabel(Emitter emitter) {
    return null;
  }

  /*
   * Flowgraph manipulation
   */

  public int getSuccCount() {
    return 0;
  }

  public Node getSucc(int n) {
    // The exit has no successors, so every index is invalid.
    throw new InvalidFlowgraph();
  }

  public void setSucc(int n, Node node) {
    throw new InvalidFlowgraph();
  }

  /*
   * Counting
   */

  public int countOps() {
    return 0;
  }

  /*
   * Values
   */

  public Node getNode() {
    return this;
  }

  private Value[] results;

  /*
   * Compiler stages
   */

  void collectAssignableVariables(Set vars) {}

  /*
   * Code emission
   */

  public void emit(Emitter emitter, Node prev) throws CompilationException {
    super.emit(emitter, prev);
    emitter.end();
  }

  /*
   * Weighting
   */

  int computeWeight(int predWeight, int whichPred) {
    // The exit adds nothing and takes the incoming weight as its own; with several predecessors,
    // each call overwrites it, so the last arrival's weight is kept.
    weight = predWeight;
    return weight;
  }

  /*
   * Writing
   */

  public final void printTo(PrintWriter stream) {
    super.printTo(stream);
    stream.println("  exit");
  }

  public void delete(Op op) {
    throw new InvalidFlowgraph("Exit nodes can not contain Ops");
  }

  /*
   * SSA translation
   */

  void insertPhi(AssignableVariable var) {}

  /*
   * Location allocation
   */

  protected void initializeLocations(StorageAllocator allocator) {}
}
