package cysaren.machinecode;

import cysaren.compiler.Location;

/**
 * A machine register: its name, its number in the instruction encoding and its size in words.
 */
public class Register extends Location {
  private String name;
  private int number;
  private int size;
  private boolean allocated;

  public Register(String name, int number, int size) {
    this.name = name;
    this.number = number;
    this.size = size;
  }

  public int getNumber() {
    return number;
  }

  public void setAllocated(boolean allocated) {
    this.allocated = allocated;
  }

  public boolean isAllocated() {
    return allocated;
  }

  public String toString() {
    return name;
  }
}
