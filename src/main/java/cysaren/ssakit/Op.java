package cysaren.ssakit;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

import cysaren.compiler.CompilationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Emitter;
import cysaren.compiler.PotentialType;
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
  private boolean deleted;
  private Op replacement;

  public Block getBlock() {
    return block;
  }

  /** Puts this op in block; from then on it is a reader of its sources and a writer of its results. */
  void setBlock(Block block) {
    this.block = block;
    initializeValueLinks();
  }

  /** Moves this op into block, which takes it over from its old block. */
  void changeBlock(Block block) {
    this.block = block;
  }

  public Node getNode() {
    return block;
  }

  public Flowgraph getFlowgraph() {
    return block.getFlowgraph();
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
    CompilerObject.assert_(op.getBlock() == null);
    op.setPrev(prev);
    op.setNext(this);
    if (prev == null) {
      block.setFirstOp(op);
    } else {
      prev.setNext(op);
    }
    prev = op;
    op.setBlock(block);
  }

  /** Removes this op from its block. */
  public void delete() {
    for (int i = 0, n = getSourceCount(); i < n; i++) {
      if (getSource(i) != null) {
        getSource(i).removeReader(this);
      }
    }
    for (int i = 0, n = getResultCount(); i < n; i++) {
      getResult(i).removeWriter(this);
    }
    deleted = true;
    block.delete(this);
  }

  public boolean wasDeleted() {
    return deleted;
  }

  /** Puts op in the place of this op, which is deleted. */
  public void replace(Op op) {
    if (this instanceof SimpleOp) {
      insertBefore((SimpleOp) op);
      delete();
    } else {
      ((BranchOp) this).replaceBranch((BranchOp) op);
    }
    replacement = op;
  }

  /** Return the op that replaced this one, or null. */
  public Op getReplacement() {
    return replacement;
  }

  public boolean dominates(Op op) {
    if (block != op.block) {
      return block.dominates(op.block);
    }
    for (Op o = this; o != null; o = o.getNext()) {
      if (o == op) return true;
    }
    return false;
  }

  /** An op without side effects may be deleted once nothing reads its results. */
  public boolean isSideEffectFree() {
    return false;
  }

  /** A pure op computes the same results whenever its sources are the same. */
  public boolean isPure() {
    return false;
  }

  /*
   * Sources and results
   */

  public int getSourceCount() {
    return 0;
  }

  public Value getSource(int n) {
    throw new InvalidFlowgraph("bad source index " + n);
  }

  /** Stores a source; ops may instead simplify themselves, even replacing themselves. */
  protected void setSource(int n, Value value) {
    throw new InvalidFlowgraph("bad source index " + n);
  }

  public int getResultCount() {
    return 0;
  }

  public Variable getResult(int n) {
    throw new InvalidFlowgraph("bad result index " + n);
  }

  protected void setResult(int n, Variable var) {
    throw new InvalidFlowgraph("bad result index " + n);
  }

  public final void replaceResult(int n, Variable var) {
    Variable old = getResult(n);
    if (old != null) {
      old.removeWriter(this);
    }
    setResult(n, var);
    var.addWriter(this);
  }

  /** Makes source n read value, keeping the reader links. */
  public final void changeSource(int n, Value value) {
    Value old = getSource(n);
    setSource(n, value);
    // An op that replaced itself has already dropped its links.
    if (!deleted) {
      if (old != null) old.removeReader(this);
      if (value != null) value.addReader(this);
    }
  }

  /** Makes every source that is value read replacement instead. */
  public void replaceSource(Value value, Value replacement) {
    for (int i = 0; i < getSourceCount() && !deleted; i++) {
      if (getSource(i) == value) {
        changeSource(i, replacement);
      }
    }
  }

  /*
   * Code emission
   */

  public abstract void emit(Emitter emitter) throws CompilationException;

  /*
   * Compiler stages
   */

  /** Return the type of the result, or null for an op without results. */
  protected PotentialType computeType() throws CompilationException {
    return null;
  }

  protected void computeInitialTypes(Vector deferred) throws CompilationException {
    if (getResultCount() > 0) {
      Variable result = getResult(0);
      result.type = computeType();
      if (result.type instanceof DeferredType) {
        deferred.add(result);
      }
    }
  }

  /** Checks the types of the sources; throws if they are not what this op requires. */
  public void verify() throws VerificationException {}

  void initializeValueLinks() {
    for (int i = 0, n = getSourceCount(); i < n; i++) {
      if (getSource(i) != null) {
        getSource(i).addReader(this);
      }
    }
    for (int i = 0, n = getResultCount(); i < n; i++) {
      getResult(i).addWriter(this);
    }
  }

  void collectAssignableVariables(Set vars) {
    for (int i = 0, n = getResultCount(); i < n; i++) {
      if (getResult(i) instanceof AssignableVariable) {
        vars.add(getResult(i));
      }
    }
  }

  /*
   * SSA translation
   */

  void renameSources() throws VerificationException {
    for (int i = 0; i < getSourceCount() && !deleted; i++) {
      Value source = getSource(i);
      if (source instanceof AssignableVariable) {
        Value def = ((AssignableVariable) source).getCurrentDefinition();
        if (def == null) {
          throw new VerificationException(this, source + " is read before it is written");
        }
        changeSource(i, def);
      }
    }
  }

  void pushSSADefs() {
    for (int i = 0, n = getResultCount(); i < n; i++) {
      getResult(i).pushSSADefIn(this, i);
    }
  }

  void popSSADefs() {
    for (int i = 0, n = getResultCount(); i < n; i++) {
      getResult(i).popSSADef();
    }
  }

  /*
   * Location allocation
   */

  protected void initializeLocations(StorageAllocator allocator) {
    for (int i = 0, n = getResultCount(); i < n; i++) {
      if (getResult(i) instanceof SSAVariable) {
        ((SSAVariable) getResult(i)).initializeLocation(allocator);
      }
    }
  }

  /** Offers the variables of this op to be given one location. */
  public void maybeCoalesceVariables(CoalescingAllocator allocator) {}

  /** Inserts the handle dereferences this op needs. */
  public void insertHandleDereferencing(Hashtable moveTable, boolean storeCheck) {}

  /*
   * Common subexpressions
   */

  /** Called only for ops of the same class with the same sources. */
  protected boolean structurallyEqual(Op op) {
    return true;
  }

  /*
   * Writing
   */

  public String getName() {
    String name = getClass().getName();
    return name.substring(name.lastIndexOf('.') + 1);
  }

  /** Prints what the op computes, without its results. */
  public void printExpression(PrintWriter stream) {
    stream.print(getName());
    for (int i = 0, n = getSourceCount(); i < n; i++) {
      stream.print(i == 0 ? " " : ", ");
      stream.print(getSource(i));
    }
  }

  public void printTo(PrintWriter stream) {
    for (int i = 0, n = getResultCount(); i < n; i++) {
      if (i > 0) stream.print(", ");
      Variable result = getResult(i);
      if (block != null && getFlowgraph().printTypes && result.getPotentialType() != null) {
        stream.print(result.getPotentialType() + " ");
      }
      stream.print(result);
    }
    if (getResultCount() > 0) stream.print(" := ");
    printExpression(stream);
  }

  public String toString() {
    StringWriter string = new StringWriter();
    PrintWriter stream = new PrintWriter(string);
    printTo(stream);
    stream.flush();
    return string.toString();
  }

  /*
   * Verification
   */

  public void checkConsistency() throws InconsistentFlowgraph {
    if (deleted) {
      throw new InconsistentFlowgraph(this + ": deleted op still in its block");
    }
    if (prev != null && prev.getNext() != this) {
      throw new InconsistentFlowgraph(this + ": previous op does not lead here");
    }
    boolean ssa = getFlowgraph().inSingleAssignmentForm();
    for (int i = 0, n = getSourceCount(); i < n; i++) {
      Value source = getSource(i);
      if (source == null) continue;
      if (ssa && source instanceof AssignableVariable) {
        throw new InconsistentFlowgraph(this + ": reads assignable " + source + " in SSA form");
      }
      int links = 0, uses = 0;
      for (int j = 0; j < source.getReaderCount(); j++) {
        if (source.getReader(j) == this) links++;
      }
      for (int j = 0; j < n; j++) {
        if (getSource(j) == source) uses++;
      }
      if (links != uses) {
        throw new InconsistentFlowgraph(this + ": " + links + " reader links from " + source +
          ", " + uses + " uses");
      }
    }
    for (int i = 0, n = getResultCount(); i < n; i++) {
      Variable result = getResult(i);
      if (!result.writers.contains(this)) {
        throw new InconsistentFlowgraph(this + ": no writer link from " + result);
      }
      if (ssa && (result instanceof AssignableVariable || result.writers.size() != 1)) {
        throw new InconsistentFlowgraph(this + ": " + result + " is not single assignment");
      }
    }
  }
}
