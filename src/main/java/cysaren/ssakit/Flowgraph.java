package cysaren.ssakit;

import java.io.PrintWriter;
import java.util.Enumeration;

import cysaren.compiler.CompilationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Emitter;
import cysaren.compiler.Frame;
import cysaren.compiler.Type;
import cysaren.util.Set;
import cysaren.util.StableSet;
import cysaren.util.Vector;

/** The intermediate representation of one method: an entry node, blocks of ops and an exit node.
 */
public class Flowgraph extends CompilerObject {
  /** Creates a flowgraph whose entry node defines the given parameters. */
  public Flowgraph(String name, Type[] parameterTypes, Variable[] parameters,
                   Type[] returnTypes, boolean useMemoryTiming) {
    this.name = name;
    this.parameterTypes = parameterTypes;
    entry = new EntryNode(this, parameters);
    exit = new ExitNode(this);
  }

  private String name;
  private Type[] parameterTypes;
  private EntryNode entry;
  private ExitNode exit;

  public String getName() {
    return name;
  }

  public Type[] getParameterTypes() {
    return parameterTypes;
  }

  /** Print the types of values when printing the flowgraph. */
  boolean printTypes;

  /** Set for large methods, so the consistency checks are not run. */
  protected boolean skipConsistencyChecks;

  /*
   * Nodes
   */

  private Vector nodes = new Vector();

  int addNode(Node node) {
    nodes.add(node);
    return nodes.size() - 1;
  }

  void removeNode(Node node) {
    nodes.set(node.getIndex(), null);
    reversePostorder = null;
  }

  public EntryNode getEntry() {
    return entry;
  }

  public ExitNode getExit() {
    return exit;
  }

  public int getNodeCount() {
    return nodes.size();
  }

  /** Return node n; the slot of a deleted node is null. */
  public Node getNode(int n) {
    return (Node) nodes.get(n);
  }

  public int getLiveNodeCount() {
    int count = 0;
    for (int i = 0; i < nodes.size(); i++) {
      if (nodes.get(i) != null) count++;
    }
    return count;
  }

  public int countOps() {
    int count = 0;
    for (int i = 0; i < nodes.size(); i++) {
      if (nodes.get(i) != null) count += getNode(i).countOps();
    }
    return count;
  }

  /*
   * Dominance
   */

  /** The reachable nodes in reverse postorder; null when edges have changed since. */
  Vector reversePostorder;

  /** Computes the dominator tree, unless no edge has changed since it was last computed. */
  void computeDominators() {
    if (reversePostorder != null) return;
    int count = nodes.size();
    int[] post = new int[count];
    Vector order = new Vector(count);
    // Iterative depth-first search: the stack holds each node with the next successor to visit.
    boolean[] seen = new boolean[count];
    Vector stack = new Vector();
    int[] next = new int[count];
    stack.add(entry);
    seen[entry.getIndex()] = true;
    while (!stack.isEmpty()) {
      Node node = (Node) stack.get(stack.size() - 1);
      int i = next[node.getIndex()]++;
      if (i < node.getSuccCount()) {
        Node succ = node.getSucc(i);
        if (!seen[succ.getIndex()]) {
          seen[succ.getIndex()] = true;
          stack.add(succ);
        }
      } else {
        stack.removeLast();
        post[node.getIndex()] = order.size();
        order.add(node);
      }
    }
    int n = order.size();
    Vector rpo = new Vector(n);
    for (int i = n - 1; i >= 0; i--) {
      rpo.add(order.get(i));
    }
    for (int i = 0; i < count; i++) {
      Node node = getNode(i);
      if (node != null) {
        node.idom = null;
        node.children = new Vector();
        node.first = -1;
      }
    }
    // Cooper, Harvey and Kennedy: intersect the dominators of the processed predecessors.
    entry.idom = entry;
    boolean changed = true;
    while (changed) {
      changed = false;
      for (int i = 1; i < n; i++) {
        Node node = (Node) rpo.get(i);
        Node idom = null;
        for (int j = 0; j < node.getPredCount(); j++) {
          Node pred = node.getPred(j);
          if (pred.idom == null) continue;
          if (idom == null) {
            idom = pred;
            continue;
          }
          Node a = pred;
          while (a != idom) {
            while (post[a.getIndex()] < post[idom.getIndex()]) a = a.idom;
            while (post[idom.getIndex()] < post[a.getIndex()]) idom = idom.idom;
          }
        }
        if (node.idom != idom) {
          node.idom = idom;
          changed = true;
        }
      }
    }
    for (int i = 1; i < n; i++) {
      Node node = (Node) rpo.get(i);
      node.idom.children.add(node);
    }
    entry.idom = null;
    numberDominatorTree();
    reversePostorder = rpo;
  }

  private void numberDominatorTree() {
    int number = 0;
    Vector stack = new Vector();
    stack.add(entry);
    while (!stack.isEmpty()) {
      Node node = (Node) stack.removeLast();
      if (node.first < 0) {
        // Pushed again below its children, to be numbered last once they are done.
        node.first = number++;
        stack.add(node);
        for (int i = node.children.size() - 1; i >= 0; i--) {
          stack.add(node.children.get(i));
        }
      } else {
        node.last = number - 1;
      }
    }
  }

  /*
   * Compiler stages
   */

  private boolean ssa;

  public boolean inSingleAssignmentForm() {
    return ssa;
  }

