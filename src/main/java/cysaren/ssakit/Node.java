package cysaren.ssakit;

import java.io.PrintWriter;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.CompilationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Emitter;
import cysaren.compiler.Label;
import cysaren.util.Set;
import cysaren.util.Vector;

/** A node of the flowgraph: the entry, a block or the exit.
 */
public abstract class Node extends CompilerObject {
  /** Creates a node in the given flowgraph. */
  protected Node(Flowgraph flowgraph) {
    this.flowgraph = flowgraph;
    index = flowgraph.addNode(this);
  }

  private Flowgraph flowgraph;
  private int index;
  private boolean deleted;

  public Flowgraph getFlowgraph() {
    return flowgraph;
  }

  /** Return the index of this node in its flowgraph. */
  public int getIndex() {
    return index;
  }

  public abstract String getName();

  public String toString() {
    return getName();
  }

  /** Return the branch target label for this node. */
  public abstract Label getLabel(Emitter emitter) throws CodeGenerationException;

  public abstract int countOps();

  /*
   * Flowgraph manipulation
   */

  /** For each successor, the index of this node among the successor's predecessors. */
  protected int[] succPredIndex;

  private Vector preds = new Vector(2);

  public int getPredCount() {
    return preds.size();
  }

  public Node getPred(int n) {
    return (Node) preds.get(n);
  }

  void setPred(int n, Node node) {
    preds.set(n, node);
    flowgraph.reversePostorder = null;
  }

  /** Adds node as the last predecessor and returns its index. */
  public int addPred(Node node) {
    preds.add(node);
    flowgraph.reversePostorder = null;
    return preds.size() - 1;
  }

  /** Removes predecessor predIndex; the edges of the later predecessors move down one slot. */
  public void removePred(int predIndex) {
    preds.removeElementAt(predIndex);
    for (int i = predIndex; i < preds.size(); i++) {
      Node pred = getPred(i);
      for (int j = 0, n = pred.getSuccCount(); j < n; j++) {
        if (pred.getSucc(j) == this && pred.succPredIndex[j] == i + 1) {
          pred.succPredIndex[j] = i;
          break;
        }
      }
    }
    flowgraph.reversePostorder = null;
  }

  public abstract int getSuccCount();

  public abstract Node getSucc(int n);

  public abstract void setSucc(int n, Node node);

  /** Return the index of node among the successors of this node, or -1. */
  public int getSuccIndex(Node node) {
    for (int i = 0, n = getSuccCount(); i < n; i++) {
      if (getSucc(i) == node) return i;
    }
    return -1;
  }

  /** Deletes this node from its flowgraph. Its edges are left to the caller. */
  public void delete() {
    if (deleted) return;
    deleted = true;
    flowgraph.removeNode(this);
  }

  public boolean wasDeleted() {
    return deleted;
  }

  /*
   * Dominance, set by Flowgraph.computeDominators
   */

  Node idom;
  Vector children;
  // The dominator tree preorder numbers of this node and of its last descendant; -1 if unreached.
  int first = -1, last;

  /** Every node dominates itself. */
  public boolean dominates(Node node) {
    flowgraph.computeDominators();
    return first >= 0 && node.first >= first && node.first <= last;
  }

  /*
   * Linearization
   */

  Node linearizationNext;

  /** Return the node laid out right after this one. */
  public Node getLinearizationNext() {
    return linearizationNext;
  }

  /*
   * Code emission
   */

  public void emit(Emitter emitter, Node prev) throws CompilationException {
    Label label = getLabel(emitter);
    if (label != null) {
      emitter.label(label);
    }
  }

  /*
   * Compiler stages
   */

  void computeInitialTypes(Vector deferred) throws CompilationException {}

  abstract void collectAssignableVariables(Set vars);

  abstract void insertPhi(AssignableVariable var);

  /** Sets the phi sources of the successors, then renames the nodes this one dominates. */
  void renameVariables() throws VerificationException {
    for (int i = 0, n = getSuccCount(); i < n; i++) {
      if (getSucc(i) instanceof Block) {
        ((Block) getSucc(i)).setPhiSources(this, succPredIndex[i]);
      }
    }
    Vector children = this.children;
    for (int i = 0; i < children.size(); i++) {
      ((Node) children.get(i)).renameVariables();
    }
  }

  /*
   * Weighting
   */

  /** The weight of this node; -1 until computeWeight has reached it. */
  protected int weight = -1;

  abstract int computeWeight(int predWeight, int whichPred);

  /*
   * Location allocation
   */

  protected abstract void initializeLocations(StorageAllocator allocator);

  /*
   * Writing
   */

  public void printTo(PrintWriter stream) {
    stream.print(getName() + ":");
    for (int i = 0; i < getPredCount(); i++) {
      stream.print(i == 0 ? "  <- " : ", ");
      stream.print(getPred(i));
    }
    stream.println();
  }

  /*
   * Verification
   */

  public void checkConsistency() throws InconsistentFlowgraph {
    if (deleted || flowgraph.getNode(index) != this) {
      throw new InconsistentFlowgraph(this + ": not in the node table");
    }
    for (int i = 0, n = getSuccCount(); i < n; i++) {
      Node succ = getSucc(i);
      if (succ.wasDeleted() || succ.getPredCount() <= succPredIndex[i] ||
          succ.getPred(succPredIndex[i]) != this) {
        throw new InconsistentFlowgraph(this + ": no predecessor link back from successor " + succ);
      }
    }
    for (int i = 0; i < getPredCount(); i++) {
      Node pred = getPred(i);
      int j = 0, n = pred.wasDeleted() ? 0 : pred.getSuccCount();
      while (j < n && (pred.getSucc(j) != this || pred.succPredIndex[j] != i)) j++;
      if (j == n) {
        throw new InconsistentFlowgraph(this + ": no successor link from predecessor " + pred);
      }
    }
  }
}
