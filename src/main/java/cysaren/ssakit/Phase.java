package cysaren.ssakit;

import cysaren.compiler.CompilationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.InternalCompilerError;

/** A pass over a flowgraph that visits its nodes and ops.
 */
public abstract class Phase extends CompilerObject {
  protected Flowgraph flowgraph;

  protected Phase(Flowgraph flowgraph) {
    this.flowgraph = flowgraph;
  }

  public void run() throws CompilationException {
    throw new InternalCompilerError("not written yet");
  }

  /** Visits every node of flowgraph and every op in it. */
  protected void traverseNodes(Flowgraph flowgraph) throws CompilationException {
    throw new InternalCompilerError("not written yet");
  }
}