  void leaveSingleAssignmentForm() {
    ssa = false;
  }

  /**
   * Links each node to the predecessors its branch names, places phis for the assignable
   * variables at the iterated dominance frontiers of their writers and renames them.
   */
  public void convertToSSA() throws VerificationException {
    for (int i = 0; i < nodes.size(); i++) {
      Node node = getNode(i);
      if (node == null) continue;
      node.succPredIndex = new int[node.getSuccCount()];
      for (int j = 0; j < node.succPredIndex.length; j++) {
        node.succPredIndex[j] = node.getSucc(j).addPred(node);
      }
    }
    UnreachableCodeElimination.apply(this);
    computeDominators();

    int count = nodes.size();
    Vector[] frontier = new Vector[count];
    for (int i = 0; i < count; i++) {
      Node node = getNode(i);
      if (node == null || node.getPredCount() < 2) continue;
      for (int j = 0; j < node.getPredCount(); j++) {
        for (Node runner = node.getPred(j); runner != node.idom; runner = runner.idom) {
          Vector f = frontier[runner.getIndex()];
          if (f == null) f = frontier[runner.getIndex()] = new Vector();
          if (!f.contains(node)) f.add(node);
        }
      }
    }

    Set vars = new StableSet();
    for (int i = 0; i < count; i++) {
      if (getNode(i) != null) getNode(i).collectAssignableVariables(vars);
    }
    // Marks hold the number of the variable a node last got a phi for, or was queued for.
    int[] hasPhi = new int[count], queued = new int[count];
    int number = 0;
    for (Enumeration e = vars.elements(); e.hasMoreElements(); ) {
      AssignableVariable var = (AssignableVariable) e.nextElement();
      number++;
      Vector work = new Vector();
      for (int i = 0; i < var.writers.size(); i++) {
        Node node = ((Writer) var.writers.get(i)).getNode();
        if (queued[node.getIndex()] != number) {
          queued[node.getIndex()] = number;
          work.add(node);
        }
      }
      while (!work.isEmpty()) {
        Vector f = frontier[((Node) work.removeLast()).getIndex()];
        for (int i = 0; f != null && i < f.size(); i++) {
          Node node = (Node) f.get(i);
          if (hasPhi[node.getIndex()] == number) continue;
          hasPhi[node.getIndex()] = number;
          node.insertPhi(var);
          if (queued[node.getIndex()] != number) {
            queued[node.getIndex()] = number;
            work.add(node);
          }
        }
      }
    }

    entry.renameVariables();
    ssa = true;
  }

  /**
   * Gives each result its op's computeType, visiting the nodes in reverse postorder so that only
   * phis wait on types not computed yet; then resolves the deferred types.
   */
  public void computeTypes() throws CompilationException {
    computeDominators();
    Vector order = reversePostorder, deferred = new Vector();
    for (int i = 0; i < order.size(); i++) {
      ((Node) order.get(i)).computeInitialTypes(deferred);
    }
    for (int i = 0; i < deferred.size(); i++) {
      Variable var = (Variable) deferred.get(i);
      var.type = ((DeferredType) var.type).resolve();
    }
  }

  /*
   * Weighting
   */

  /** Computes the weights of the nodes, starting from the entry. */
  void computeWeights() {
    for (int i = 0; i < nodes.size(); i++) {
      if (getNode(i) != null) getNode(i).weight = -1;
    }
    entry.computeWeight(1000, 0);
  }

  /*
   * Location allocation
   */

  Frame frame;

  public void setFrame(Frame frame) {
    this.frame = frame;
  }

  /** Gives each parameter, in order, the next incoming slot of its kind in the frame. */
  public void allocateParameters() {
    Value[] parameters = entry.getParameters();
    for (int i = 0; i < parameters.length; i++) {
      parameters[i].location =
        parameters[i].getType().getAllocationProxy(frame.getTarget()).allocateParameter(frame);
    }
  }

  /*
   * Linearization
   */

  private SimpleLinearization linearization;

  public void setLinearization(SimpleLinearization linearization) {
    this.linearization = linearization;
    Vector order = linearization.order;
    for (int i = 0; i < order.size(); i++) {
      ((Node) order.get(i)).linearizationNext = i + 1 < order.size() ? (Node) order.get(i + 1) : null;
    }
  }

  /*
   * Code emission
   */

  public void emit(Emitter emitter) throws CompilationException {
    Vector order = linearization.order;
    Node prev = null;
    for (int i = 0; i < order.size(); i++) {
      Node node = (Node) order.get(i);
      node.emit(emitter, prev);
      prev = node;
    }
  }

  /*
   * Writing
   */

  public void printTo(PrintWriter stream, boolean printTypes) {
    this.printTypes = printTypes;
    stream.println(name);
    for (int i = 0; i < nodes.size(); i++) {
      if (getNode(i) != null) getNode(i).printTo(stream);
    }
    stream.flush();
  }

  /*
   * Verification
   */

  public void checkConsistency() throws InconsistentFlowgraph {
    if (skipConsistencyChecks) return;
    for (int i = 0; i < nodes.size(); i++) {
      if (getNode(i) != null) getNode(i).checkConsistency();
    }
  }

  /*
   * Statistics
   */

  public void recordCount(int count, String what) {}

  public void beginTimer(String what) {}

  public void endTimer(String what) {}
}
