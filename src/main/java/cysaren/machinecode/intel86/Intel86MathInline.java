/*
 * Maps fully qualified java.lang.Math method names to FPOperation objects built from fixed byte
 * sequences, so a call can be emitted as inline code. The static block fills the shared table
 * once, and addOp adds or replaces entries later.
 */
package cysaren.machinecode.intel86;

import java.util.Hashtable;

import cysaren.compiler.Location;

public class Intel86MathInline {
    private static Hashtable operations = new Hashtable();

    static {
        int[] sin = {0xd9, 0xfe };
        int[] cos = {0xd9, 0xff };
        int[] sqrt = {0xd9, 0xfa };

        addOp("java.lang.Math.sin", new FPOperation(sin));
        addOp("java.lang.Math.cos", new FPOperation(cos));
        addOp("java.lang.Math.sqrt", new FPOperation(sqrt));
    }

    public static void addOp(String name, FPOperation operation) {
        operations.put(name, operation);
    }

    /**
     * Returns true only when the name has a registered operation, after that operation has emitted
     * its code into cs. For any other name it emits nothing.
     */
    public static boolean inlineOp(String name, Arch86CodeStream cs,
                                   Location[] arguments, Location dest) {
        FPOperation op = (FPOperation) operations.get(name);

        if (op != null) {
            op.emit(cs, arguments, dest);
        }

        return (op != null);
    }
}
