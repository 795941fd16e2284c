package cysaren.metajava;

/**
 * The Code attribute of a method: its bytecode, the sizes of its frame
 * and its exception handlers.
 *
 * @see Method
 */
public class Code
{
  private final byte[] bytecode;
  private final int maxStack;
  private final int maxLocals;
  /** four ints a handler: start pc, end pc (exclusive), handler pc, catch type pool index (0 = any) */
  private final int[] handlers;

  public Code(byte[] bytecode, int maxStack, int maxLocals, int[] handlers)
  {
    this.bytecode = bytecode;
    this.maxStack = maxStack;
    this.maxLocals = maxLocals;
    this.handlers = handlers;
  }

  public byte[] getBytecode()
  {
    return bytecode;
  }

  public int getCodeLength()
  {
    return bytecode.length;
  }

  public int getMaxLocals()
  {
    return maxLocals;
  }

  public int getMaxStack()
  {
    return maxStack;
  }

  public int getHandlerCount()
  {
    return handlers.length / 4;
  }

  public int getHandlerStart(int n)
  {
    return handlers[4 * n];
  }

  public int getHandlerEnd(int n)
  {
    return handlers[4 * n + 1];
  }

  public int getHandlerPC(int n)
  {
    return handlers[4 * n + 2];
  }

  public int getHandlerCatchType(int n)
  {
    return handlers[4 * n + 3];
  }
}
