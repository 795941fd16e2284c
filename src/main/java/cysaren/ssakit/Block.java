/*
 * Keeps a block's operations in a doubly linked list from head to tail, with the tail expected to
 * be a BranchOp that supplies the block's successors. Ops are linked in by prepend, append and
 * appendMovedOperation and unlinked by delete(Op), which can also bypass a block left holding only
 * a Goto. Compiler stages (type computation, value links, SSA renaming, location setup, emission)
 * walk the list in order. Renaming walks forward pushing definitions, calls the base class, then
 * walks backward popping them. assimilate merges a single-predecessor successor into this block,
 * and computeWeight spreads frequency estimates, scaling by back edges to dominated predecessors.
 */
package cysaren.ssakit;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.CompilationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Emitter;
import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.Label;
import cysaren.util.Set;
import cysaren.util.Vector;

/** A basic block is a block of operations that are all executed sequentially, one
 *  after another, terminated by a branch.
 */
public final class Block extends Node {
  /** Creates a label-free block. */
  public Block(Flowgraph flowgraph) {
    super(flowgraph);
  }

  /** Creates a block with a specified (human-readable) name. */
  public Block(Flowgraph flowgraph, String name) {
    this(flowgraph);
    this.name = name;
  }

  private String name;

  /** Return the name of this block. */
  public String getName() {
    // Unnamed blocks fall back to "L" plus their flowgraph index, so index 7 gives "L7".
    return name != null ? name : "L" + getIndex();
  }

  /*
   * Labels
   */

  private Label label;

  /** Get the branch target label for this block. */
  public final Label getLabel(Emitter emitter) throws CodeGenerationException {
    // The label is created on the first request and cached, so every later branch to this block
    // gets the same Label.
    if (label == null) {
      label = emitter.newLabel(getName());
    }
    return label;
  }

  /*
   * Operations
   */

  protected Op head, tail;

  /**
   * Only a detached SimpleOp can go at the front, since it needs a next link to the old head; on
   * an empty block it becomes both head and tail.
   */
  public void prepend(SimpleOp op) {
    CompilerObject.assert_(op.getBlock() == null);
    CompilerObject.assert_(op.getPrev() == null);
    CompilerObject.assert_(op.getNext() == null);
    if (head == null) {
      CompilerObject.assert_(tail == null);
      head = op;
      tail = op;
    } else {
      CompilerObject.assert_(tail != null);
      CompilerObject.assert_(head.getPrev() == null);
      op.setNext(head);
      head.setPrev(op);
      head = op;
    }
    op.setBlock(this);
  }

  /**
   * Any Op, including a branch, can be appended, but the current tail must be a SimpleOp so it can
   * point to the new op; once a branch is the tail, further appends fail the assertion.
   */
  public void append(Op op) {
    CompilerObject.assert_(op.getBlock() == null);
    CompilerObject.assert_(op.getPrev() == null);
    if (tail == null) {
      CompilerObject.assert_(head == null);
      head = op;
      tail = op;
    } else {
      CompilerObject.assert_(head != null);
      CompilerObject.assert_(tail.getNext() == null);
      CompilerObject.assert_(tail instanceof SimpleOp);
      SimpleOp oldTail = (SimpleOp) tail;
      op.setPrev(oldTail);
      oldTail.setNext(op);
      tail = op;
    }
    op.setBlock(this);
  }

  /** Appends an op moved here from another block. */
  public void appendMovedOperation(Op op) {
    // Unlike append, the op may still carry links from its old block, so its prev link is
    // overwritten on both paths and its next link is cleared below; changeBlock replaces setBlock
    // because the op already belongs to a block.
    if (tail == null) {
      CompilerObject.assert_(head == null);
      op.setPrev(null);
      head = op;
      tail = op;
    } else {
      CompilerObject.assert_(head != null);
      CompilerObject.assert_(tail.getNext() == null);
      CompilerObject.assert_(tail instanceof SimpleOp);

      SimpleOp oldTail = (SimpleOp) tail;
      op.setPrev(oldTail);
      oldTail.setNext(op);
      tail = op;
    }
    // Clearing next makes the moved op the end of the list; only SimpleOp offers setNext.
    if (op instanceof SimpleOp) {
      ((SimpleOp) op).setNext(null);
    }
    op.changeBlock(this);
  }

