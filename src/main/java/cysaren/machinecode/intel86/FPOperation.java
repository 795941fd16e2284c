package cysaren.machinecode.intel86;

import cysaren.compiler.Location;
import cysaren.machinecode.Register;
import cysaren.machinecode.RegisterOffset;

/**
 * An x87 operation that is emitted inline in place of a call: the instruction bytes, applied to
 * the arguments and leaving the result in the destination.
 */
public class FPOperation {
    private int[] code;

    public FPOperation(int[] code) {
        this.code = code;
    }

    /**
     * Pushes the arguments, runs the code, which leaves the result alone on top of them, and pops
     * the result into dest.
     */
    public void emit(Arch86CodeStream cs, Location[] arguments, Location dest) {
        for (int i = 0; i < arguments.length; i++) {
            cs.fld(size(arguments[i]), below(arguments[i], i));
        }
        for (int i = 0; i < code.length; i++) {
            cs.appendByte(code[i]);
        }
        cs.fst(size(dest), below(dest, 1), true);
    }

    // An FP register is as many places deeper as values are pushed on it.
    private static Location below(Location location, int pushed) {
        if (location instanceof Register) {
            return x86Constants.FP[((Register) location).getNumber() + pushed];
        }
        return location;
    }

    private static int size(Location location) {
        return location instanceof RegisterOffset ? 4 * ((RegisterOffset) location).getSize() : 8;
    }
}
