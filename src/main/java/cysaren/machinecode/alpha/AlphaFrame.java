/*
 * Decides where each local and parameter of one method lives on Alpha. Locals take integer
 * registers s0 to s5 or floating-point registers fp2 to fp9 in call order, and once those run out
 * they fall back to sp-relative slots carved out by allocateStackEntry, which grows
 * autoStackOffset. Parameters become offsets from jVarsBase at the running byte count argp, except
 * an accessor's receiver. getFrameSize and getArgCount read those counters, so their results are
 * final only after every allocation call.
 */
package cysaren.machinecode.alpha;

import cysaren.compiler.Frame;
import cysaren.compiler.Location;
import cysaren.compiler.java.MethodProperties;
import cysaren.machinecode.RegisterOffset;

final public
class AlphaFrame extends Frame implements AlphaConstants
{
    /**
     * intRegisterCounter and argp are used during register allocation to
     * keep track of how many registers have been allocated and where function
     * arguments should be placed on the Java stack.
     */

    private int intRegisterCounter, fpRegisterCounter, parameterCounter;
    /**
     * Byte offset from jVarsBase: 8 per int, float or reference parameter, 16 per long or double;
     * for (int, long, Object) it yields 0, 8 and 24 and ends at 32.
     */
    private int argp;

    private int autoStackOffset;

    /**
     * Holds the unused upper 4-byte half of the last single-word slot until the next size-1
     * request takes it; null when no half is waiting.
     */
    private RegisterOffset extra;

    public int stackOffset;


    public MethodProperties properties;

    public boolean isSynchronized;

    public RegisterOffset cstackEE;
    public RegisterOffset cstackMethod;
    public RegisterOffset cstackObject;

    /**
     * Does this frame represent an accessor method?
     */

    public  boolean isAccessor;

    public
    AlphaFrame(AlphaMachine machine, MethodProperties properties)
    {
        super(machine);

        // The register objects are static and shared by every frame, so flags left by an earlier
        // frame are cleared here; only the registers this class hands out are reset.
        s0.setAllocated(false);
        s1.setAllocated(false);
        s2.setAllocated(false);
        s3.setAllocated(false);
        s4.setAllocated(false);
        s5.setAllocated(false);

        fp2.setAllocated(false);
        fp3.setAllocated(false);
        fp4.setAllocated(false);
        fp5.setAllocated(false);
        fp6.setAllocated(false);
        fp7.setAllocated(false);
        fp8.setAllocated(false);
        fp9.setAllocated(false);

        stackOffset = 0;
        argp = 0;

        intRegisterCounter = 0;
        fpRegisterCounter  = 0;
        parameterCounter   = 0;

        isSynchronized = properties.isSynchronized;

        this.properties = properties;

        extra = null;

        // Reserved before any local, so with autoStackOffset starting at 0 these land at sp
        // offsets 0, 8 and 16 and the frame already spans 24 bytes.
        cstackEE     = allocateStackEntry(2);
        cstackMethod = allocateStackEntry(2);
        cstackObject = allocateStackEntry(2);

        // An instance method whose only local slot is the receiver counts as an accessor;
        // allocateRefParameter then gives it cstackObject.
        isAccessor = (!properties.isStatic) && (properties.maxLocals == 1);
    }

    public int
    getFrameSize()
    {
        // A half-used single-word slot is counted in full, since autoStackOffset advances by 8 as
        // soon as the slot is opened.
        return autoStackOffset;
    }

    public int getArgCount()
    {
        // Counts 8-byte units, so a long or double parameter counts as two.
        return argp / 8;
    }

    public final MethodProperties getMethodProperties()
    {
        return properties;
    }

    public RegisterOffset
    allocateStackEntry(int size)
    {
        RegisterOffset result;

        if (size == 1)
        {
            // Single-word entries share an 8-byte slot; the second half is kept for the next request.
            if (extra != null)
            {
                result = extra;

                extra = null;
            }

            else
            {
                // Opening a slot at offset 24 returns 24, keeps 28 in extra and moves
                // autoStackOffset to 32; a size-2 request in between takes a fresh slot and leaves
                // extra alone.
                result = new RegisterOffset(autoStackOffset, sp, 1);

                extra = new RegisterOffset(autoStackOffset + 4, sp, 1);

                autoStackOffset += 8;
            }
        }

        else
        {
            result = new RegisterOffset(autoStackOffset, sp, size);

            autoStackOffset += 8;
        }

        return result;
    }