  /**
   * The block must already end in a branch; the op is linked in just ahead of it through the
   * branch's own insertBefore.
   */
  public void insertBeforeBranch(SimpleOp op) {
    CompilerObject.assert_(tail instanceof BranchOp);
    tail.insertBefore(op);
  }

  /** Deletes this block and any operations it contains. */
  public void delete() {
    // Repeated deletes are ignored. The loop ends only because each op's delete unlinks it from
    // this block and so advances head.
    if (wasDeleted()) return;

    while (head != null) {
      CompilerObject.assert_(head.getBlock() == this);
      head.delete();
    }
    
    super.delete();
  }

  /**
   * Splices the op's neighbours together and moves head or tail when the op sat at an end,
   * clearing the op's own links.
   */
  public void delete(Op op) {
    CompilerObject.assert_(op.getBlock() == this);

    SimpleOp prev = op.getPrev();
    Op next = op.getNext();
    if (prev == null) {
      CompilerObject.assert_(head == op);
      head = next;
    } else {
      CompilerObject.assert_(head != op);
      prev.setNext(next);
      op.setPrev(null);
    }
    if (next == null) {
      CompilerObject.assert_(tail == op);
      tail = prev;
    } else {
      CompilerObject.assert_(tail != op);
      next.setPrev(prev);
      ((SimpleOp) op).setNext(null);
    }

    // Removing an op can leave a lone Goto, which deleteIfEmpty may bypass.
    deleteIfEmpty();
  }

  /** Delete block if it has exactly one predecessor and its body is only a goto. */
  private void deleteIfEmpty() {
    // Applies only in SSA form, to a mergeable block with one predecessor whose sole op is a Goto.
    if ((head == tail) && (head instanceof Goto) &&
        (getPredCount() == 1) &&
        isMergable() && (getFlowgraph().inSingleAssignmentForm())) {
      Node succNode = ((Goto) tail).getSucc(0);
      if (!(succNode instanceof Block)) return;  // if successor is not a Block - return
      Block succ = (Block) succNode;
      Node pred = getPred(0);
      // Bypassing here would join a branching predecessor directly to a merge point, a critical
      // edge, so such blocks are kept.
      if (pred.getSuccCount() > 1 && succ.getPredCount() > 1) return;
      if (succ.getFirstOp() instanceof Phi) return;  // phis at head

      // delete self
      int predSuccIndex = pred.getSuccIndex(this);
      // The predecessor takes over this block's slot in succ's predecessor list at the same index,
      // and its own successor edge is redirected to succ with the matching index recorded. For
      // example, if this block was succ's predecessor 2 and pred's successor 1, pred becomes
      // succ's predecessor 2 and pred.succPredIndex[1] becomes 2.
      succ.setPred(succPredIndex[0], pred);
      pred.succPredIndex[predSuccIndex] = succPredIndex[0];
      pred.setSucc(predSuccIndex, succ);
      delete();
    }
  }

  /**
   * Cleared by preventMerging; deleteIfEmpty checks it, and assimilate asserts it on the block
   * being absorbed.
   */
  private boolean mergable = true;
  
  public void preventMerging() {
    mergable = false;
  }
  
  public boolean isMergable() {
    return mergable;
  }

  /**
   * Deleted blocks ignore the call. Phi sources are indexed by predecessor, so each leading phi
   * drops the source for the removed edge to stay aligned with the shortened predecessor list.
   */
  public void removePred(int predIndex) {
    if (wasDeleted()) return;
    super.removePred(predIndex);

    Op op = getFirstOp();
    while (op instanceof Phi) {
      ((Phi) op).removeSource(predIndex);
      op = op.getNext();
    }
  }

