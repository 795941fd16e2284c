package cysaren.ssakit;

import cysaren.compiler.CompilationException;
import cysaren.compiler.PotentialType;
import cysaren.compiler.Type;

/** A type that can be computed only once other types are known.
 */
public abstract class DeferredType implements PotentialType {
  /** Return the type this stands for. */
  public abstract Type resolve() throws CompilationException;
}
