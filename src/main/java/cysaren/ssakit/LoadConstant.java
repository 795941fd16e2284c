package cysaren.ssakit;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Emitter;
import cysaren.compiler.Location;
import cysaren.compiler.TargetMachine;

/** An op that loads a constant into dest.
 */
public abstract class LoadConstant extends SimpleOp {
  protected Variable dest;

  protected LoadConstant(Variable dest) {
    this.dest = dest;
  }

  public int getResultCount() {
    return 1;
  }

  public Variable getResult(int n) {
    CompilerObject.assert_(n == 0);
    return dest;
  }

  protected void setResult(int n, Variable var) {
    CompilerObject.assert_(n == 0);
    dest = var;
  }

  /** Emits the load of the constant into location. */
  public abstract void emitLoad(Emitter emitter, Location location) throws CodeGenerationException;

  /** Return the constant as an immediate operand of machine, or null if it can't be one. */
  public abstract Location getImmediateLocation(TargetMachine machine);

  public void emit(Emitter emitter) throws CodeGenerationException {
    emitLoad(emitter, dest.getLocation());
  }
}
