package cysaren.machinecode.intel86;

import cysaren.compiler.Frame;
import cysaren.compiler.Location;
import cysaren.compiler.java.MethodProperties;
import cysaren.machinecode.RegisterOffset;

/**
 * Intel x86 frame. Arguments sit at positive offsets from EBP starting at 8, and locals at
 * negative offsets.
 */
public final class Intel86Frame extends Frame implements x86Constants {
    public RegisterOffset frameLocal;
    private int registerCounter = 0;
    private int fpRegisterCounter;
    private int totalFPRegs;
    private MethodProperties properties;
    public RegisterOffset cstackEE;
    public RegisterOffset cstackObject;
    public boolean isAccessor;
    private boolean useExtended;

    public Intel86Frame(Intel86Machine machine, MethodProperties properties,
                                boolean useExtended) {
        super(machine);
        this.properties = properties;
        this.useExtended = useExtended;
        
        // Allocate the ExecutionEnvironment entry.
        cstackEE = allocateArgEntry(1);

        if (properties.isStatic) {
            // No object as first reference.
            cstackObject = null;
        } else {
            // Use the first parameter.
            cstackObject = new RegisterOffset(argp, EBP, 1);
        }

        totalFPRegs = 0;

        // A non-static method whose only local is the receiver is marked as an accessor.
        if (! properties.isStatic && (properties.maxLocals == 1)) {
            isAccessor = true;
        } else {
            isAccessor = false;
        }

        // Always allow a local if the method isn't a leaf node
        if (!properties.isLeafNode) {
            frameLocal = allocateStackEntry(1);
        } else
            frameLocal = null;

        // Reset the registers for this frame.
        EAX.setAllocated(false);
        EBX.setAllocated(false);
        ECX.setAllocated(false);
        EDX.setAllocated(false);
        ESI.setAllocated(false);
        EDI.setAllocated(false); 
        FP0.setAllocated(false);
        FP1.setAllocated(false);
        FP2.setAllocated(false);
        FP3.setAllocated(false);
        FP4.setAllocated(false);
        FP5.setAllocated(false);
    }
    
    private int stackOffset = 0;

    public int getFPURegCount() {
        return totalFPRegs;
    }

    public int getArgCount() {
        // Subtracts the ExecutionEnvironment word. Two int parameters give argp 20, and (20-8)/4 -
        // 1 = 2. Each long or double counts as two.
        return ((argp - STARTARGOFFSET) / 4) - 1;
    }

    public int getFrameSize() {
        // stackOffset only decreases from 0, so this is the number of bytes below EBP.
        return -stackOffset;
    }

    private final static int STARTARGOFFSET = 8;
    
    // Offset from EBP of the next argument entry.
    private int argp = STARTARGOFFSET;

    public final MethodProperties getMethodProperties() {
        return properties;
    }

    public RegisterOffset allocateStackEntry(int size) {
        // Update the stackOffset
        stackOffset = stackOffset - ((size == 1) ? target.intSize() : target.longSize());

        // This method allocates space on the frame on the stack.
        // The start of the frame is defined by the EBP register. The
        // stackOffset indicates the offset from the EBP register.

        return new RegisterOffset(stackOffset, EBP, size);
    }

    // This method allocates the space for an argument in the frame.

    private RegisterOffset allocateArgEntry(int size) {
        // This is similar to the allocatestackEntry method, except that
        // we put all the arguments on the start of the method frame.

        // Each arg takes 4 bytes. The first argument is at EBP+STARTARGOFFSET in the frame.

        RegisterOffset result = new RegisterOffset(argp, EBP, size);
        // The size is in 4-byte words, so we increment the argp by size * 4
        argp += size * 4;

        return result;
    }

    public Location allocateIntLocal() {
        Location loc;

        // Hands out ECX, EDX, EBX and EDI in that order, then stack slots. EAX and ESI are never
        // given out here. References share this sequence.
        switch(registerCounter) {
            case 0 :
                loc = ECX;
                ECX.setAllocated(true);
                break;
            case 1 :
                loc = EDX;
                EDX.setAllocated(true);
                break;
            case 2 :
                loc = EBX;
                EBX.setAllocated(true);
                break;
            case 3 :
                loc = EDI;
                EDI.setAllocated(true);
                break;
            default :
                loc = allocateStackEntry(1);
                break;
        }

        registerCounter++;

        return loc;
    }

    public Location allocateIntParameter() {
        return allocateArgEntry(1);
    }

    public int availableIntRegisters() {
        return 0;
    }

    public Location allocateLongLocal() {
        return allocateStackEntry(2); // force long to stack
    }

    public Location allocateLongParameter() {
        return allocateArgEntry(2);
    }

    public int availableLongRegisters() {
        return 0;
    }

    public Location allocateFloatLocal() {
        Location result;

        if (useExtended) {
            // Floats and doubles share fpRegisterCounter, so together they use at most FP0 to FP4.
            // totalFPRegs records how many have been used.
            switch(fpRegisterCounter) {
                case 0 :
                    result = FP0;
                    totalFPRegs = 1;
                    break;
                case 1 :
                    result = FP1;
                    totalFPRegs = 2;
                    break;
                case 2 :
                    result = FP2;
                    totalFPRegs = 3;
                    break;
                case 3 :
                    result = FP3;
                    totalFPRegs = 4;
                    break;
                case 4 :
                    result = FP4;
                    totalFPRegs = 5;
                    break;
                default :
                    result = allocateStackEntry(1);
                    break;
            }
        } else result = allocateStackEntry(1);

        fpRegisterCounter++;

        return result;
    }

    public Location allocateFloatParameter() {
        return allocateArgEntry(1);
    }

    public int availableFloatRegisters() {
        System.out.println("Asking availableFloatRegisters");
        return 0;
    }

    public Location allocateDoubleLocal() {
        Location result;

        if (useExtended) {
            switch(fpRegisterCounter) {
                case 0 :
                    result = FP0;
                    totalFPRegs = 1;
                    break;
                case 1 :
                    result = FP1;
                    totalFPRegs = 2;
                    break;
                case 2 :
                    result = FP2;
                    totalFPRegs = 3;
                    break;
                case 3 :
                    result = FP3;
                    totalFPRegs = 4;
                    break;
                case 4 :
                    result = FP4;
                    totalFPRegs = 5;
                    break;
                default :
                    result = allocateStackEntry(2);
                    break;
            }
        } else result = allocateStackEntry(2);

        fpRegisterCounter++;

        return result;
    }

    public Location allocateDoubleParameter() {
        return allocateArgEntry(2);
    }

    public int availableDoubleRegisters() {
        System.out.println("Asking availableDoubleRegisters");
        return 0;
    }

    public Location allocateRefLocal() {
        return allocateIntLocal();
    }

    public Location allocateRefParameter() {
        return allocateArgEntry(1);
    }

    public int availableRefRegisters() {
        return 0;
    }
}
