/*
 * Marks where the flowgraph starts: it has no predecessors and no ops, a single successor held in
 * start, and it acts as the Writer of the function parameters, which appear as its results. The
 * constructor registers it as writer of every parameter. SSA renaming pushes a definition for each
 * parameter before the base-class walk and pops them afterward. Emission issues the function entry
 * with the parameters' locations and jumps to start only when start is not laid out next, and the
 * node's weight is whatever start computes.
 */
package cysaren.ssakit;

import java.io.PrintWriter;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.CompilationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Emitter;
import cysaren.compiler.Label;
import cysaren.compiler.Type;
import cysaren.util.Set;
import cysaren.util.Vector;

/** A special flowgraph node where program execution begins.
 */
public class EntryNode extends Node implements Writer {
  /** Creates an entry node with the given parameters. */
  public EntryNode(Flowgraph flowgraph, Variable[] parameters) {
    super(flowgraph);
    this.parameters = parameters;
    // Links are set up at construction because the parameters exist before any op does; each
    // parameter records this node as its writer.
    initializeValueLinks();
  }

  /*
   * Helpers
   */

  public boolean isMergable() {
    return false;
  }

  public Label getLabel(Emitter emitter) {
    // Nothing can branch to the entry, so it needs no label.
    return null;
  }

  /*
   * Flowgraph manipulation
   */

  public int getSuccCount() {
    // There is exactly one successor, at index 0.
    return 1;
  }

  public Node getSucc(int n) {
    CompilerObject.assert_(n == 0);
    return start;
  }

  public void setSucc(int n, Node node) {
    CompilerObject.assert_(n == 0);
    start = node;
  }

  public int addPred(Node node) {
    // Nothing may flow into the entry, so adding a predecessor is rejected.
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

  private Variable[] parameters;
  private Node start;

  public Value[] getParameters() {
    return parameters;
  }

  public int getResultCount() {
    return parameters.length;
  }

  public Variable getResult(int n) {
    return parameters[n];
  }

  protected void setResult(int n, Variable var) {
    parameters[n] = var;
  }

  /**
   * The old variable stops naming this node as its writer before the new one is stored and
   * registered, so a replaced parameter is no longer credited here.
   */
  public final void replaceResult(int n, Variable var) {
    Variable old = getResult(n);
    if (old != null) {
      old.removeWriter(this);
    }
    setResult(n, var);
    var.addWriter(this);
  }

  /*
   * Compiler stages
   */

  void initializeValueLinks() {
    int n = getResultCount();
    for (int i = 0; i < n; i++) {
      getResult(i).addWriter(this);
    }
  }

  void collectAssignableVariables(Set vars) {
    int n = getResultCount();
    for (int i = 0; i < n; i++) {
      Variable var = getResult(i);
      // Only AssignableVariable parameters join the set.
      if (var instanceof AssignableVariable) {
        vars.add(var);
      }
    }
  }

  void renameVariables() throws VerificationException {
    /* Push results */
    for (int i = 0, n = getResultCount(); i < n; i++) {
      // Each parameter is pushed as defined by result i of this node, so the base-class walk sees
      // the parameters as the reaching definitions; popping afterward restores the stacks.
      getResult(i).pushSSADefIn(this, i);
    }

    super.renameVariables();

    /* Pop results */
    for (int i = 0, n = getResultCount(); i < n; i++) {
      getResult(i).popSSADef();
    }
  }

  /*
   * Code emission
   */

  public void delete(Op op) {
    throw new InvalidFlowgraph("Entry nodes can not contain Ops");
  }

  public void emit(Emitter emitter, Node prev) throws CodeGenerationException {
    emitter.entry(getFlowgraph().getName(), Value.getLocations(parameters));
    // The jump is skipped when start is laid out directly after the entry, since execution falls
    // into it.
    if (getLinearizationNext() != start) {
      emitter.jump(start.getLabel(emitter));
    }
  }

  /*
   * Compiler stages
   */

  void computeInitialTypes(Vector deferred) throws CompilationException {
    super.computeInitialTypes(deferred);
    Type[] parameterTypes = getFlowgraph().getParameterTypes();
    // Parameters and the flowgraph's parameter types are matched by index, so the type array must
    // be at least as long.
    for (int i = 0; i < parameters.length; i++) {
      parameters[i].setType(parameterTypes[i]);
    }
  }

  public String getName() {
    return "<entry>";
  }

  int computeWeight(int predWeight, int whichPred) {
    // succPredIndex[0] is the entry's index among start's predecessors; whichPred is ignored, and
    // start's result is stored and returned.
    weight = start.computeWeight(predWeight, succPredIndex[0]);
    return weight;
  }

  /*
   * Writing
   */

  public final void printTo(PrintWriter stream) {
    super.printTo(stream);

    stream.print("  parameters (");
    for (int i = 0; i < parameters.length; i++) {
      if (i > 0) stream.print(", ");
      // Types are printed only when the flowgraph asks for them and the parameter has one.
      if (getFlowgraph().printTypes && parameters[i].getType() != null) {
        stream.print(parameters[i].getType());
        stream.print(" ");
      }
      stream.print(parameters[i]);
    }
    stream.println(")");
  }

  /*
   * SSA translation
   */

  void insertPhi(AssignableVariable var) {
    // The entry has no predecessors to merge, so a phi here is an error.
    throw new InvalidFlowgraph("phi operations can't appear in the entry node");
  }

  /*
   * Location allocation
   */

  protected void initializeLocations(StorageAllocator allocator) {
    for (int i = 0; i < parameters.length; i++) {
      // Only SSAVariable parameters get a storage location here; other Variable kinds are skipped.
      if (parameters[i] instanceof SSAVariable) {
        ((SSAVariable) parameters[i]).initializeLocation(allocator);
      }
    }
  }
}
