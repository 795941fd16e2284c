package cysaren.machinecode.intel86;

import cysaren.machinecode.Register;

/**
 * Register objects of the Intel x86 target. Register numbers are the 3-bit encodings of the
 * ModR/M byte; FP0 to FP5 are the x87 stack registers ST(0) to ST(5).
 */
public interface x86Constants {
    public final static Register EAX = new Register("EAX", 0, 1);
    public final static Register ECX = new Register("ECX", 1, 1);
    public final static Register EDX = new Register("EDX", 2, 1);
    public final static Register EBX = new Register("EBX", 3, 1);
    public final static Register EBP = new Register("EBP", 5, 1);
    public final static Register ESI = new Register("ESI", 6, 1);
    public final static Register EDI = new Register("EDI", 7, 1);

    public final static Register FP0 = new Register("FP0", 0, 2);
    public final static Register FP1 = new Register("FP1", 1, 2);
    public final static Register FP2 = new Register("FP2", 2, 2);
    public final static Register FP3 = new Register("FP3", 3, 2);
    public final static Register FP4 = new Register("FP4", 4, 2);
    public final static Register FP5 = new Register("FP5", 5, 2);
}
