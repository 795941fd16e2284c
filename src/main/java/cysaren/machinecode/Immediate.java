package cysaren.machinecode;

import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.Location;

/**
 * A constant operand encoded in the instruction itself.
 */
public class Immediate extends Location {
  public int getValue() {
    throw new InternalCompilerError("not written yet");
  }
}