    public Location
    allocateIntLocal()
    {
        Location loc;

        // The first six calls across int, long and reference locals get s0 to s5; later int locals
        // spill to a 4-byte stack half.
        switch (intRegisterCounter)
        {
            case 0:
                loc = s0;
                s0.setAllocated(true);
                break;

            case 1:
                loc = s1;
                s1.setAllocated(true);
                break;

            case 2:
                loc = s2;
                s2.setAllocated(true);
                break;

            case 3:
                loc = s3;
                s3.setAllocated(true);
                break;

            case 4:
                loc = s4;
                s4.setAllocated(true);
                break;

            case 5:
                loc = s5;
                s5.setAllocated(true);
                break;

            default:
                loc = allocateStackEntry(1);
                break;
        }

        // The counter keeps rising past 5, so once locals spill every later one does too.
        intRegisterCounter++;

        return loc;
    }

    public Location
    allocateIntParameter()
    {
        Location loc = new RegisterOffset(argp, jVarsBase, 1);

        argp += 8;

        return loc;
    }

    public int
    availableIntRegisters()
    {
        return 0;
    }

    public Location
    allocateLongLocal()
    {
        Location loc;

        switch (intRegisterCounter)
        {
            case 0:
                loc = s0;
                s0.setAllocated(true);
                break;

            case 1:
                loc = s1;
                s1.setAllocated(true);
                break;

            case 2:
                loc = s2;
                s2.setAllocated(true);
                break;

            case 3:
                loc = s3;
                s3.setAllocated(true);
                break;

            case 4:
                loc = s4;
                s4.setAllocated(true);
                break;

            case 5:
                loc = s5;
                s5.setAllocated(true);
                break;

            default:
                loc = allocateStackEntry(2);
                break;
        }

        intRegisterCounter++;

        return loc;
    }

    public Location
    allocateLongParameter()
    {
        // A long parameter advances argp by 16, twice an int's step.
        Location loc = new RegisterOffset(argp, jVarsBase, 2);

        argp += 16;

        return loc;
    }

    public int
    availableLongRegisters()
    {
        return 0;
    }

    public Location
    allocateFloatLocal()
    {
        Location loc;

        // Float and double locals share eight registers, fp2 to fp9, before spilling; a float
        // spills to a 4-byte half, a double to a full slot.
        switch (fpRegisterCounter)
        {
            case 0:
                loc = fp2;
                fp2.setAllocated(true);
                break;

            case 1:
                loc = fp3;
                fp3.setAllocated(true);
                break;

            case 2:
                loc = fp4;
                fp4.setAllocated(true);
                break;

            case 3:
                loc = fp5;
                fp5.setAllocated(true);
                break;

            case 4:
                loc = fp6;
                fp6.setAllocated(true);
                break;

            case 5:
                loc = fp7;
                fp7.setAllocated(true);
                break;

            case 6:
                loc = fp8;
                fp8.setAllocated(true);
                break;

            case 7:
                loc = fp9;
                fp9.setAllocated(true);
                break;

            default:
                loc = allocateStackEntry(1);
                break;
        }

        fpRegisterCounter++;

        return loc;
    }

    public Location
    allocateFloatParameter()
    {
        Location loc = new RegisterOffset(argp, jVarsBase, 1);

        argp += 8;

        return loc;
    }

    public int
    availableFloatRegisters()
    {
        return 0;
    }

    public Location
    allocateDoubleLocal()
    {
        Location loc;

        switch (fpRegisterCounter)
        {
            case 0:
                loc = fp2;
                fp2.setAllocated(true);
                break;

            case 1:
                loc = fp3;
                fp3.setAllocated(true);
                break;

            case 2:
                loc = fp4;
                fp4.setAllocated(true);
                break;

            case 3:
                loc = fp5;
                fp5.setAllocated(true);
                break;

            case 4:
                loc = fp6;
                fp6.setAllocated(true);
                break;

            case 5:
                loc = fp7;
                fp7.setAllocated(true);
                break;

            case 6:
                loc = fp8;
                fp8.setAllocated(true);
                break;

            case 7:
                loc = fp9;
                fp9.setAllocated(true);
                break;

            default:
                loc = allocateStackEntry(2);
                break;
        }

        fpRegisterCounter++;

        return loc;
    }

    public Location
    allocateDoubleParameter()
    {
        Location loc = new RegisterOffset(argp, jVarsBase, 2);

        argp += 16;

        return loc;
    }

    public int
    availableDoubleRegisters()
    {
        // Prints a line to standard output on every call.
        System.out.println("Asking availableDoubleRegisters");
        return 0;
    }

    public Location
    allocateRefLocal()
    {
        // References reuse the long path: same registers, same counter, a full 8-byte slot on
        // spill.
        return allocateLongLocal();
    }

    public Location
    allocateRefParameter()
    {
        Location loc;

        // For an accessor the receiver is read from cstackObject and argp does not move; otherwise
        // it gets a size-2 location and one 8-byte step of argp, the same step as an int.
        if (isAccessor)
        {
            loc = cstackObject;
        }

        else
        {
            loc = new RegisterOffset(argp, jVarsBase, 2);

            argp += 8;
        }

        return loc;
    }

    public int
    availableRefRegisters()
    {
        return 0;
    }

}