  /** Create a new enumeration for operations. */
  public Enumeration enumerateOps() {
    // The next op is fetched before the current one is returned, so a caller may delete the
    // returned op without breaking the walk.
    return new Enumeration() {
      Op op = head;
      public boolean hasMoreElements() { return op != null; }
      public Object nextElement() {
        if (op == null) throw new NoSuchElementException();
        Op current = op;
        op = op.getNext();
        return current;
      }
    };
  }

  public Op getFirstOp() {
    return head;
  }

  void setFirstOp(Op op) {
    head = op;
  }

  public Op getLastOp() {
    return tail;
  }

  public BranchOp getBranch() {
    // Null when the block is empty or not yet terminated by a branch.
    return tail != null && tail instanceof BranchOp ? (BranchOp) tail : null;
  }

  /*
   * Counting
   */

  /** Count the number of operations in this block. */
  public int countOps() {
    int count = 0;
    for (Op op = head; op != null; op = op.getNext()) {
      count++;
    }
    return count;
  }

  /*
   * Code emission
   */

  public void emit(Emitter emitter, Node prev) throws CompilationException {
    // Node-level emission runs first, then each op is emitted in list order.
    super.emit(emitter, prev);
    
    Enumeration e = enumerateOps();
    while (e.hasMoreElements()) {
      Op op = (Op) e.nextElement();
      op.emit(emitter);
    }
  }

  /*
   * Compiler stages
   */

  void computeInitialTypes(Vector deferred) throws CompilationException {
    super.computeInitialTypes(deferred);
    for (Op op = head; op != null; op = op.getNext()) {
      op.computeInitialTypes(deferred);
    }
  }

  void initializeValueLinks() {
    for (Op op = head; op != null; op = op.getNext()) {
      op.initializeValueLinks();
    }
  }

  void collectAssignableVariables(Set vars) {
    for (Op op = head; op != null; op = op.getNext()) {
      op.collectAssignableVariables(vars);
    }
  }

  /**
   * The phi gets one source slot per predecessor and goes at the very front, ahead of existing ops
   * and earlier phis.
   */
  void insertPhi(AssignableVariable var) {
    prepend(Phi.create(var, getPredCount()));
  }

  void renameVariables() throws VerificationException {
    /* Visit operations in forward order, pushing definitions as they are encountered. */
    for (Op op = head; op != null; ) {
      // next is read before renaming because renameSources may delete op; when it does, its
      // replacement, if any, is visited next, so the replacement's definitions are still pushed.
      Op next = op.getNext();
      op.renameSources();
      if (op.wasDeleted()) {
        // get replacement op for iterator
        Op replacement = op.getReplacement();
        if (replacement != null) {
          next = replacement;
        }
      } else {
        op.pushSSADefs();
      }
      op = next;
    }

    // Runs while this block's definitions are still pushed, so whatever the base class visits sees
    // them.
    super.renameVariables();

    /* Visit operations in reverse order, popping definitions as they are encountered. */
    for (Op op = tail; op != null; ) {
      // A replaced op is followed into its replacement so that the definitions pushed for the
      // replacement are popped, mirroring the forward walk.
      Op next = op.getPrev();
      op.popSSADefs();
      Op replacement = op.getReplacement();
      op = replacement == null ? next : replacement;
    }
  }

  /** Sets the phi sources for predecessor whichPred. */
  void setPhiSources(Node pred, int whichPred) {
    // Only the leading phis are filled, each with its source for predecessor whichPred; the walk
    // stops at the first non-phi.
    CompilerObject.assert_(getPred(whichPred) == pred);
    for (Op op = head; op != null && op instanceof Phi; ) {
      Op next = op.getNext();
      ((Phi) op).setSource(whichPred);
      op = next;
    }
  }

  /*
   * Location allocation
   */

