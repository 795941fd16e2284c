package cysaren.metajava;

import cysaren.compiler.InternalCompilerError;

/**
 * The Code attribute of a method: its bytecode and the sizes of its frame.
 *
 * @see Method
 */
public abstract class Code
{
  /**
   * Get the length of the bytecode in bytes.
   *
   * @return the bytecode length
   */
  public int getCodeLength()
  {
    throw new InternalCompilerError("not written yet");
  }

  /**
   * Get the number of local variable slots, parameters included.
   *
   * @return the number of locals
   */
  public int getMaxLocals()
  {
    throw new InternalCompilerError("not written yet");
  }

  /**
   * Get the maximum depth of the operand stack.
   *
   * @return the maximum stack depth
   */
  public int getMaxStack()
  {
    throw new InternalCompilerError("not written yet");
  }
}
