package cysaren.machinecode;

/**
 * A register that always reads as the same value; writes to it are discarded.
 */
public class ConstantRegister extends Register {
  public ConstantRegister(String name, int number, int size) {
    super(name, number, size);
  }
}