  protected void initializeLocations(StorageAllocator allocator) {
    // Weights must already be computed; computeWeight treats -1 as not yet computed, so any
    // negative value stops allocation with an Error.
    if (weight < 0) {
      throw new Error(this + ": weight = " + weight);
    }

    for (Op op = head; op != null; op = op.getNext()) {
      op.initializeLocations(allocator);
    }
  }

  /*
   * CFG optimization
   */

  /** Eliminates branch from self to succ - subsumes succ into self. */
  void assimilate(Block succ) {
    // succ must be a live, mergeable, branch-terminated block reached only from this block, and
    // this block must itself end in a branch.
    CompilerObject.assert_(succ != null);
    CompilerObject.assert_(succ != this);
    CompilerObject.assert_(succ.getPredCount() == 1);
    CompilerObject.assert_(!succ.wasDeleted());
    CompilerObject.assert_(succ.isMergable());
    CompilerObject.assert_(succ.getBranch() != null);
    CompilerObject.assert_(tail instanceof BranchOp);

    // A Nop takes the place of the removed branch, giving a fixed op to splice succ's list after;
    // it is deleted once linking is done.
    Nop nop = new Nop();
    tail.insertBefore(nop);
    tail.delete();

    /* Replace successor Phi defs with ordinary definitions. */
    Op op = succ.getFirstOp();
    while (op instanceof Phi) {
      // succ is marked unmergeable while each phi goes, so if removing a phi reaches delete(Op),
      // deleteIfEmpty cannot delete succ in the middle of the merge.
      succ.mergable = false;
      Op next = op.getNext();
      Phi phi = (Phi) op;
      CompilerObject.assert_(phi.getSourceCount() == 1);
      // With a single predecessor each phi is a plain copy, so uses of its result are rewired to
      // its only source before it is deleted.
      phi.getResult(0).replaceUses(phi.getSource(0));
      phi.delete();
      op = next;
      succ.mergable = true;
    }
    // Taken after the phis go, since replacing their uses can turn succ's branch into a goto.
    tail = succ.getBranch();
    CompilerObject.assert_(tail != null);

    /* Link self and successor ops together after nop. */
    Op succFirst = succ.getFirstOp();
    // Every moved op is re-homed before the lists are joined; succ's head and tail are then
    // cleared so that its later deletion does not delete the moved ops.
    for (op = succFirst; op != null; op = op.getNext()) {
      op.changeBlock(this);
    }
    succFirst.setPrev(nop);
    nop.setNext(succFirst);
    succ.head = null;
    succ.tail = null;
    // This block now ends in succ's branch, so it also takes succ's record of its index in each
    // successor's predecessor list.
    succPredIndex = succ.succPredIndex;
    CompilerObject.assert_(succPredIndex.length == getSuccCount());

    /* For each successor, replace predecessor succ with self. */
    for (int i = 0, n = getSuccCount(); i < n; i++) {
      // Each successor's entry for succ is pointed at this block at the same index, keeping phi
      // sources aligned.
      getSucc(i).setPred(succPredIndex[i], this);
    }

    // succ is now empty and is deleted as a node; deleting the Nop then joins the old ops directly
    // to succ's.
    succ.delete();
    nop.delete();
  }

  /*
   * Weighting
   */

  public Enumeration enumerateSuccs() {
    // Successors live on the branch op, so asking an unterminated block for them is an internal
    // error.
    if (getBranch() == null) {
      throw new InternalCompilerError("block " + this + " has no branch");
    }
    return getBranch().enumerateSuccs();
  }

  public int getSuccCount() {
    if (getBranch() == null) {
      throw new InternalCompilerError("block " + this + " has no branch");
    }
    return getBranch().getSuccCount();
  }

  public Node getSucc(int n) {
    if (getBranch() == null) {
      throw new InternalCompilerError("block " + this + " has no branch");
    }
    return getBranch().getSucc(n);
  }

