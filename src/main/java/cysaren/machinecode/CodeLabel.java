package cysaren.machinecode;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.Label;

/**
 * A position in a CodeStream. Until it is affixed, references to it are emitted as forward
 * reference tokens and patched when it is.
 */
public class CodeLabel extends Label {
  private CodeStream codeStream;
  private String name;
  private boolean isCodeRef;

  /**
   * The number of references emitted to this label.
   */
  int referenceCount;

  CodeLabel(CodeStream codeStream, String name, boolean isCodeRef) {
    this.codeStream = codeStream;
    this.name = name;
    this.isCodeRef = isCodeRef;
  }

  int genForwardRefToken() {
    throw new InternalCompilerError("not written yet");
  }

  int getCurrentOffset() {
    throw new InternalCompilerError("not written yet");
  }

  boolean isLabelAssigned() {
    throw new InternalCompilerError("not written yet");
  }

  void affixHere(int offset) throws CodeGenerationException {
    throw new InternalCompilerError("not written yet");
  }
}
