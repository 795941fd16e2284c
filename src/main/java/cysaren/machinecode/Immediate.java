package cysaren.machinecode;

import cysaren.compiler.Location;

/**
 * A constant operand encoded in the instruction itself.
 */
public class Immediate extends Location {
  private int value;

  public Immediate(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public String toString() {
    return Integer.toString(value);
  }
}
