package cysaren.machinecode;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.InternalCompilerError;

/**
 * An emitter that writes machine code into a CodeStream.
 */
public abstract class CodeStreamEmitter extends CompilerObject {
  /**
   * Completes the code stream; call it before reading the stream's bytes.
   */
  public void finalizeCS() throws CodeGenerationException {
    throw new InternalCompilerError("not written yet");
  }

  public CodeStream getCodeStream() {
    throw new InternalCompilerError("not written yet");
  }
}
