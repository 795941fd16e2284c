package cysaren.machinecode.intel86;

import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.Location;

/**
 * An x87 operation that is emitted inline in place of a call: the instruction bytes, applied to
 * the arguments and leaving the result in the destination.
 */
public class FPOperation {
    private int[] code;

    public FPOperation(int[] code) {
        this.code = code;
    }

    public void emit(Arch86CodeStream cs, Location[] arguments, Location dest) {
        throw new InternalCompilerError("not written yet");
    }
}
