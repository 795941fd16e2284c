/*
 * Translates the compiler's Java operations into Alpha machine code for processors without
 * byte/word instructions, writing each one through an AlphaCodeStream that resolves labels and
 * constant-table slots. Most arithmetic goes through op, which gets the sources into registers,
 * computes into the destination register or a scratch register and stores with put. Division,
 * remainders, float-to-integer conversion, allocation and calls go through the CodeConsts services
 * via call, which reloads the frame bases afterwards. The caller runs entry first, once register
 * allocation has marked the callee-saved registers, then emits the body and finishes with end,
 * which places the shared exception exit. Most operations overwrite t0, t1, t2, v0, fp0, fp1 and
 * at, so no value may stay in them from one operation to the next.
 */
package cysaren.machinecode.alpha;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Frame;
import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.Label;
import cysaren.compiler.Location;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.machinecode.CodeConsts;
import cysaren.machinecode.CodeLabel;
import cysaren.machinecode.CodeStream;
import cysaren.machinecode.CodeStreamEmitter;
import cysaren.machinecode.Immediate;
import cysaren.machinecode.ProcessorInfo;
import cysaren.machinecode.Register;
import cysaren.machinecode.RegisterOffset;
import cysaren.metajava.ArrayType;
import cysaren.metajava.ConstantPoolReference;
import cysaren.metajava.Field;
import cysaren.metajava.JavaType;
import cysaren.metajava.Metaclass;
import cysaren.metajava.MetaclassLoaderException;
import cysaren.metajava.Method;
import cysaren.metajava.ReferenceType;
import cysaren.util.Vector;

/**
 * Emitter for Alpha processors without the BWX byte/word instructions.
 * <p>
 * A method is entered with the EE in a0, its method block in a1 and its receiver, if any, in a2,
 * which it keeps at cstackEE, cstackMethod and cstackObject. jVarsBase and jStackBase come from
 * the EE's current frame, again after every call. ra and the callee-saved registers that the
 * frame handed out are saved above the frame's slots. Calls put their arguments on the operand
 * stack and go through the services of CodeConsts, whose addresses the constant table holds;
 * the pool entries that code needs are slots holding the entry's index, which the fixup of the
 * slot resolves. Services take a0 to a3 or fp16 and fp17 and return v0 or fp0. A non-zero
 * exceptionKind byte in the EE means an exception is pending. Scratch registers are t0, t1, t2
 * and v0, as in BridgeBWXAlpha, fp0 and fp1, and at, with which the code stream reaches the
 * constant table.
 */
