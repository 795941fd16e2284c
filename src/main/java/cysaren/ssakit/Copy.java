package cysaren.ssakit;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Emitter;
import cysaren.compiler.InternalCompilerError;

/** Copies source into dest.
 */
public class Copy extends UnaryOp {
  public Copy(Variable dest, Value source) {
    super(dest, source);
  }

  public void emit(Emitter emitter) throws CodeGenerationException {
    throw new InternalCompilerError("not written yet");
  }
}
