package cysaren.machinecode;

import cysaren.compiler.CodeGenerationException;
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

  /**
   * The offset of the label, or -1 until it is affixed.
   */
  private int offset = -1;

  /**
   * The code index of the latest forward reference, or -1. Each forward reference holds the
   * index of the one before as its token, so they form a chain that ends in -1.
   */
  private int lastReference = -1;

  CodeLabel(CodeStream codeStream, String name, boolean isCodeRef) {
    this.codeStream = codeStream;
    this.name = name;
    this.isCodeRef = isCodeRef;
  }

  /**
   * Records a forward reference at the current index and returns the token to emit there.
   */
  public int genForwardRefToken() {
    int token = lastReference;
    lastReference = codeStream.getIndex();
    referenceCount++;
    return token;
  }

  public int getCurrentOffset() {
    return offset;
  }

  public boolean isLabelAssigned() {
    return offset >= 0;
  }

  /**
   * True for a label in the code, false for one in the constant table.
   */
  public boolean isCodeRef() {
    return isCodeRef;
  }

  void affixHere(int offset) throws CodeGenerationException {
    this.offset = offset;

    for (int position = lastReference; position != -1; ) {
      position = codeStream.updateForwardRef(this, position, offset);
    }
  }

  public String toString() {
    return name;
  }
}