  public void setSucc(int n, Node node) {
    if (getBranch() == null) {
      throw new InternalCompilerError("block " + this + " has no branch");
    }
    getBranch().setSucc(n, node);
  }

  int computeWeight(int predWeight, int whichPred) {
    if (predWeight < 0) {
      throw new InternalCompilerError(this +
        ": negative predWeight value " + predWeight +
        " from predecessor " + whichPred +
        ": " + getPred(whichPred));
    }

    // constant weight on back edges
    if (dominates(getPred(whichPred))) return predWeight;

    // count back edges
    int loopFactor = 1;
    // Each predecessor this block dominates is a back edge and multiplies loopFactor by 3, so two
    // back edges give 9. An arrival along a back edge has already returned predWeight above, which
    // stops the recursion around the loop.
    for (int i = 0; i < getPredCount(); i++) {
      if (dominates(getPred(i))) loopFactor *= 3;
    }
    // For example, 20 back edges give 3^20, which wraps negative in an int and is clamped here.
    if (loopFactor <= 0) {
      // loopFactor can overflow if there are too many back edges
      loopFactor = Integer.MAX_VALUE;
    }

    // compute base weight of self
    if (weight == -1) {
      // The weight is computed only on the first visit, while it is still -1; later arrivals from
      // other predecessors reuse it.
      int n = getSuccCount();
      int baseWeight = getBranch().getBaseWeight(predWeight);
      if (baseWeight != 0) {
        // The base weight is scaled by the loop factor, reduced by one for each extra successor,
        // and floored at half the incoming weight but at least 1. With baseWeight 10, loopFactor 3
        // and two successors this gives 30 - 1 = 29; with predWeight 100, the floor of 50 wins.
        int loopWeight = baseWeight * loopFactor;
        if (loopWeight < 0) {
          // result can overflow if baseWeight is large
          loopWeight = Integer.MAX_VALUE;
        }
        int succWeight = loopWeight - (n - 1);
        int minWeight = predWeight / 2;
        if (minWeight < 1) minWeight = 1;
        if (succWeight < minWeight) succWeight = minWeight;

        // compute weight of successors and keep the largest in self
        for (int i = 0; i < n; i++) {
          // Each successor is weighed using succPredIndex[i], this block's index among that
          // successor's predecessors, and the largest result becomes this block's weight.
          int w = getSucc(i).computeWeight(succWeight, succPredIndex[i]);
          if (weight < w) weight = w;
        }
      } else {
        // A zero base weight makes the block weigh 0, and its successors are not visited from
        // here.
        weight = baseWeight;
      }
    }
    if (weight < 0) {
      throw new InternalCompilerError(this + ": negative weight value " + weight);
    }

    // The stored weight keeps the loop factor, but the caller gets it divided back out, so a
    // stored 90 with loopFactor 9 returns 10.
    return weight / loopFactor;
  }

  /*
   * Writing
   */

  public void printTo(PrintWriter stream) {
    super.printTo(stream);

    Enumeration e = enumerateOps();
    while (e.hasMoreElements()) {
      Op op = (Op) e.nextElement();
      stream.print("  ");
      op.printTo(stream);
      stream.println();
    }

    // Unterminated blocks are still printed, followed by a marker line.
    if (tail == null || !(tail instanceof BranchOp)) {
      stream.println("  // unterminated block");
    }
  }

  /*
   * Verification
   */

  public void checkConsistency() throws InconsistentFlowgraph {
    super.checkConsistency();

    for (Op op = getFirstOp(); op != null; op = op.getNext()) {
      // Each op must point back to this block and pass its own checks.
      if (op.getNode() != this) {
        throw new InconsistentFlowgraph(op + ": incorrect node link, expected " +
          this + ", is " + op.getNode());
      }
      op.checkConsistency();
    }

    // An empty block fails here as well, since a null tail is not a BranchOp.
    if (!(tail instanceof BranchOp)) {
      throw new InconsistentFlowgraph(this + ": tail operation (" + tail + ") is not a branch");
    }
  }
}
