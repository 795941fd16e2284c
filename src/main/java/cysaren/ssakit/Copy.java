/*
 * Moves one value into a variable. The result takes the source's potential type, the allocator is
 * offered dest and source to share one location, and a copy is emitted only when they still sit in
 * different locations after allocation.
 */
package cysaren.ssakit;

import java.io.PrintWriter;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.PotentialType;

/** Copies source into dest.
 */
public class Copy extends UnaryOp {
  public Copy(Variable dest, Value source) {
    super(dest, source);
  }

  protected PotentialType computeType() {
    return source.getPotentialType();
  }

  public void maybeCoalesceVariables(CoalescingAllocator allocator) {
    // Both casts require dest and source to be SSA variables; any other kind of source value
    // throws ClassCastException here.
    allocator.maybeCoalesceVariables((SSAVariable) dest, (SSAVariable) source);
  }

  public void emit(Emitter emitter) throws CodeGenerationException {
    // Nothing to move once both share a location.
    if (dest.getLocation() != source.getLocation()) {
      emitter.copy(dest.getLocation(), source.getLocation());
    }
  }

  public void printExpression(PrintWriter stream) {
    stream.print(source);
  }
}
