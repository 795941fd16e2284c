package cysaren.machinecode;

import cysaren.compiler.Location;

/**
 * A memory location at a constant offset from a base register; size is in words.
 */
public class RegisterOffset extends Location {
  private int offset;
  private Register base;
  private int size;

  public RegisterOffset(int offset, Register base, int size) {
    this.offset = offset;
    this.base = base;
    this.size = size;
  }

  public int getOffset() {
    return offset;
  }

  public Register getBase() {
    return base;
  }

  public int getSize() {
    return size;
  }

  public String toString() {
    return "[" + base + (offset < 0 ? "" : "+") + offset + "]";
  }
}
