package cysaren.machinecode;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Label;
import cysaren.util.IntVector;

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
   * The code indexes of the forward references.
   */
  private final IntVector references = new IntVector();

  CodeLabel(CodeStream codeStream, String name, boolean isCodeRef) {
    this.codeStream = codeStream;
    this.name = name;
    this.isCodeRef = isCodeRef;
  }

  /**
   * Records a forward reference at the current index and returns the token to emit there.
   */
  public int genForwardRefToken() {
    references.add(codeStream.getIndex());
    referenceCount++;
    return 0;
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

    for (int i = 0; i < references.size(); i++) {
      codeStream.updateForwardRef(this, references.get(i), offset);
    }
  }

  public String toString() {
    return name;
  }
}
