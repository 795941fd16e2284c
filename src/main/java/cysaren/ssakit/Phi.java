package cysaren.ssakit;

import java.io.PrintWriter;

import cysaren.compiler.CompilationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Emitter;
import cysaren.compiler.PotentialType;
import cysaren.compiler.Type;

/** A phi at the head of a block: one source for each predecessor of the block. A source is null
 *  where the variable is not defined on that edge.
 */
public class Phi extends SimpleOp {
  /** Creates a phi defining var with one source for each of predCount predecessors. */
  static Phi create(AssignableVariable var, int predCount) {
    return new Phi(var, predCount);
  }

  private Phi(AssignableVariable var, int predCount) {
    this.var = var;
    result = var;
    sources = new Value[predCount];
  }

  private AssignableVariable var;
  private Variable result;
  private Value[] sources;

  public int getResultCount() {
    return 1;
  }

  public Variable getResult(int n) {
    CompilerObject.assert_(n == 0);
    return result;
  }

  protected void setResult(int n, Variable var) {
    CompilerObject.assert_(n == 0);
    result = var;
  }

  public int getSourceCount() {
    return sources.length;
  }

  public Value getSource(int n) {
    return sources[n];
  }

  protected void setSource(int n, Value value) {
    sources[n] = value;
  }

  /** Sets the source for predecessor whichPred to the current definition of the variable. */
  void setSource(int whichPred) {
    changeSource(whichPred, var.getCurrentDefinition());
  }

  void removeSource(int predIndex) {
    if (sources[predIndex] != null) {
      sources[predIndex].removeReader(this);
    }
    Value[] s = new Value[sources.length - 1];
    System.arraycopy(sources, 0, s, 0, predIndex);
    System.arraycopy(sources, predIndex + 1, s, predIndex, s.length - predIndex);
    sources = s;
  }

  /** The common type of the sources; deferred while a source is not typed yet. */
  protected PotentialType computeType() {
    Type type = null;
    for (int i = 0; i < sources.length; i++) {
      if (sources[i] == null) continue;
      PotentialType t = sources[i].getPotentialType();
      if (!(t instanceof Type)) return new PhiType();
      type = type == null ? (Type) t : type.union((Type) t);
    }
    return type;
  }

  // Nesting of resolve calls, and the number of the outermost one.
  private static int depth, pass;

  /**
   * Phis can wait on each other around loops. A phi met again during one outermost resolve adds
   * nothing new: what it has found so far reaches the outermost result through its caller. So
   * only the outermost result is complete and kept.
   */
  private class PhiType extends DeferredType {
    private Type type, partial;
    private int visited;

    public Type resolve() throws CompilationException {
      if (type != null) return type;
      if (depth == 0) pass++;
      if (visited == pass) return partial;
      visited = pass;
      partial = null;
      depth++;
      try {
        for (int i = 0; i < sources.length; i++) {
          if (sources[i] == null) continue;
          PotentialType t = sources[i].getPotentialType();
          Type s = t instanceof DeferredType ? ((DeferredType) t).resolve() : (Type) t;
          if (s != null) partial = partial == null ? s : partial.union(s);
        }
      } finally {
        depth--;
      }
      if (depth == 0) type = partial;
      return partial;
    }
  }

  public void checkConsistency() throws InconsistentFlowgraph {
    super.checkConsistency();
    if (sources.length != getBlock().getPredCount()) {
      throw new InconsistentFlowgraph(this + ": " + sources.length + " sources for " +
        getBlock().getPredCount() + " predecessors");
    }
  }

  /** Phis are gone by emission: SSADeconstruction turns them into copies. */
  public void emit(Emitter emitter) {
    throw new InvalidFlowgraph("phi at emission: " + this);
  }

  public String getName() {
    return "phi";
  }

  public void printExpression(PrintWriter stream) {
    stream.print("phi(");
    for (int i = 0; i < sources.length; i++) {
      if (i > 0) stream.print(", ");
      stream.print(sources[i] == null ? "undefined" : sources[i].toString());
    }
    stream.print(")");
  }
}
