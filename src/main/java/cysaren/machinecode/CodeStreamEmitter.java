package cysaren.machinecode;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.CompilerObject;

/**
 * An emitter that writes machine code into a CodeStream.
 */
public abstract class CodeStreamEmitter extends CompilerObject {
  /**
   * The stream written to; the subclass's constructor sets it.
   */
  protected CodeStream codeStream;

  /**
   * Completes the code stream; call it before reading the stream's bytes.
   */
  public void finalizeCS() throws CodeGenerationException {
    codeStream.close();
  }

  public CodeStream getCodeStream() {
    return codeStream;
  }
}