public class BridgeAlpha extends CodeStreamEmitter
        implements JavaOpEmitter, AlphaConstants, CodeConsts {
    /**
     * The same object as the inherited codeStream, kept with its Alpha type so that the Alpha
     * encoders can be called without casts.
     */
    protected AlphaCodeStream cs;
    private AlphaFrame frame;
    /**
     * When set, entry emits code that adds one to a counter slot in the constant table each time
     * the method is entered.
     */
    private boolean countMethods;

    /** Passes values between the integer and floating-point registers. */
    private RegisterOffset slot;

    /**
     * The registers a callee must preserve, in the order their save slots follow ra. entry keeps
     * only those the allocator marked, so unused registers cost no stores.
     */
    private static final Register[] CALLEE_SAVED = {
        s0, s1, s2, s3, s4, s5, fp2, fp3, fp4, fp5, fp6, fp7, fp8, fp9
    };

    /** Those of CALLEE_SAVED that the frame handed out. */
    private Vector saved = new Vector();
    /**
     * Total frame size in bytes: the frame's slots, ra and each saved register, rounded up to a
     * multiple of 16. entry sets it and subtracts it from sp, and epilogue adds it back.
     */
    private int frameSize;

    /** Where an exception leaves the method, once one can. */
    private CodeLabel exit;

    /** By the codes of CodeConsts, ARITHEXC to ARRAYSTOREEXC. */
    private static final String[] KNOWN_EXCEPTIONS = {
        "java.lang.ArithmeticException", "java.lang.ArrayIndexOutOfBoundsException",
        "java.lang.ClassCastException", "java.lang.NegativeArraySizeException",
        "java.lang.NullPointerException", "java.lang.ArrayStoreException"
    };

    /**
     * The frame must be an AlphaFrame. A failure to make the code stream becomes an
     * InternalCompilerError because the constructor declares no checked exception. slot is taken
     * from the frame here, before entry lays out the frame from getFrameSize.
     */
    public BridgeAlpha(Frame frame, ProcessorInfo target,
            int nodeCount, int opCount,
            boolean countCycles, boolean countMethods) {
        this.frame = (AlphaFrame) frame;
        this.countMethods = countMethods;
        try {
            codeStream = cs = new AlphaCodeStream(target, this.frame.getMethodProperties(),
                    countCycles);
        } catch (CodeGenerationException e) {
            throw new InternalCompilerError(e.getMessage());
        }
        cs.isSynchronized = this.frame.isSynchronized;
        slot = this.frame.allocateStackEntry(2);
    }

    /**
     * Returns a register holding the value of location: the location itself if it is a
     * register, otherwise scratch after the value has been loaded into it.
     */
    protected Location locationInRegister(Location location, Register scratch)
            throws CodeGenerationException {
        // Subclasses use the same loading rule as reg. A register location comes back unchanged,
        // so a caller must not write to the result unless it is scratch.
        return reg(location, scratch);
    }

    /**
     * Any register is returned as it stands, including zero or a live allocated register. An
     * Immediate or a RegisterOffset is loaded into scratch by movLocation.
     */
    private Register reg(Location location, Register scratch) throws CodeGenerationException {
        if (location instanceof Register) {
            return (Register) location;
        }
        movLocation(scratch, location);
        return scratch;
    }

    /**
     * Loads the value of source into destination.
     */
    protected void movLocation(Register destination, Location source)
            throws CodeGenerationException {
        // The kind of destination, not of source, picks FP or integer loads. A 1-word value in
        // memory read into fp0 uses LDS, while the same value read into t0 uses LDL.
        boolean fp = destination instanceof AlphaFPRegister;
        if (source instanceof Immediate) {
            // An immediate goes through AlphaCodeStream's constant sequence (LDA, or LDAH with an
            // optional LDA and ADDL), which builds any int value.
            cs.gen_mov(destination, ((Immediate) source).getValue());
        } else if (source instanceof RegisterOffset) {
            if (fp) {
                cs.gen_mov((AlphaFPRegister) destination, (RegisterOffset) source);
            } else {
                cs.gen_mov(destination, (RegisterOffset) source);
            }
        } else if (source != destination) {
            if (fp) {
                cs.operate(FPU_OPERATE, (Register) source, (Register) source, FPU_CPYS,
                        destination);
            } else {
                cs.gen_mov(destination, (Register) source);
            }
        }
    }

    /** Puts the value of register into destination. */
    private void put(Location destination, Register register) throws CodeGenerationException {
        // A register destination becomes a move, which is nothing when op has already computed in
        // place. A memory destination is stored according to the register's kind and the
        // destination's word size; for example an int in t0 going to a 1-word slot is stored with
        // STL.
        if (destination instanceof Register) {
            movLocation((Register) destination, register);
        } else if (register instanceof AlphaFPRegister) {
            cs.gen_mov((RegisterOffset) destination, (AlphaFPRegister) register);
        } else {
            cs.gen_mov((RegisterOffset) destination, register);
        }
    }

    private static Immediate imm(int value) {
        return new Immediate(value);
    }

    /** The register that a result for destination is computed in. */
    private static Register target(Location destination, Register scratch) {
        // Lets op compute straight into a register destination, which saves the store that put
        // would otherwise need.
        return destination instanceof Register ? (Register) destination : scratch;
    }

    /**
     * Emits destination = source1 function source2 in the operate format: integer, with t0 and
     * t1 as scratch and an Immediate source2 of 0 to 255 as the literal, or floating point, with
     * fp0 and fp1.
     */
    private void op(int opcode, int function, Location destination, Location source1,
            Location source2) throws CodeGenerationException {
        // Example: addInt(d = 1-word [sp+16], a = s0, b = Immediate 5) emits ADDL s0,#5,t0 and
        // then STL t0,16(sp). With b = Immediate 300, which does not fit the literal, 300 is
        // loaded into t1 first.
        boolean fp = opcode == FPU_OPERATE || opcode == FPU_IEEE_OPERATE;
        Register ra = reg(source1, fp ? fp0 : t0);
        Register rc = target(destination, fp ? fp0 : t0);
        // Only 0 to 255 fits the unsigned 8-bit literal field. Any other constant, or a memory
        // operand, goes into the second scratch register so that source1's scratch stays intact.
        if (source2 instanceof Immediate
                && CodeStream.fitsImm8Unsigned(((Immediate) source2).getValue())) {
            cs.operate(opcode, ra, ((Immediate) source2).getValue(), function, rc);
        } else {
            cs.operate(opcode, ra, reg(source2, fp ? fp1 : t1), function, rc);
        }
        put(destination, rc);
    }

    private static boolean isFP(JavaType type) {
        return type.isFloatType() || type.isDoubleType();
    }

    /** The size, in the words of RegisterOffset, of a value of type. */
    private static int size(JavaType type) {
        // Longs, doubles and references take two RegisterOffset words, so they use quadword loads
        // and stores (LDQ, LDT, STQ, STT). Every other type, bytes and booleans included, takes
        // one word.
        return type.isLongType() || type.isDoubleType() || type.isReference() ? 2 : 1;
    }

    /**
     * The EE is read again from its stack slot each time it is needed, because a0, where it
     * arrived, is overwritten by calls.
     */
    private void ee(Register destination) throws CodeGenerationException {
        cs.gen_mov(destination, frame.cstackEE);
    }

    /**
     * Follows the EE to its current Java frame. jVarsBase gets the stored vars pointer, while
     * jStackBase gets the address of the ostack field itself (LDA, not LDQ). Overwrites t0.
     */
    private void reloadBases() throws CodeGenerationException {
        ee(t0);
        cs.gen_mov(LDQ, t0, t0, execenv_currentFrame);
        cs.gen_mov(LDQ, jVarsBase, t0, javaframe_vars);
        cs.gen_mov(LDA, jStackBase, t0, javaframe_ostack);
    }

    /**
     * Loads the service address from a constant-table slot into pv (the slot load goes through at)
     * and jumps with JSR, which leaves the return address in ra. The bases are reloaded straight
     * after, as they must be after every call.
     */
    private void call(int service) throws CodeGenerationException {
        cs.gen_mov(LDQ, pv, cs.allocateAddrCodeConstant(service, 0));
        cs.gen_mov(JMP, ra, pv, JSR << 14);
        reloadBases();
    }

    /** Calls service with the EE and the value of object. */
    private void call(int service, Location object) throws CodeGenerationException {
        ee(a0);
        movLocation(a1, object);
        call(service);
    }

    /**
     * Calls service with source1 in argument and source2, unless null, in the next argument
     * register, and puts its result into destination.
     */
    private void call(int service, Location destination, Register result, Register argument,
            Location source1, Location source2) throws CodeGenerationException {
        // Integer services take a0 and a1 and FP services take fp16 and fp17, so the first
        // argument register decides where the second goes. Example: divideInt loads a into a0 and
        // b into a1, calls INTDIV and copies v0 into d.
        movLocation(argument, source1);
        if (source2 != null) {
            movLocation(argument == a0 ? a1 : fp17, source2);
        }
        call(service);
        // Uses copy rather than put because result is a fixed register and d may be memory or
        // another register.
        copy(destination, result);
    }

    /**
     * A null exception label means the exception leaves the method. All such jumps share one exit
     * label, which is made the first time it is needed and placed by end.
     */
    private CodeLabel handler(Label exception) {
        if (exception != null) {
            return (CodeLabel) exception;
        }
        if (exit == null) {
            exit = cs.allocateLabel("exit", true);
        }
        return exit;
    }

    /** Goes on at exception, or leaves the method if it is null, if one is pending. */
    private void checkException(Label exception) throws CodeGenerationException {
        // The kind is loaded as a 32-bit word and masked to its low byte with AND #0xFF, so only
        // the exceptionKind byte decides whether to branch. Overwrites t0.
        ee(t0);
        cs.gen_mov(LDL, t0, t0, execenv_exceptionKind);
        cs.operate(ALU_LOGICAL, t0, 0xFF, AND, t0);
        cs.branch(BNE, t0, handler(exception));
    }

    /**
     * ra sits at base and the i-th saved register at base + 8*(i+1), using STT/LDT for FP
     * registers and STQ/LDQ for the others. Saving and restoring walk the same list, so the
     * offsets match. Example: base 48 with s0 and fp2 saved puts ra at 48, s0 at 56 and fp2 at 64.
     */
    private void saveOrRestore(boolean save, int base) throws CodeGenerationException {
        cs.gen_mov(save ? STQ : LDQ, ra, sp, base);
        for (int i = 0; i < saved.size(); i++) {
            Register r = (Register) saved.get(i);
            boolean fp = r instanceof AlphaFPRegister;
            cs.gen_mov(save ? (fp ? STT : STQ) : (fp ? LDT : LDQ), r, sp, base + 8 * (i + 1));
        }
    }

    /**
     * The cycle report comes first because it is a service call that changes t0, t1, at, pv, ra
     * and the service's return registers. The return value is moved into v0 or fp0 only after it,
     * and ra is restored from its save slot before RET.
     */
    private void epilogue(Location value, JavaType type) throws CodeGenerationException {
        if (cs.isCountingCycles()) {
            cs.gen_reportCycleCounter();
            reloadBases();
        }
        if (value != null) {
            // Float and double results are returned in fp0; all other results are returned in v0.
            movLocation(isFP(type) ? fp0 : v0, value);
        }
        saveOrRestore(false, frame.getFrameSize());
        // Pops the whole frame, save area included, by the same rounded frameSize that entry
        // subtracted.
        cs.gen_mov(LDA, sp, sp, frameSize);
        // RET is jump kind 2; hint 1 predicts the return.
        cs.gen_mov(RET, zero, ra, 2 << 14 | 1);
    }

    /**
     * Labels are made as code labels (isCodeRef true) and are placed later by label.
     */
    public Label newLabel(String name) {
        return cs.allocateLabel(name, true);
    }

    public Label newLabel() {
        return newLabel("label");
    }

    /**
     * Must run after register allocation, because the callee-saved registers to save are read from
     * their allocated flags. saved must still be empty here, since this only appends to it.
     */
    public void entry(String name, Location[] parameters) throws CodeGenerationException {
        for (int i = 0; i < CALLEE_SAVED.length; i++) {
            if (CALLEE_SAVED[i].isAllocated()) {
                saved.add(CALLEE_SAVED[i]);
            }
        }
        int base = frame.getFrameSize();
        // Makes room for the frame's slots, ra and each saved register, rounded up to a multiple
        // of 16. Example: base 40 with two saved registers gives 40 + 24 = 64; base 44 with none
        // gives 52, which rounds up to 64.
        frameSize = (base + 8 * (saved.size() + 1) + 15) & ~15;
        // The stack grows first so that the saves below land inside the new frame.
        cs.gen_mov(LDA, sp, sp, -frameSize);
        saveOrRestore(true, base);
        // The incoming EE, method block and receiver are stored before reloadBases, which reads
        // the EE slot, and before any call changes a0 to a2. a2 is stored whether or not the
        // method has a receiver.
        cs.gen_mov(frame.cstackEE, a0);
        cs.gen_mov(frame.cstackMethod, a1);
        cs.gen_mov(frame.cstackObject, a2);
        reloadBases();
        if (countMethods) {
            // For method counting, a slot allocated by allocateAddrZeroSlot is loaded, increased
            // by the literal 1 and stored back on each entry. This uses t0 and at.
            CodeLabel count = cs.allocateAddrZeroSlot();
            cs.gen_mov(LDL, t0, count);
            cs.operate(ALU_ADDER, t0, 1, ADDL, t0);
            cs.gen_mov(STL, t0, count);
        }
        if (cs.isCountingCycles()) {
            // The counter ID is the hash code of the method's name. The start time goes to a slot
            // that the report in epilogue reads back.
            cs.gen_startCycleCounter(name.hashCode());
        }
    }

    public void label(Label l) throws CodeGenerationException {
        // Affixing the label patches every earlier forward reference to it.
        cs.affixHere((CodeLabel) l);
    }

    /**
     * A source that is an FP register is stored directly. Any other source bound for memory is
     * first loaded into t0 as raw bits, using the sizes of the two locations. Example: copying a
     * 2-word [sp+24] into a 2-word [sp+8] emits LDQ t0,24(sp) and then STQ t0,8(sp).
     */
    public void copy(Location d, Location s) throws CodeGenerationException {
        if (d instanceof Register) {
            movLocation((Register) d, s);
        } else {
            put(d, reg(s, s instanceof AlphaFPRegister ? fp0 : t0));
        }
    }

    public void jump(Label l) throws CodeGenerationException {
        // BR with zero as the link register is an unconditional branch that keeps no return
        // address.
        cs.branch(ALWAYS, zero, (CodeLabel) l);
    }

    /**
     * The shared exit exists only if handler was asked for a null label. It returns with no value
     * and does not clear exceptionKind, so the exception stays pending in the EE.
     */
    public void end() throws CodeGenerationException {
        if (exit != null) {
            cs.affixHere(exit);
            epilogue(null, null);
        }
    }

    public void printMessage(String message) {
        try {
            // a0 gets the address (LDA) of the message string in the constant table, not its
            // contents. Errors become InternalCompilerError because this method declares no
            // checked exception.
            cs.gen_mov(LDA, a0, cs.allocateStringCodeConstant(message, false));
            call(PRINTF);
        } catch (CodeGenerationException e) {
            throw new InternalCompilerError(e.getMessage());
        }
    }

    public void loadIntConstant(Location d, int value) throws CodeGenerationException {
        copy(d, imm(value));
    }

    public void loadLongConstant(Location d, long value) throws CodeGenerationException {
        // A long that equals its own int truncation, such as -1 or 70000, is built by the
        // sign-extending immediate sequence. Any other long, such as 0x100000000, is loaded with
        // LDQ from a constant-table entry.
        if (value == (int) value) {
            copy(d, imm((int) value));
        } else {
            loadConstant(d, LDQ, cs.allocateLongCodeConstant(value), t0);
        }
    }

    public void loadFloatConstant(Location d, float value) throws CodeGenerationException {
        // Float and double constants are read from the constant table, because the immediate
        // sequence builds only integers.
        loadConstant(d, LDS, cs.allocateFloatCodeConstant(value), fp0);
    }

    public void loadDoubleConstant(Location d, double value) throws CodeGenerationException {
        loadConstant(d, LDT, cs.allocateDoubleCodeConstant(value), fp0);
    }

    private void loadConstant(Location d, int opcode, CodeLabel constant, Register scratch)
            throws CodeGenerationException {
        // The load goes into the destination register when there is one, otherwise into scratch,
        // and put then stores scratch to memory. gen_mov reaches the table through at.
        cs.gen_mov(opcode, target(d, scratch), constant);
        put(d, target(d, scratch));
    }

    public void loadNullConstant(Location d) throws CodeGenerationException {
        copy(d, imm(0));
    }

    public void convertIntToLong(Location d, Location s) throws CodeGenerationException {
        // No instruction is needed: an int is held sign-extended to 64 bits, as LDL, ADDL and the
        // other longword operations leave it, so its quadword already is the long.
        copy(d, s);
    }

    public void convertIntToFloat(Location d, Location s) throws CodeGenerationException {
        convertToFP(FPU_CVTQS_NONE, d, s);
    }

    public void convertIntToDouble(Location d, Location s) throws CodeGenerationException {
        convertToFP(FPU_CVTQT_NONE, d, s);
    }

    /** Converts the quadword of an integer, which goes through slot, to floating point. */
    private void convertToFP(int function, Location d, Location s)
            throws CodeGenerationException {
        // The integer's quadword is stored to slot with STQ and reloaded into fp0 with LDT,
        // because CVTQS and CVTQT read their integer operand from an FP register. An int works too
        // because it is sign-extended to 64 bits. fpzero fills the unused Fa field.
        cs.gen_mov(slot, reg(s, t0));
        cs.gen_mov(fp0, slot);
        op(FPU_IEEE_OPERATE, function, d, fpzero, fp0);
    }

    public void convertIntToByte(Location d, Location s) throws CodeGenerationException {
        // A shift of 56 keeps the low 8 bits; a shift of 48, used for short, keeps the low 16.
        signExtend(d, s, 56);
    }

    public void convertIntToChar(Location d, Location s) throws CodeGenerationException {
        // ZAPNOT with mask 3 keeps bytes 0 and 1 and clears the rest, which gives the unsigned
        // 16-bit char. For example, 0xFFFFFFFFFFFF8041 becomes 0x8041.
        op(ALU_BITWISE, ZAPNOT, d, s, imm(3));
    }

    public void convertIntToShort(Location d, Location s) throws CodeGenerationException {
        signExtend(d, s, 48);
    }

    /** Sign-extends the low 64 - bits bits of s. */
    private void signExtend(Location d, Location s, int bits) throws CodeGenerationException {
        // SLL moves the kept bits to the top and SRA brings them back down, copying the sign.
        // Example for byte (56): 0x1FF shifts to 0xFF00000000000000 and back to -1. The
        // intermediate result goes into d's register or t0.
        op(ALU_BITWISE, SLL, target(d, t0), s, imm(bits));
        op(ALU_BITWISE, SRA, d, target(d, t0), imm(bits));
    }

    public void convertLongToInt(Location d, Location s) throws CodeGenerationException {
        // ADDL with zero keeps the low 32 bits, sign-extended. For example, 0x100000005 becomes 5
        // and 0x80000000 becomes -2147483648.
        op(ALU_ADDER, ADDL, d, zero, s);
    }

    public void convertLongToFloat(Location d, Location s) throws CodeGenerationException {
        convertToFP(FPU_CVTQS_NONE, d, s);
    }

    public void convertLongToDouble(Location d, Location s) throws CodeGenerationException {
        convertToFP(FPU_CVTQT_NONE, d, s);
    }

    public void convertFloatToInt(Location d, Location s) throws CodeGenerationException {
        // Float and double to integer conversions are done by services, with the value in fp16 and
        // the result in v0.
        call(CONVERTFLOATTOINT, d, v0, fp16, s, null);
    }

    public void convertFloatToLong(Location d, Location s) throws CodeGenerationException {
        call(CONVERTFLOATTOLONG, d, v0, fp16, s, null);
    }

    public void convertFloatToDouble(Location d, Location s) throws CodeGenerationException {
        // Only a move: LDS turns a float into the register format of a double as it loads it, so a
        // float in an FP register needs no conversion instruction.
        put(d, reg(s, fp0));
    }

    public void convertDoubleToInt(Location d, Location s) throws CodeGenerationException {
        call(CONVERTDOUBLETOINT, d, v0, fp16, s, null);
    }

    public void convertDoubleToLong(Location d, Location s) throws CodeGenerationException {
        call(CONVERTDOUBLETOLONG, d, v0, fp16, s, null);
    }

    public void convertDoubleToFloat(Location d, Location s) throws CodeGenerationException {
        // CVTTS rounds the double to single precision; fpzero fills the unused Fa operand.
        op(FPU_IEEE_OPERATE, FPU_CVTTS_SU, d, fpzero, s);
    }

    public void addInt(Location d, Location a, Location b) throws CodeGenerationException {
        op(ALU_ADDER, ADDL, d, a, b);
    }

    public void subtractInt(Location d, Location a, Location b) throws CodeGenerationException {
        op(ALU_ADDER, SUBL, d, a, b);
    }

    public void multiplyInt(Location d, Location a, Location b) throws CodeGenerationException {
        op(ALU_MULTIPLY, MULL, d, a, b);
    }

    public void divideInt(Location d, Location a, Location b) throws CodeGenerationException {
        // Integer division and remainder are done by services, with a in a0, b in a1 and the
        // result in v0.
        call(INTDIV, d, v0, a0, a, b);
    }

    public void remainderInt(Location d, Location a, Location b) throws CodeGenerationException {
        call(REMINT, d, v0, a0, a, b);
    }

    public void andInt(Location d, Location a, Location b) throws CodeGenerationException {
        op(ALU_LOGICAL, AND, d, a, b);
    }

    public void orInt(Location d, Location a, Location b) throws CodeGenerationException {
        op(ALU_LOGICAL, BIS, d, a, b);
    }

    public void xorInt(Location d, Location a, Location b) throws CodeGenerationException {
        op(ALU_LOGICAL, XOR, d, a, b);
    }

    public void shiftLeftInt(Location d, Location a, Location b) throws CodeGenerationException {
        // Int shifts mask the count with 31, as Java requires; long shifts use 63.
        shift(SLL, 31, d, a, b);
    }

    public void shiftRightInt(Location d, Location a, Location b) throws CodeGenerationException {
        shift(SRA, 31, d, a, b);
    }

    public void shiftRightUnsignedInt(Location d, Location a, Location b)
            throws CodeGenerationException {
        shift(SRL, 31, d, a, b);
    }

    /**
     * Shifts a by b masked with 31 (an int) or 63 (a long). An int is zero-extended before a
     * logical right shift and sign-extended after a shift that can change its high half.
     */
    private void shift(int function, int mask, Location d, Location a, Location b)
            throws CodeGenerationException {
        // A constant count is masked at compile time, so a count of 33 on an int becomes 1. A
        // register count for an int is masked into t1. A long count is left to the hardware, which
        // reads only the low six bits of Rb.
        if (b instanceof Immediate) {
            b = imm(((Immediate) b).getValue() & mask);
        } else if (mask == 31) {
            op(ALU_LOGICAL, AND, t1, b, imm(31));
            b = t1;
        }
        // Long shifts, and arithmetic right shifts of a sign-extended int, give the right 64-bit
        // result in one instruction.
        if (mask == 63 || function == SRA) {
            op(ALU_BITWISE, function, d, a, b);
            return;
        }
        if (function == SRL) {
            // ZAPNOT #15 keeps the low four bytes, so a negative int's sign bits are not shifted
            // in. For example, -16 becomes 0xFFFFFFF0, and >>> 28 then gives 15, as Java expects.
            op(ALU_BITWISE, ZAPNOT, t0, a, imm(15));
            a = t0;
        }
        op(ALU_BITWISE, function, target(d, t0), a, b);
        // ADDL sign-extends the 32-bit result again. For example, 1 << 31 gives 0x80000000, which
        // becomes Integer.MIN_VALUE in 64 bits.
        op(ALU_ADDER, ADDL, d, zero, target(d, t0));
    }

    public void negateInt(Location d, Location s) throws CodeGenerationException {
        // Computes 0 - s, with the zero register as source1; SUBL leaves the int result
        // sign-extended.
        op(ALU_ADDER, SUBL, d, zero, s);
    }

    public void addLong(Location d, Location a, Location b) throws CodeGenerationException {
        op(ALU_ADDER, ADDQ, d, a, b);
    }

    public void subtractLong(Location d, Location a, Location b) throws CodeGenerationException {
        op(ALU_ADDER, SUBQ, d, a, b);
    }

    public void multiplyLong(Location d, Location a, Location b) throws CodeGenerationException {
        op(ALU_MULTIPLY, MULQ, d, a, b);
    }

    public void divideLong(Location d, Location a, Location b) throws CodeGenerationException {
        call(LONGDIV, d, v0, a0, a, b);
    }

    public void remainderLong(Location d, Location a, Location b)
            throws CodeGenerationException {
        call(REMLONG, d, v0, a0, a, b);
    }

    public void andLong(Location d, Location a, Location b) throws CodeGenerationException {
        op(ALU_LOGICAL, AND, d, a, b);
    }

    public void orLong(Location d, Location a, Location b) throws CodeGenerationException {
        op(ALU_LOGICAL, BIS, d, a, b);
    }

    public void xorLong(Location d, Location a, Location b) throws CodeGenerationException {
        op(ALU_LOGICAL, XOR, d, a, b);
    }

    public void shiftLeftLong(Location d, Location a, Location b) throws CodeGenerationException {
        shift(SLL, 63, d, a, b);
    }

    public void shiftRightLong(Location d, Location a, Location b)
            throws CodeGenerationException {
        shift(SRA, 63, d, a, b);
    }

    public void shiftRightUnsignedLong(Location d, Location a, Location b)
            throws CodeGenerationException {
        shift(SRL, 63, d, a, b);
    }

    public void negateLong(Location d, Location s) throws CodeGenerationException {
        op(ALU_ADDER, SUBQ, d, zero, s);
    }

    public void addFloat(Location d, Location a, Location b) throws CodeGenerationException {
        op(FPU_IEEE_OPERATE, FPU_ADDS_SU, d, a, b);
    }

    public void subtractFloat(Location d, Location a, Location b)
            throws CodeGenerationException {
        op(FPU_IEEE_OPERATE, FPU_SUBS_SU, d, a, b);
    }

    public void multiplyFloat(Location d, Location a, Location b)
            throws CodeGenerationException {
        op(FPU_IEEE_OPERATE, FPU_MULS_SU, d, a, b);
    }

    public void divideFloat(Location d, Location a, Location b) throws CodeGenerationException {
        op(FPU_IEEE_OPERATE, FPU_DIVS_SU, d, a, b);
    }

    public void remainderFloat(Location d, Location a, Location b)
            throws CodeGenerationException {
        // Float and double remainders are done by services, with a and b in fp16 and fp17 and the
        // result read from fp0.
        call(REMFLOAT, d, fp0, fp16, a, b);
    }

    public void negateFloat(Location d, Location s) throws CodeGenerationException {
        // CPYSN with s as both operands copies s with its sign bit inverted. No arithmetic is
        // done, so 0.0 becomes -0.0.
        op(FPU_OPERATE, FPU_CPYSN, d, s, s);
    }

    public void addDouble(Location d, Location a, Location b) throws CodeGenerationException {
        op(FPU_IEEE_OPERATE, FPU_ADDT_SU, d, a, b);
    }

    public void subtractDouble(Location d, Location a, Location b)
            throws CodeGenerationException {
        op(FPU_IEEE_OPERATE, FPU_SUBT_SU, d, a, b);
    }

    public void multiplyDouble(Location d, Location a, Location b)
            throws CodeGenerationException {
        op(FPU_IEEE_OPERATE, FPU_MULT_SU, d, a, b);
    }

    public void divideDouble(Location d, Location a, Location b) throws CodeGenerationException {
        op(FPU_IEEE_OPERATE, FPU_DIVT_SU, d, a, b);
    }

    public void remainderDouble(Location d, Location a, Location b)
            throws CodeGenerationException {
        call(REMDOUBLE, d, fp0, fp16, a, b);
    }

    public void negateDouble(Location d, Location s) throws CodeGenerationException {
        op(FPU_OPERATE, FPU_CPYSN, d, s, s);
    }

    /** An array handle keeps the length above the flag bits of its methods word. */
    public void arrayLength(Location d, Location array) throws CodeGenerationException {
        // Loads the methods word from the handle (the array is used in its register or loaded into
        // t0) and shifts out METHOD_FLAG_BITS, which leaves the length.
        cs.gen_mov(LDQ, t0, reg(array, t0), handle_methods);
        op(ALU_BITWISE, SRL, d, t0, imm(METHOD_FLAG_BITS));
    }

    /** log2 of the size of an array element of type. */
    private static int scale(JavaType type) {
        // Gives 0 for byte and boolean, 1 for short and char, 2 for int and float, and 3 for long,
        // double and references.
        if (type.isByteType() || type.isBooleanType()) {
            return 0;
        }
        if (type.isShortType() || type.isCharType()) {
            return 1;
        }
        return type.isIntType() || type.isFloatType() ? 2 : 3;
    }

    /**
     * Returns the element of array at index: the array, in v0 if need be, and a constant offset,
     * or else t2 holding the address. An index in memory is loaded into t0.
     */
    private RegisterOffset element(Location array, Location index, int scale)
            throws CodeGenerationException {
        // The array is used in its register or loaded into v0. Elements of scale 3 are 2-word
        // (quadword) accesses; all others are 1-word.
        Register pointer = reg(array, v0);
        int size = scale == 3 ? 2 : 1;
        if (index instanceof Immediate) {
            // A constant index folds into the displacement when index << scale fits 16 signed
            // bits; index 10 of an int array gives [array+40]. A larger offset is loaded into t2
            // and added to the array.
            int offset = ((Immediate) index).getValue() << scale;
            if (CodeStream.fitsImm16(offset)) {
                return new RegisterOffset(offset, pointer, size);
            }
            cs.gen_mov(t2, offset);
            cs.gen_addLong(t2, t2, pointer);
        } else {
            Register i = reg(index, t0);
            // S4ADDQ and S8ADDQ cover scales 2 and 3. A halfword index is doubled into t2 first,
            // and a byte index uses plain ADDQ. Example: index 7 in s0 with scale 2 gives t2 =
            // array + 28.
            if (scale == 1) {
                cs.gen_addLong(t2, i, i);
                i = t2;
            }
            cs.operate(ALU_ADDER, i, pointer, scale == 2 ? S4ADDQ : scale == 3 ? S8ADDQ : ADDQ, t2);
        }
        return new RegisterOffset(0, t2, size);
    }

    /** The address of a byte or halfword element in a register, as LDQ_U and EXTBL take it. */
    private Register address(RegisterOffset element) throws CodeGenerationException {
        // LDQ_U and the EXT, INS and MSK instructions need the byte address in a register, so a
        // non-zero displacement is added into t2 with LDA. LDQ_U ignores the low three bits of the
        // address, and the others use them as the byte position.
        if (element.getOffset() == 0) {
            return element.getBase();
        }
        cs.gen_mov(LDA, t2, element.getBase(), element.getOffset());
        return t2;
    }

    /**
     * A byte or halfword is extracted from the aligned quadword that holds it (LDQ_U, EXTBL or
     * EXTWL) and sign-extended for byte and short.
     */
    public void arrayLoad(Location d, Location array, JavaType elementType, Location index)
            throws CodeGenerationException {
        int scale = scale(elementType);
        RegisterOffset element = element(array, index, scale);
        // Ints, floats, longs, doubles and references are plain loads; only bytes and halfwords
        // need the quadword sequence below.
        if (scale > 1) {
            copy(d, element);
            return;
        }
        Register address = address(element);
        // t1 gets the aligned quadword that holds the element. EXTBL or EXTWL shifts it right by
        // the address's byte position and keeps one or two bytes, zero-extended; for an address
        // ending in 5, EXTBL takes byte 5.
        cs.gen_mov(LDQ_U, t1, address, 0);
        cs.operate(ALU_BITWISE, t1, address, scale == 0 ? EXTBL : EXTWL, target(d, v0));
        if (elementType.isByteType() || elementType.isShortType()) {
            // 56 - 8*scale is 56 for byte and 48 for short. Boolean and char values stay
            // zero-extended.
            signExtend(d, target(d, v0), 56 - 8 * scale);
        } else {
            put(d, target(d, v0));
        }
    }

    /**
     * A byte or halfword is merged into the aligned quadword that holds it: INSBL or INSWL
     * places it, MSKBL or MSKWL clears its place and STQ_U stores the quadword.
     */
    public void arrayStore(Location array, JavaType elementType, Location index, Location value)
            throws CodeGenerationException {
        int scale = scale(elementType);
        RegisterOffset element = element(array, index, scale);
        // Ints, floats, longs, doubles and references are plain stores; only bytes and halfwords
        // are merged below.
        if (scale > 1) {
            copy(element, value);
            return;
        }
        Register address = address(element);
        // The value is used in its register or loaded into t0. Its shifted copy goes into the
        // register from AlphaTempRegisterAlloc, which keeps it apart from t1, where the quadword
        // is held.
        Register datum = reg(value, t0);
        Register inserted = AlphaTempRegisterAlloc.allocateRegister();
        // The whole aligned quadword is read, changed and written back. MSKBL or MSKWL clears the
        // element's bytes, INSBL or INSWL shifts the value into place (at byte position 3 a byte
        // lands in bits 24 to 31), BIS combines the two and STQ_U stores the quadword.
        cs.gen_mov(LDQ_U, t1, address, 0);
        cs.operate(ALU_BITWISE, datum, address, scale == 0 ? INSBL : INSWL, inserted);
        cs.operate(ALU_BITWISE, t1, address, scale == 0 ? MSKBL : MSKWL, t1);
        cs.operate(ALU_LOGICAL, t1, inserted, BIS, t1);
        cs.gen_mov(STQ_U, t1, address, 0);
    }

    /** Jumps to l if a function b (CMPEQ, CMPLT, ...) is ifTrue; the result goes in t1. */
    private void compare(int function, boolean ifTrue, Location a, Location b, Label l)
            throws CodeGenerationException {
        // CMPxx leaves 1 or 0 in t1, and BNE or BEQ branches on it. Ints compare correctly with
        // 64-bit compares because both sides are sign-extended. Greater-than tests negate CMPLE or
        // CMPLT: for 3 > 2, CMPLE 3,2 gives 0 and BEQ jumps.
        op(ALU_ADDER, function, t1, a, b);
        cs.branch(ifTrue ? BNE : BEQ, t1, (CodeLabel) l);
    }

    private void branch(int opcode, Location v, Label l) throws CodeGenerationException {
        // Tests a single value against zero with one conditional branch, loading it into t0 if it
        // is not in a register.
        cs.branch(opcode, reg(v, t0), (CodeLabel) l);
    }

    /** Jumps to l if a function b (CMPTEQ, CMPTLT or CMPTLE, false for a NaN) is ifTrue. */
    private void compareFP(int function, boolean ifTrue, Location a, Location b, Label l)
            throws CodeGenerationException {
        // CMPTxx leaves a non-zero value in fp0 when the comparison holds and 0.0 when it does
        // not, and FBNE or FBEQ branches on it. A NaN operand makes every comparison false, so the
        // if variants fall through and the unless variants jump.
        op(FPU_IEEE_OPERATE, function, fp0, a, b);
        cs.branch(ifTrue ? FBNE : FBEQ, fp0, (CodeLabel) l);
    }

    public void ifIntEqualJump(Location a, Location b, Label l) throws CodeGenerationException {
        compare(CMPEQ, true, a, b, l);
    }

    public void ifIntNotEqualJump(Location a, Location b, Label l) throws CodeGenerationException {
        compare(CMPEQ, false, a, b, l);
    }

    public void ifIntLessThanJump(Location a, Location b, Label l) throws CodeGenerationException {
        compare(CMPLT, true, a, b, l);
    }

    public void ifIntLessThanOrEqualJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compare(CMPLE, true, a, b, l);
    }

    public void ifIntGreaterThanJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compare(CMPLE, false, a, b, l);
    }

    public void ifIntGreaterThanOrEqualJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compare(CMPLT, false, a, b, l);
    }

    public void ifIntInBoundsJump(Location a, Location b, Label l) throws CodeGenerationException {
        // CMPULT treats a negative index as a huge unsigned value, so one comparison checks both
        // index >= 0 and index < length: -1 against length 10 fails, while 3 passes.
        compare(CMPULT, true, a, b, l);
    }

    public void ifIntNotInBoundsJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compare(CMPULT, false, a, b, l);
    }

    public void ifIntEqualZeroJump(Location v, Label l) throws CodeGenerationException {
        branch(BEQ, v, l);
    }

    public void ifIntNotEqualZeroJump(Location v, Label l) throws CodeGenerationException {
        branch(BNE, v, l);
    }

    public void ifIntLessThanZeroJump(Location v, Label l) throws CodeGenerationException {
        branch(BLT, v, l);
    }

    public void ifIntLessThanOrEqualZeroJump(Location v, Label l) throws CodeGenerationException {
        branch(BLE, v, l);
    }

    public void ifIntGreaterThanZeroJump(Location v, Label l) throws CodeGenerationException {
        branch(BGT, v, l);
    }

    public void ifIntGreaterThanOrEqualZeroJump(Location v, Label l)
            throws CodeGenerationException {
        branch(BGE, v, l);
    }

    public void ifLongEqualJump(Location a, Location b, Label l) throws CodeGenerationException {
        compare(CMPEQ, true, a, b, l);
    }

    public void ifLongNotEqualJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compare(CMPEQ, false, a, b, l);
    }

    public void ifLongLessThanJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compare(CMPLT, true, a, b, l);
    }

    public void ifLongLessThanOrEqualJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compare(CMPLE, true, a, b, l);
    }

    public void ifLongGreaterThanJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compare(CMPLE, false, a, b, l);
    }

    public void ifLongGreaterThanOrEqualJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compare(CMPLT, false, a, b, l);
    }

    public void ifLongEqualZeroJump(Location v, Label l) throws CodeGenerationException {
        branch(BEQ, v, l);
    }

    public void ifLongNotEqualZeroJump(Location v, Label l) throws CodeGenerationException {
        branch(BNE, v, l);
    }

    public void ifFloatEqualJump(Location a, Location b, Label l) throws CodeGenerationException {
        // Floats use the same T-format compares as doubles, since LDS leaves them in that format.
        compareFP(FPU_CMPTEQ_SU, true, a, b, l);
    }

    public void unlessFloatEqualJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compareFP(FPU_CMPTEQ_SU, false, a, b, l);
    }

    public void ifFloatLessThanJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compareFP(FPU_CMPTLT_SU, true, a, b, l);
    }

    public void unlessFloatLessThanJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compareFP(FPU_CMPTLT_SU, false, a, b, l);
    }

    public void ifFloatLessThanOrEqualJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compareFP(FPU_CMPTLE_SU, true, a, b, l);
    }

    public void unlessFloatLessThanOrEqualJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compareFP(FPU_CMPTLE_SU, false, a, b, l);
    }

    public void ifFloatGreaterThanJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        // Greater-than tests swap the operands of CMPTLT or CMPTLE, since b < a means a > b and is
        // still false for NaN.
        compareFP(FPU_CMPTLT_SU, true, b, a, l);
    }

    public void unlessFloatGreaterThanJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compareFP(FPU_CMPTLT_SU, false, b, a, l);
    }

    public void ifFloatGreaterThanOrEqualJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compareFP(FPU_CMPTLE_SU, true, b, a, l);
    }

    public void unlessFloatGreaterThanOrEqualJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compareFP(FPU_CMPTLE_SU, false, b, a, l);
    }

    public void ifDoubleEqualJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compareFP(FPU_CMPTEQ_SU, true, a, b, l);
    }

    public void unlessDoubleEqualJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compareFP(FPU_CMPTEQ_SU, false, a, b, l);
    }

    public void ifDoubleLessThanJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compareFP(FPU_CMPTLT_SU, true, a, b, l);
    }

    public void unlessDoubleLessThanJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compareFP(FPU_CMPTLT_SU, false, a, b, l);
    }

    public void ifDoubleLessThanOrEqualJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compareFP(FPU_CMPTLE_SU, true, a, b, l);
    }

    public void unlessDoubleLessThanOrEqualJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compareFP(FPU_CMPTLE_SU, false, a, b, l);
    }

    public void ifDoubleGreaterThanJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compareFP(FPU_CMPTLT_SU, true, b, a, l);
    }

    public void unlessDoubleGreaterThanJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compareFP(FPU_CMPTLT_SU, false, b, a, l);
    }

    public void ifDoubleGreaterThanOrEqualJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compareFP(FPU_CMPTLE_SU, true, b, a, l);
    }

    public void unlessDoubleGreaterThanOrEqualJump(Location a, Location b, Label l)
            throws CodeGenerationException {
        compareFP(FPU_CMPTLE_SU, false, b, a, l);
    }

    public void ifRefEqualNullJump(Location v, Label l) throws CodeGenerationException {
        branch(BEQ, v, l);
    }

    public void ifRefNotEqualNullJump(Location v, Label l) throws CodeGenerationException {
        branch(BNE, v, l);
    }

    public void ifRefEqualJump(Location a, Location b, Label l) throws CodeGenerationException {
        compare(CMPEQ, true, a, b, l);
    }

    public void ifRefNotEqualJump(Location a, Location b, Label l) throws CodeGenerationException {
        compare(CMPEQ, false, a, b, l);
    }

    private CodeLabel classObject(ConstantPoolReference reference) {
        // A CLASSOBJECT slot keyed by the pool index, which its fixup resolves to the class object
        // that the following LDQ reads.
        return cs.allocateAddrCodeConstant(CLASSOBJECT, reference.index);
    }

    /** Leaves v0 non-zero if object is an instance of the class of reference. */
    private void instance(Location object, ConstantPoolReference reference)
            throws CodeGenerationException {
        // a0 takes the object before a1 is loaded, and no EE is passed. The answer comes back in
        // v0, and call reloads the bases.
        movLocation(a0, object);
        cs.gen_mov(LDQ, a1, classObject(reference));
        call(INSTANCE);
    }

    public void ifInstanceOfJump(Location object, ReferenceType type,
            ConstantPoolReference reference, Label l) throws CodeGenerationException {
        instance(object, reference);
        cs.branch(BNE, v0, (CodeLabel) l);
    }

    public void ifNotInstanceOfJump(Location object, ReferenceType type,
            ConstantPoolReference reference, Label l) throws CodeGenerationException {
        instance(object, reference);
        cs.branch(BEQ, v0, (CodeLabel) l);
    }

    /** FINDCLASS finds the class of the name and initializes it. */
    public void initializeClass(Metaclass metaclass, ConstantPoolReference reference,
            Label target, Label exception, boolean fallsThrough) {
        // a1 gets the address of the class's internal name in the constant table. After the call,
        // a pending exception branches to its handler; otherwise control falls through, or jumps
        // to target when fallsThrough is false. Errors become InternalCompilerError because the
        // method declares none.
        try {
            ee(a0);
            cs.gen_mov(LDA, a1,
                    cs.allocateStringCodeConstant(metaclass.getInternalClassName(), false));
            call(FINDCLASS);
            checkException(exception);
            if (!fallsThrough) {
                jump(target);
            }
        } catch (CodeGenerationException e) {
            throw new InternalCompilerError(e.getMessage());
        }
    }

    public void returnVoid() throws CodeGenerationException {
        epilogue(null, null);
    }

    public void returnValue(Location value, JavaType type) throws CodeGenerationException {
        epilogue(value, type);
    }

    /** GETKNOWNXCEPT makes a new exception of the code pending. */
    public void throwNew(Metaclass exceptionClass, Label exception)
            throws CodeGenerationException {
        // Searches KNOWN_EXCEPTIONS from the end, so code finishes at the matching index;
        // java.lang.NullPointerException gives 4. A name that is not in the table leaves -1 and is
        // rejected at compile time.
        int code = KNOWN_EXCEPTIONS.length;
        while (--code >= 0 && !KNOWN_EXCEPTIONS[code].equals(exceptionClass.getName())) {
        }
        if (code < 0) {
            throw new CodeGenerationException("no known exception " + exceptionClass);
        }
        throwKnown(code, exception);
    }

    private void throwKnown(int code, Label exception) throws CodeGenerationException {
        // The service gets the EE in a0 and the code in a1. Once it has made the exception
        // pending, the branch to the handler is unconditional, with no test of exceptionKind.
        call(GETKNOWNXCEPT, imm(code));
        jump(handler(exception));
    }

    /** The String comes from the constant pool of the current frame. */
    public void loadStringConstant(Location d, String value, ConstantPoolReference reference)
            throws CodeGenerationException {
        // Pool entries are 8 bytes each, and the String is read at run time from the current
        // frame's constant pool. An offset beyond 16 bits adds its high part with LDAH: index 5000
        // gives 40000 = 65536 - 25536, so LDAH adds 65536 and the load uses -25536 as its
        // displacement.
        int offset = 8 * reference.index;
        ee(t0);
        cs.gen_mov(LDQ, t0, t0, execenv_currentFrame);
        cs.gen_mov(LDQ, t0, t0, javaframe_constantpool);
        if (!CodeStream.fitsImm16(offset)) {
            cs.gen_mov(LDAH, t0, t0, (offset - (short) offset) >> 16);
        }
        copy(d, new RegisterOffset((short) offset, t0, 2));
    }

    public void loadClassConstant(Location d, ReferenceType type, ConstantPoolReference reference)
            throws CodeGenerationException {
        loadConstant(d, LDQ, classObject(reference), t0);
    }

    /** Dense keys index a table of the targets in the constant table; others are compared. */
    public void switchJump(Location value, int[] keys, Label[] targets, Label defaultTarget)
            throws CodeGenerationException {
        // Dense means keys[i] == keys[0] + i for every i, as in 10, 11, 12. An empty key list
        // counts as not dense and becomes just the jump to defaultTarget.
        Register r = reg(value, t0);
        boolean dense = keys.length > 0;
        for (int i = 0; i < keys.length; i++) {
            dense &= keys[i] == keys[0] + i;
        }
        if (!dense) {
            // Sparse keys are tested one after another with CMPEQ into t1. The value stays in r,
            // its own register or t0, which these comparisons do not overwrite.
            for (int i = 0; i < keys.length; i++) {
                compare(CMPEQ, true, r, imm(keys[i]), targets[i]);
            }
            jump(defaultTarget);
            return;
        }
        // The index is value - keys[0], and one unsigned comparison sends values both below and
        // above the range to defaultTarget. With keys 10 to 12, value 9 gives -1, which is huge as
        // unsigned, while value 12 gives 2, which is below 3.
        op(ALU_ADDER, SUBL, t0, r, imm(keys[0]));
        compare(CMPULT, false, t0, imm(keys.length), defaultTarget);
        // t1 gets the address of the table of target addresses in the constant table. S8ADDQ
        // scales the index by the 8-byte entry size, the entry is loaded, and JMP goes there
        // without keeping a return address.
        cs.gen_mov(LDA, t1,
                cs.allocateAddrCodeConstant(DATAREF, targets, (CodeLabel) defaultTarget));
        cs.operate(ALU_ADDER, t0, t1, S8ADDQ, t1);
        cs.gen_mov(LDQ, t1, t1, 0);
        cs.gen_mov(JMP, zero, t1, 0);
    }

    /**
     * Returns the field at t2. Its FIELDREF slot holds its offset in the object of the handle
     * object or, if that is null, the address of the static field.
     */
    private RegisterOffset field(Location object, Field field, ConstantPoolReference reference)
            throws CodeGenerationException {
        // The FIELDREF slot is keyed by class name and pool index. A static field's address is
        // loaded straight into t2. For an instance field, t1 gets the offset, t0 gets the object
        // pointer from the handle's handle_obj, and t2 is their sum.
        CodeLabel fieldRef = cs.allocateAddrCodeConstant(FIELDREF,
                reference.metaclass.getName(), reference.index, 0);
        if (object == null) {
            cs.gen_mov(LDQ, t2, fieldRef);
        } else {
            cs.gen_mov(LDQ, t1, fieldRef);
            cs.gen_mov(LDQ, t0, reg(object, t0), handle_obj);
            cs.gen_addLong(t2, t0, t1);
        }
        try {
            // Looking up the type can fail while a class is loaded; that failure becomes a
            // CodeGenerationException. Fields of long, double or reference type are 2-word
            // accesses, all others 1-word.
            return new RegisterOffset(0, t2, size(field.getType()));
        } catch (MetaclassLoaderException e) {
            throw new CodeGenerationException(e.getMessage());
        }
    }

    public void getField(Location d, Location object, Field field,
            ConstantPoolReference reference, Label exception) throws CodeGenerationException {
        // The field's address is in t2 by the time copy runs, and copy's t0 or fp0 scratch does
        // not disturb it.
        copy(d, field(object, field, reference));
    }

    public void getStatic(Location d, Field field, ConstantPoolReference reference,
            Label exception) throws CodeGenerationException {
        copy(d, field(null, field, reference));
    }

    public void putField(Location object, Field field, ConstantPoolReference reference,
            Location value, Label exception) throws CodeGenerationException {
        copy(field(object, field, reference), value);
    }

    public void putStatic(Field field, ConstantPoolReference reference, Location value,
            Label exception) throws CodeGenerationException {
        copy(field(null, field, reference), value);
    }

    /**
     * Puts the arguments on the operand stack where the callee's parameters are, and calls
     * INVOKEJAVAMETHOD (or INVOKEJAVAMETHODSYNC) with the EE, the method block in a1 and the
     * arguments. The method block is in a METHODIDREF slot; for a virtual call (kind
     * OBJECTMETHODS) it is in the receiver's methods table at the offset that an OBJECTMETHODS
     * slot holds, for an interface call (kind FINDINTERFACE) that service finds it.
     */
    private void invoke(int kind, Method method, ConstantPoolReference reference,
            Location[] arguments, Location result, Label exception)
            throws CodeGenerationException {
        JavaType[] types;
        JavaType returnType;
        try {
            types = method.getParameterTypes();
            returnType = method.getReturnType();
        } catch (MetaclassLoaderException e) {
            throw new CodeGenerationException(e.getMessage());
        }
        // The number of arguments beyond the declared parameters is the receiver count: 1 for an
        // instance method, 0 for a static one.
        int receivers = arguments.length - types.length;
        // Arguments go on the operand stack in 8-byte slots, with two slots for a long or a
        // double. Example: a receiver, an int, a long and an Object go to offsets 0, 8, 16 and 32,
        // stored with STQ, STL, STQ and STQ.
        for (int i = 0, offset = 0; i < arguments.length; i++) {
            JavaType type = i < receivers ? method.getDefiningClass() : types[i - receivers];
            copy(new RegisterOffset(offset, jStackBase, size(type)), arguments[i]);
            offset += type.isLongType() || type.isDoubleType() ? 16 : 8;
        }
        // Virtual call: the method-table pointer comes from the receiver's handle, the offset from
        // the OBJECTMETHODS slot is added to it, and the method block is read at
        // methodtable_methods from there.
        if (kind == OBJECTMETHODS) {
            cs.gen_mov(LDQ, t1, reg(arguments[0], t0), handle_methods);
            cs.gen_mov(LDQ, t2, cs.allocateAddrCodeConstant(OBJECTMETHODS, reference.index));
            cs.gen_addLong(t1, t1, t2);
            cs.gen_mov(LDQ, a1, t1, methodtable_methods);
        } else {
            cs.gen_mov(LDQ, a1, cs.allocateAddrCodeConstant(METHODIDREF, reference.index));
            // An interface call passes the receiver in a0 and the METHODIDREF block in a1 to
            // FINDINTERFACE, and uses the v0 it returns as the method block.
            if (kind == FINDINTERFACE) {
                movLocation(a0, arguments[0]);
                call(FINDINTERFACE);
                cs.gen_mov(a1, v0);
            }
        }
        // The EE goes into a0 only now, since FINDINTERFACE used a0 for the receiver. a2 points at
        // the arguments just stored.
        ee(a0);
        cs.gen_mov(a2, jStackBase);
        // A synchronized method goes through the SYNC service. A pending exception branches to its
        // handler before the result is copied from fp0 (float or double) or v0 (any other type).
        call(method.isSynchronized() ? INVOKEJAVAMETHODSYNC : INVOKEJAVAMETHOD);
        checkException(exception);
        if (result != null) {
            copy(result, isFP(returnType) ? fp0 : v0);
        }
    }

    public void invokeVirtual(Method method, ConstantPoolReference reference,
            Location[] arguments, Location result, Label exception)
            throws CodeGenerationException {
        invoke(OBJECTMETHODS, method, reference, arguments, result, exception);
    }

    public void invokeSpecial(Method method, ConstantPoolReference reference,
            Location[] arguments, Location result, Label exception)
            throws CodeGenerationException {
        invoke(METHODIDREF, method, reference, arguments, result, exception);
    }

    public void invokeStatic(Method method, ConstantPoolReference reference,
            Location[] arguments, Location result, Label exception)
            throws CodeGenerationException {
        invoke(METHODIDREF, method, reference, arguments, result, exception);
    }

    public void invokeInterface(Method method, ConstantPoolReference reference,
            Location[] arguments, Location result, Label exception)
            throws CodeGenerationException {
        invoke(FINDINTERFACE, method, reference, arguments, result, exception);
    }

    /** Calls service and puts the object it allocated into d. */
    private void allocate(int service, Location d, Label exception)
            throws CodeGenerationException {
        // The exception check comes before the copy, so d is not written when the allocation
        // failed.
        call(service);
        checkException(exception);
        copy(d, v0);
    }

    public void newObject(Location d, Metaclass type, ConstantPoolReference reference,
            Label exception) throws CodeGenerationException {
        ee(a0);
        cs.gen_mov(LDQ, a1, classObject(reference));
        allocate(NEWOBJECT, d, exception);
    }

    /** Arrays are allocated by the internal name of their class. */
    public void newArray(Location d, ArrayType type, ConstantPoolReference reference,
            Location length, Label exception) throws CodeGenerationException {
        // The length is moved into a2 first, so a length held in a0 or a1 is read before those
        // registers are overwritten. a1 gets the address of the array class's internal name.
        movLocation(a2, length);
        ee(a0);
        cs.gen_mov(LDA, a1, cs.allocateStringCodeConstant(type.getInternalClassName(), false));
        allocate(ARRAYALLOC, d, exception);
    }

    /** The lengths go on the operand stack, one to a slot, and a3 points to them. */
    public void newMultiArray(Location d, ArrayType type, ConstantPoolReference reference,
            Location[] lengths, Label exception) throws CodeGenerationException {
        // Each length is stored as a 1-word int at jStackBase + 8*i; a2 carries the count of
        // lengths and a3 their address.
        for (int i = 0; i < lengths.length; i++) {
            copy(new RegisterOffset(8 * i, jStackBase, 1), lengths[i]);
        }
        ee(a0);
        cs.gen_mov(LDA, a1, cs.allocateStringCodeConstant(type.getInternalClassName(), false));
        cs.gen_mov(a2, lengths.length);
        cs.gen_mov(a3, jStackBase);
        allocate(MULTIARRAYALLOC, d, exception);
    }

    /** Null passes; an object that is not an instance throws ClassCastException. */
    public void checkCast(Location d, Location object, ReferenceType type,
            ConstantPoolReference reference, Label exception) throws CodeGenerationException {
        // A null object branches straight to cast, and so does an instance after INSTANCE.
        // Otherwise ClassCastException is made pending and control goes to the handler, so the
        // copy into d after cast runs only when the cast succeeds.
        CodeLabel cast = cs.allocateLabel("cast", true);
        branch(BEQ, object, cast);
        instance(object, reference);
        cs.branch(BNE, v0, cast);
        throwKnown(CLASSCASTEXC, exception);
        cs.affixHere(cast);
        copy(d, object);
    }

    public void monitorEnter(Location object, Label exception) throws CodeGenerationException {
        // The EE goes in a0 and the object in a1. An exception raised by the monitor service
        // branches to its handler.
        call(MONITORENTER, object);
        checkException(exception);
    }

    public void monitorExit(Location object, Label exception) throws CodeGenerationException {
        call(MONITOREXIT, object);
        checkException(exception);
    }

    /** SETTHROWOBJECT makes object the pending exception. */
    public void throwObject(Location object, Label exception) throws CodeGenerationException {
        // The branch to the handler is unconditional, with no test of exceptionKind, because the
        // service has just made object pending.
        call(SETTHROWOBJECT, object);
        jump(handler(exception));
    }

    /** Takes the pending exception, which stops being pending. */
    public void loadException(Location d) throws CodeGenerationException {
        // STL writes zero to the 32-bit word that holds the kind byte, which clears it before the
        // exception reference is read as a 2-word value.
        ee(t0);
        cs.gen_mov(STL, zero, t0, execenv_exceptionKind);
        copy(d, new RegisterOffset(execenv_exception, t0, 2));
    }

    public void dereferenceHandle(Location d, Location handle) throws CodeGenerationException {
        // The quadword at handle_obj is the object pointer; the handle is used in its register or
        // loaded into t0.
        copy(d, new RegisterOffset(handle_obj, reg(handle, t0), 2));
    }
}
