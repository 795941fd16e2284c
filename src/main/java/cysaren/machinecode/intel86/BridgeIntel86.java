/*
 * Translates each Java operation named by JavaOpEmitter into x86 and x87 code on an
 * Arch86CodeStream, reading and writing the registers, memory words and immediates that
 * Intel86Frame hands out. entry must come first and end last: entry builds the EBP frame, saves
 * callee-saved registers and pushes one zero per frame FP register, so FP register i lives at x87
 * ST(i) between operations. end places the shared exit that exception paths without a handler jump
 * to. Method calls and most service calls go through begin, the argument pushes and finish, which
 * spill the x87 stack around the call, store the result and test for a pending exception. EAX and
 * ESI are scratch here, so any helper may overwrite them between two operations.
 */
package cysaren.machinecode.intel86;

import java.util.Arrays;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.Label;
import cysaren.compiler.Location;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.compiler.java.MethodProperties;
import cysaren.machinecode.CodeConsts;
import cysaren.machinecode.CodeLabel;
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

/**
 * The emitter of the Intel x86 target. A method gets the execution environment and then its
 * arguments on the stack, the first lowest, as Intel86Frame lays them out; it returns its result
 * in EAX, EDX:EAX or ST(0), and the caller pops the arguments. EAX and ESI are scratch, and ECX
 * and EDX, which calls change, are saved around a call while the frame hands them out. References
 * are handles: the object is at handle_obj, and an array's length is in its handle_methods word
 * above the flag bits. A method is called at the compiled code of its methodblock, which a
 * METHODIDREF slot holds, or for a virtual call the receiver's methods table at the offset in an
 * OBJECTMETHODS slot; a synchronized method locks itself. A thrown exception is left pending in
 * the execution environment and ends the method unless a handler takes it.
 */
public class BridgeIntel86 extends CodeStreamEmitter
    implements JavaOpEmitter, x86Constants, CodeConsts {
    // binary's operation for imul.
    private static final int MUL = 8;

    // Where a call leaves its result.
    private static final int NONE = 0, INT = 1, LONG = 2, FLOAT = 3;

    // As an exception label: the call needs no check for a pending exception.
    private static final Label NO_CHECK = new Label();

    /**
     * Serves as the null reference, as the zero that compares test against, and as the minuend in
     * negateLong; half returns it unchanged for both words.
     */
    private static final Immediate ZERO = new Immediate(0);
    /**
     * The word at [ESP]: just after a push it is the pushed value, which fconvert reads with fild,
     * and pushArg stores an FP argument there after lowering ESP.
     */
    private static final RegisterOffset TOP = new RegisterOffset(0, ESP, 1);
    /**
     * Bit i of saved stands for CALLER_SAVED[i], so begin and finish rely on this order: ECX is
     * pushed before EDX and popped after it.
     */
    private static final Register[] CALLER_SAVED = {ECX, EDX};
    /**
     * entry pushes these in this order and leave pops them in reverse; ESI is kept in every method
     * because this class uses it as scratch, EBX and EDI only when the frame allocated them.
     */
    private static final Register[] CALLEE_SAVED = {EBX, ESI, EDI};

    // The exceptions that GETKNOWNXCEPT makes, by their code.
    private static final String[] KNOWN = {"java.lang.ArithmeticException",
        "java.lang.ArrayIndexOutOfBoundsException", "java.lang.ClassCastException",
        "java.lang.NegativeArraySizeException", "java.lang.NullPointerException",
        "java.lang.ArrayStoreException"};

    /**
     * The same object as the inherited codeStream, held with its x86 type so the instruction
     * methods can be called on it.
     */
    private Arch86CodeStream cs;
    /**
     * Supplies the frame size, the FP register count, the stack slots and the locations cstackEE
     * and cstackObject, which are pushed as the execution environment and the lock.
     */
    private Intel86Frame frame;
    private MethodProperties properties;
    /**
     * When set, entry emits an INC of a zeroed code-constant slot, so the slot counts the runs of
     * the method.
     */
    private boolean countMethods;
    // The method's class, the lock of a static synchronized method.
    private Metaclass owner;
    // The FP registers across a call, then a call's FP result.
    private RegisterOffset[] fpSaves;
    /**
     * Shared code that leaves the method with its exception still pending in the execution
     * environment; end emits it only if exitUsed.
     */
    private CodeLabel exit;
    /**
     * Set only by target(null); if no exception path needs the exit, end emits nothing.
     */
    private boolean exitUsed;
    // The caller-saved registers pushed by begin, as bits.
    private int saved;

    public BridgeIntel86(Intel86Frame frame, Metaclass owner, ProcessorInfo target,
                         boolean countCycles, boolean countMethods)
        throws CodeGenerationException {
        this.frame = frame;
        this.countMethods = countMethods;
        this.owner = owner;
        properties = frame.getMethodProperties();
        codeStream = cs = new Arch86CodeStream(target, properties, countCycles);
        cs.isSynchronized = properties.isSynchronized;
        // Sizes the save area from the frame's FP register count k: k slots of two words for
        // spilling the x87 stack around a call, plus slot k for a call's FP result. When k is 0
        // there is nothing to spill and no slots are taken.
        int k = frame.getFPURegCount();
        fpSaves = new RegisterOffset[k == 0 ? 0 : k + 1];
        for (int i = 0; i < fpSaves.length; i++) {
            fpSaves[i] = frame.allocateStackEntry(2);
        }
        exit = cs.allocateLabel("exit", true);
    }

    private static Immediate imm(int value) {
        return new Immediate(value);
    }

    /**
     * The frame's x87 registers are the FP array entries, and a register's number is its depth
     * ST(i) while nothing is pushed above the frame registers.
     */
    private static boolean isFP(Location l) {
        return Arrays.asList(FP).contains(l);
    }

    private static int number(Location l) {
        return ((Register) l).getNumber();
    }

    /**
     * Size in bytes of a memory location, 4 or 8, which the x87 instructions take as the operand
     * size, so a float slot is one word and a double slot two.
     */
    private static int bytes(Location l) {
        return 4 * ((RegisterOffset) l).getSize();
    }

    private static int words(Location l) {
        return l instanceof RegisterOffset ? ((RegisterOffset) l).getSize() : 1;
    }

    // Word i of a location in memory; a register or an immediate is its own low word.
    private static Location half(Location l, int i) {
        if (!(l instanceof RegisterOffset)) {
            return l;
        }
        RegisterOffset m = (RegisterOffset) l;
        return new RegisterOffset(m.getOffset() + 4 * i, m.getBase(), 1);
    }

    /**
     * The destination register when d is one, else EAX, so a value can be formed in place and
     * copied out by move.
     */
    private static Register reg(Location l) {
        return l instanceof Register ? (Register) l : EAX;
    }

    /**
     * Everything that is not void, long, float or double, references included, comes back in EAX
     * as INT.
     */
    private static int kind(JavaType type) {
        return type.isVoidType() ? NONE : type.isLongType() ? LONG
            : type.isFloatType() || type.isDoubleType() ? FLOAT : INT;
    }

    private static CodeGenerationException failure(MetaclassLoaderException e) {
        return new CodeGenerationException(e.getMessage());
    }

    /**
     * The constant slot whose word is the service's address; used as an operand, it makes call go
     * through that word.
     */
    private CodeLabel svc(int service) {
        return cs.allocateAddrCodeConstant(service, 0);
    }

    /**
     * As an operand the slot reads as the class object itself, so pushing it passes the class to a
     * service.
     */
    private CodeLabel classObject(ConstantPoolReference r) {
        return cs.allocateAddrCodeConstant(CLASSOBJECT, r.index);
    }

    // The internal name of a type, for the services that take one.
    private void name(JavaType type) {
        cs.lea(EAX, cs.allocateStringCodeConstant(type.getInternalClassName(), false));
    }

    // Where an exception goes: the handler, or the end of the method.
    private CodeLabel target(Label exception) {
        // Returning exit marks it as used, which makes end emit it.
        if (exception != null) {
            return (CodeLabel) exception;
        }
        exitUsed = true;
        return exit;
    }

    // A register, or the one holding the value of l.
    private Register base(Location l) {
        // A memory location is loaded into ESI, so the register returned is valid only until the
        // next use of ESI.
        if (l instanceof Register) {
            return (Register) l;
        }
        cs.mov(4, ESI, l);
        return ESI;
    }

    private void move(Location d, Location s) {
        if (d == s) {
            return;
        }
        // x86 has no memory-to-memory mov, so when neither side is a register and the source is
        // not an immediate, the word goes through EAX.
        if (!(d instanceof Register || s instanceof Register || s instanceof Immediate)) {
            cs.mov(4, EAX, s);
            s = EAX;
        }
        cs.mov(4, d, s);
    }

    private void load(Location d, CompilerObject src) {
        // src may be any memory operand; it lands directly in d when d is a register, else in EAX
        // and then d.
        Register r = reg(d);
        cs.mov(4, r, src);
        move(d, r);
    }

    // Pushes the value onto the x87 stack, on which pushed values lie already.
    private void fload(Location l, int pushed) {
        // Pushed values deepen the frame registers: with one value pushed, frame register FP1 is
        // at ST(2).
        if (isFP(l)) {
            cs.fld(8, FP[number(l) + pushed]);
        } else {
            cs.fld(bytes(l), l);
        }
    }

    // Pops ST(0) into l.
    private void fstore(Location l) {
        // While the value is on top, frame register i is at ST(i+1); fstp there overwrites it and
        // the pop brings it back to ST(i). Example: d = FP2 stores to ST(3).
        if (isFP(l)) {
            cs.fst(8, FP[number(l) + 1], true);
        } else {
            cs.fst(bytes(l), l, true);
        }
    }

    public Label newLabel(String name) {
        return cs.allocateLabel(name, true);
    }

    public Label newLabel() {
        return newLabel("L");
    }

    public void label(Label label) throws CodeGenerationException {
        cs.affixHere((CodeLabel) label);
    }

    public void jump(Label label) {
        cs.jmp((CodeLabel) label);
    }

    /**
     * Order: save EBP, reserve the frame, push the callee-saved registers, then the counters and
     * the monitor, and the FLDZs last. The lock call in this method therefore runs before any
     * frame FP register exists and needs no spill.
     */
    public void entry(String name, Location[] parameters) throws CodeGenerationException {
        cs.push(EBP);
        cs.mov(4, EBP, ESP);
        if (frame.getFrameSize() > 0) {
            cs.alu(SUB, ESP, imm(frame.getFrameSize()));
        }
        for (int i = 0; i < CALLEE_SAVED.length; i++) {
            if (CALLEE_SAVED[i] == ESI || CALLEE_SAVED[i].isAllocated()) {
                cs.push(CALLEE_SAVED[i]);
            }
        }
        if (countMethods) {
            cs.unary(INC, cs.allocateAddrZeroSlot());
        }
        if (cs.isCountingCycles()) {
            // The hash of the method name is the counter ID that gen_reportCycleCounter reports in
            // leave.
            cs.gen_startCycleCounter(name.hashCode());
        }
        if (properties.isSynchronized) {
            lock(MONITORENTER);
        }
        // Each zero makes one frame FP register exist on the x87 stack; fload, fstore, finish and
        // leave all count on this depth.
        for (int i = 0; i < frame.getFPURegCount(); i++) {
            cs.op(FLDZ);
        }
    }

    // Calls the monitor service on the method's lock: the receiver, or the class if static.
    private void lock(int service) throws CodeGenerationException {
        if (properties.isStatic) {
            try {
                // A static method locks the class object read from its own pool entry.
                cs.push(cs.allocateAddrCodeConstant(CLASSOBJECT, owner.getPoolIndex(owner)));
            } catch (MetaclassLoaderException e) {
                throw failure(e);
            }
        } else {
            cs.push(frame.cstackObject);
        }
        cs.push(frame.cstackEE);
        cs.call(svc(service));
        cs.alu(ADD, ESP, imm(8));
    }

    // Returns, the result in place; an FP result lies on top of the FP registers.
    private void leave(boolean fpResult) throws CodeGenerationException {
        // With an FP result on top, fstp ST(1) copies the result over the register below it and
        // pops, so after k rounds only the result is left; otherwise fstp ST(0) just pops.
        // Example, k = 2 with a result: [r, f0, f1] becomes [r, f1], then [r].
        for (int i = frame.getFPURegCount(); i > 0; i--) {
            cs.fst(8, FP[fpResult ? 1 : 0], true);
        }
        // The monitor service and gen_reportCycleCounter may change EAX and EDX, which hold an int
        // or long result, so both are kept on the stack across those calls.
        boolean keep = properties.isSynchronized || cs.isCountingCycles();
        if (keep) {
            cs.push(EAX);
            cs.push(EDX);
        }
        if (properties.isSynchronized) {
            lock(MONITOREXIT);
        }
        if (cs.isCountingCycles()) {
            cs.gen_reportCycleCounter();
        }
        if (keep) {
            cs.pop(EDX);
            cs.pop(EAX);
        }
        for (int i = CALLEE_SAVED.length; --i >= 0; ) {
            if (CALLEE_SAVED[i] == ESI || CALLEE_SAVED[i].isAllocated()) {
                cs.pop(CALLEE_SAVED[i]);
            }
        }
        // Restoring ESP from EBP drops the whole frame area at once; the caller pops the
        // arguments, so ret pops nothing.
        cs.mov(4, ESP, EBP);
        cs.pop(EBP);
        cs.ret(0);
    }

    /**
     * Must be the last emitting call: the exit lands after the body and is reached only by jumps
     * from target(null). It returns through leave without setting a result, and the exception
     * stays pending for the caller's check.
     */
    public void end() throws CodeGenerationException {
        if (exitUsed) {
            cs.affixHere(exit);
            leave(false);
        }
    }

    public void copy(Location d, Location s) {
        // An FP location on either side sends the value through the x87 stack, where fld and fstp
        // convert between 4- and 8-byte forms. Otherwise the value is copied word by word, two
        // words for a long or double in memory.
        if (isFP(d) || isFP(s)) {
            fload(s, 0);
            fstore(d);
        } else {
            for (int i = 0; i < Math.max(words(d), words(s)); i++) {
                move(half(d, i), half(s, i));
            }
        }
    }

    public void printMessage(String message) {
        // EAX carries the string address as the single PRINTF argument, and no exception check
        // follows.
        cs.lea(EAX, cs.allocateStringCodeConstant(message, false));
        service(PRINTF, null, NONE, NO_CHECK, EAX);
    }

    /*
     * Calls
     */

    // Pushes ECX and EDX while the frame uses them, unless they get the result.
    private void begin(Location result) {
        // A register that receives the result is not pushed, since popping it in finish would
        // overwrite the result. saved is reset here and read by finish, so no other begin may come
        // between the two.
        saved = 0;
        for (int i = 0; i < CALLER_SAVED.length; i++) {
            if (CALLER_SAVED[i].isAllocated() && CALLER_SAVED[i] != result) {
                cs.push(CALLER_SAVED[i]);
                saved |= 1 << i;
            }
        }
    }

    private void pushArg(Location l, int words) {
        // An FP register cannot be pushed: ESP is lowered by 4 or 8 bytes, and the register, at
        // ST(number) because nothing is pushed yet, is stored there as a float or double. A memory
        // pair is pushed high word first, so the low word lies at the lower address.
        if (isFP(l)) {
            cs.alu(SUB, ESP, imm(4 * words));
            cs.fld(8, FP[number(l)]);
            cs.fst(4 * words, TOP, true);
        } else {
            for (int i = words; --i >= 0; ) {
                cs.push(half(l, i));
            }
        }
    }

    /**
     * Calls target with bytes of arguments pushed since begin, keeping the FP registers in their
     * slots meanwhile, then stores the result and goes to exception if one is pending.
     */
    private void finish(CompilerObject target, int bytes, Location result, int kind,
                        Label exception) {
        // Storing ST(0) k times moves FP0 to FP(k-1) into fpSaves[0..k-1] in frame order, leaving
        // the x87 stack empty for the call.
        int k = frame.getFPURegCount();
        for (int i = 0; i < k; i++) {
            cs.fst(8, fpSaves[i], true);
        }
        cs.call(target);
        if (bytes > 0) {
            cs.alu(ADD, ESP, imm(bytes));
        }
        // An FP result comes back in ST(0); it is parked in the extra slot fpSaves[k] so the frame
        // registers can be reloaded beneath it.
        if (kind == FLOAT && k > 0) {
            cs.fst(8, fpSaves[k], true);
        }
        // Reloading from k-1 down to 0 leaves FP0 at ST(0) again, and the parked result then goes
        // on top.
        for (int i = k; --i >= 0; ) {
            cs.fld(8, fpSaves[i]);
        }
        if (kind == FLOAT) {
            if (k > 0) {
                cs.fld(8, fpSaves[k]);
            }
            // With no result location, the FP result is popped and dropped.
            if (result == null) {
                cs.fst(8, FP0, true);
            } else {
                fstore(result);
            }
        } else if (kind == LONG) {
            // Stored before the register pops, because EDX holds the high word and may be one of
            // the registers that are popped.
            cs.mov(4, half(result, 0), EAX);
            cs.mov(4, half(result, 1), EDX);
        }
        for (int i = CALLER_SAVED.length; --i >= 0; ) {
            if ((saved & 1 << i) != 0) {
                cs.pop(CALLER_SAVED[i]);
            }
        }
        // EAX is not among the popped registers, so an int result survives them and is moved
        // afterwards.
        if (kind == INT && result != null) {
            move(result, EAX);
        }
        if (exception != NO_CHECK) {
            // The pending test reads the exceptionKind byte of the execution environment; a
            // nonzero byte jumps to the handler or to the exit. ESI is the work register here.
            cs.mov(4, ESI, frame.cstackEE);
            cs.movx(false, 1, ESI, new RegisterOffset(execenv_exceptionKind, ESI, 1));
            cs.test(ESI, ESI);
            cs.jcc(JNE, target(exception));
        }
    }

    // Calls a service with one-word arguments.
    private void service(int service, Location result, int kind, Label exception,
                         CompilerObject... args) {
        // Arguments are pushed last first, so args[0] lies lowest as the first argument. Each is
        // one word, and a CodeLabel argument pushes the word in its constant slot.
        begin(result);
        for (int i = args.length; --i >= 0; ) {
            cs.push(args[i]);
        }
        finish(svc(service), 4 * args.length, result, kind, exception);
    }

    private void longService(int service, Location d, Location a, Location b) {
        // Each long goes as two words, low then high, so the service sees a.low, a.high, b.low,
        // b.high and returns the long in EDX:EAX.
        service(service, d, LONG, NO_CHECK, half(a, 0), half(a, 1), half(b, 0), half(b, 1));
    }

    /**
     * Calls the method of kind METHODIDREF, OBJECTMETHODS for a virtual call, or FINDINTERFACE,
     * which finds the methodblock of the receiver's class for an interface call.
     */
    private void invoke(int kind, Method method, ConstantPoolReference ref, Location[] args,
                        Location result, Label exception) throws CodeGenerationException {
        JavaType[] types;
        int returns;
        try {
            types = method.getParameterTypes();
            returns = kind(method.getReturnType());
        } catch (MetaclassLoaderException e) {
            throw failure(e);
        }
        begin(result);
        // bytes starts at 4 for the execution environment pushed after the arguments. receiver is
        // 1 when args holds a receiver beyond the declared parameters and 0 for a static call.
        // Example: an instance method (long, int) pushes 4 + 8 + 4 bytes of arguments, so bytes
        // ends at 20.
        int bytes = 4, receiver = args.length - types.length;
        for (int i = args.length; --i >= 0; ) {
            int words = i < receiver ? 1 : types[i - receiver].vmWords();
            pushArg(args[i], words);
            bytes += 4 * words;
        }
        cs.push(frame.cstackEE);
        CodeLabel slot = cs.allocateAddrCodeConstant(kind == OBJECTMETHODS ? kind : METHODIDREF,
                                                     ref.index);
        if (kind == OBJECTMETHODS) {
            // Virtual: the receiver's methods word plus the slot's offset gives the entry whose
            // methodtable_methods word is the methodblock. base may load the receiver handle into
            // ESI.
            cs.mov(4, EAX, new RegisterOffset(handle_methods, base(args[0]), 1));
            cs.alu(ADD, EAX, slot);
            cs.mov(4, EAX, new RegisterOffset(methodtable_methods, EAX, 1));
        } else if (kind == FINDINTERFACE) {
            // The receiver and the slot's word are passed to FINDINTERFACE, which leaves the
            // methodblock in EAX. Its 8 bytes are popped at once, so only the method's arguments
            // stay pushed for finish.
            cs.push(slot);
            cs.push(args[0]);
            cs.call(svc(FINDINTERFACE));
            cs.alu(ADD, ESP, imm(8));
        } else {
            cs.mov(4, EAX, slot);
        }
        // Each kind leaves the methodblock in EAX, and the call goes through its
        // methodblock_CompiledCode word.
        finish(new RegisterOffset(methodblock_CompiledCode, EAX, 1), bytes, result, returns,
               exception);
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
        // The qualified name lets Intel86MathInline replace a static call with inline code; a real
        // call is emitted only when it declines.
        String name = method.getDefiningClass().getName() + "." + method.getName();
        if (!Intel86MathInline.inlineOp(name, cs, arguments, result)) {
            invoke(METHODIDREF, method, reference, arguments, result, exception);
        }
    }

    public void invokeInterface(Method method, ConstantPoolReference reference,
                                Location[] arguments, Location result, Label exception)
        throws CodeGenerationException {
        invoke(FINDINTERFACE, method, reference, arguments, result, exception);
    }

    public void returnVoid() throws CodeGenerationException {
        leave(false);
    }

    public void returnValue(Location value, JavaType type) throws CodeGenerationException {
        // The result goes where callers look for it: ST(0), which leave keeps above the trimmed FP
        // registers, or EAX, plus EDX with the high word for a long.
        int kind = kind(type);
        if (kind == FLOAT) {
            fload(value, 0);
        } else {
            move(EAX, half(value, 0));
            if (kind == LONG) {
                cs.mov(4, EDX, half(value, 1));
            }
        }
        leave(kind == FLOAT);
    }

    /*
     * Constants
     */

    public void loadIntConstant(Location d, int value) {
        move(d, imm(value));
    }

    public void loadNullConstant(Location d) {
        move(d, ZERO);
    }

    public void loadLongConstant(Location d, long value) {
        // Example: 0x100000002L stores low word 2 and high word 1.
        move(half(d, 0), imm((int) value));
        move(half(d, 1), imm((int) (value >> 32)));
    }

    public void loadFloatConstant(Location d, float value) {
        // An FP register is loaded by fld of a 4-byte float constant; any other location gets the
        // raw IEEE bits as an int.
        if (isFP(d)) {
            cs.fld(4, cs.allocateFloatCodeConstant(value));
            fstore(d);
        } else {
            move(d, imm(Float.floatToIntBits(value)));
        }
    }

    public void loadDoubleConstant(Location d, double value) {
        if (isFP(d)) {
            cs.fld(8, cs.allocateDoubleCodeConstant(value));
            fstore(d);
        } else {
            // Outside the x87 registers, a double is stored as the two words of its bit pattern,
            // as a long would be.
            loadLongConstant(d, Double.doubleToLongBits(value));
        }
    }

    /** The String of a pool entry, from the constant pool of the current frame. */
    public void loadStringConstant(Location d, String value, ConstantPoolReference reference) {
        // Follows the chain execution environment, current frame, constant pool in ESI, then reads
        // word reference.index, at 4 bytes per entry.
        cs.mov(4, ESI, frame.cstackEE);
        cs.mov(4, ESI, new RegisterOffset(execenv_currentFrame, ESI, 1));
        cs.mov(4, ESI, new RegisterOffset(javaframe_constantpool, ESI, 1));
        load(d, new RegisterOffset(4 * reference.index, ESI, 1));
    }

    public void loadClassConstant(Location d, ReferenceType type,
                                  ConstantPoolReference reference) {
        // The CLASSOBJECT slot of the pool entry reads as the class object, which goes into d.
        load(d, classObject(reference));
    }

    /*
     * Conversions
     */

    public void convertIntToLong(Location d, Location a) {
        move(EAX, a);
        move(half(d, 0), EAX);
        // SAR by 31 turns EAX into the sign word: 0 when a is not negative, all ones when it is.
        // Example: a = -5 gives low 0xFFFFFFFB and high 0xFFFFFFFF.
        cs.shift(SAR, EAX, imm(31));
        move(half(d, 1), EAX);
    }

    // Pushes the value onto the x87 stack, read as an integer if integer, and pops it into d.
    private void fconvert(Location d, Location a, boolean integer) {
        if (!integer) {
            fload(a, 0);
        } else if (a instanceof RegisterOffset) {
            // fild reads a 4-byte int or an 8-byte long straight from memory.
            cs.fild(bytes(a), a);
        } else {
            // fild has no register or immediate form, so the value is pushed and read at [ESP];
            // pop EAX then restores ESP and changes only the scratch EAX.
            cs.push(a);
            cs.fild(4, TOP);
            cs.pop(EAX);
        }
        // A 4-byte memory destination gets float precision from the fstp.
        fstore(d);
    }

    public void convertIntToFloat(Location d, Location a) {
        fconvert(d, a, true);
    }

    public void convertIntToDouble(Location d, Location a) {
        fconvert(d, a, true);
    }

    public void convertLongToFloat(Location d, Location a) {
        fconvert(d, a, true);
    }

    public void convertLongToDouble(Location d, Location a) {
        fconvert(d, a, true);
    }

    public void convertFloatToDouble(Location d, Location a) {
        fconvert(d, a, false);
    }

    public void convertDoubleToFloat(Location d, Location a) {
        fconvert(d, a, false);
    }

    private void narrow(Location d, Location a, boolean signed, int size) {
        // movsx and movzx need a register or memory source, and the byte or half register they
        // read carries the full register's number, which is AL or AX for EAX, so a non-memory
        // source is moved to EAX first. Example: 200 to byte gives -56, and -1 to char gives
        // 65535.
        if (!(a instanceof RegisterOffset)) {
            move(EAX, a);
            a = EAX;
        }
        Register r = reg(d);
        cs.movx(signed, size, r, a);
        move(d, r);
    }

    public void convertIntToByte(Location d, Location a) {
        narrow(d, a, true, 1);
    }

    public void convertIntToChar(Location d, Location a) {
        narrow(d, a, false, 2);
    }

    public void convertIntToShort(Location d, Location a) {
        narrow(d, a, true, 2);
    }

    public void convertLongToInt(Location d, Location a) {
        // The low word is the int, so truncation needs only the move.
        move(d, half(a, 0));
    }

    // Converts to an integer through a service, which rounds toward zero as Java does.
    private void convert(int service, Location d, Location a, int words, int kind) {
        // The FP value is pushed as a float or double (words 1 or 2), and the result comes back in
        // EAX or EDX:EAX.
        begin(d);
        pushArg(a, words);
        finish(svc(service), 4 * words, d, kind, NO_CHECK);
    }

    public void convertFloatToInt(Location d, Location a) {
        convert(CONVERTFLOATTOINT, d, a, 1, INT);
    }

    public void convertFloatToLong(Location d, Location a) {
        convert(CONVERTFLOATTOLONG, d, a, 1, LONG);
    }

    public void convertDoubleToInt(Location d, Location a) {
        convert(CONVERTDOUBLETOINT, d, a, 2, INT);
    }

    public void convertDoubleToLong(Location d, Location a) {
        convert(CONVERTDOUBLETOLONG, d, a, 2, LONG);
    }

    /*
     * int arithmetic
     */

    private void binary(int op, Location d, Location a, Location b) {
        // d is the work register only when it is a register other than b; otherwise move(r, a)
        // would overwrite b before it is read. Example: d = b = ECX for a - b goes through EAX.
        Register r = d instanceof Register && d != b ? (Register) d : EAX;
        move(r, a);
        // imul has only the forms reg *= reg/mem and reg = reg * imm, so MUL takes its own path.
        // alu encodes op in three bits, so MUL = 8 cannot clash with an ALU operation.
        if (op == MUL) {
            cs.imul(r, b);
        } else {
            cs.alu(op, r, b);
        }
        move(d, r);
    }

    public void addInt(Location d, Location a, Location b) {
        binary(ADD, d, a, b);
    }

    public void subtractInt(Location d, Location a, Location b) {
        binary(SUB, d, a, b);
    }

    public void multiplyInt(Location d, Location a, Location b) {
        binary(MUL, d, a, b);
    }

    public void andInt(Location d, Location a, Location b) {
        binary(AND, d, a, b);
    }

    public void orInt(Location d, Location a, Location b) {
        binary(OR, d, a, b);
    }

    public void xorInt(Location d, Location a, Location b) {
        binary(XOR, d, a, b);
    }

    // idiv, except that MIN_VALUE / -1, which traps, is taken as the negation it is in Java.
    private void divide(Location d, Location a, Location b, boolean remainder)
        throws CodeGenerationException {
        CodeLabel divide = cs.allocateLabel("divide", true), done = cs.allocateLabel("done", true);
        move(EAX, a);
        move(ESI, b);
        // IDIV traps on MIN_VALUE / -1, so a divisor of -1 avoids it: the quotient is -a, which
        // wraps MIN_VALUE back to MIN_VALUE as in Java, and the remainder is 0.
        cs.alu(CMP, ESI, imm(-1));
        cs.jcc(JNE, divide);
        if (remainder) {
            cs.alu(XOR, EAX, EAX);
        } else {
            cs.unary(NEG, EAX);
        }
        cs.jmp(done);
        cs.affixHere(divide);
        // CDQ and IDIV overwrite EDX, so EDX is saved when the frame uses it, unless it is d,
        // which is written anyway.
        boolean save = EDX.isAllocated() && d != EDX;
        if (save) {
            cs.push(EDX);
        }
        // CDQ sign-extends EAX into EDX to form the dividend; IDIV truncates toward zero as Java
        // does. Example: 7 / -2 leaves EAX -3 and EDX 1.
        cs.op(CDQ);
        cs.unary(IDIV, ESI);
        if (remainder) {
            cs.mov(4, EAX, EDX);
        }
        if (save) {
            cs.pop(EDX);
        }
        cs.affixHere(done);
        move(d, EAX);
    }

    public void divideInt(Location d, Location a, Location b) throws CodeGenerationException {
        divide(d, a, b, false);
    }

    public void remainderInt(Location d, Location a, Location b) throws CodeGenerationException {
        divide(d, a, b, true);
    }

    private void shift(int op, Location d, Location a, Location b) {
        move(EAX, a);
        // A constant count is masked to 0..31 as Java requires, so 33 shifts by 1. A variable
        // count must be in CL, where the hardware masks it the same way.
        if (b instanceof Immediate) {
            cs.shift(op, EAX, imm(((Immediate) b).getValue() & 31));
        } else {
            // ECX is saved only when it holds a live value other than the count and is not the
            // destination. a is already in EAX, so loading ECX cannot clobber it.
            boolean save = b != ECX && ECX.isAllocated() && d != ECX;
            if (save) {
                cs.push(ECX);
            }
            move(ECX, b);
            cs.shift(op, EAX, ECX);
            if (save) {
                cs.pop(ECX);
            }
        }
        move(d, EAX);
    }

    public void shiftLeftInt(Location d, Location a, Location b) {
        shift(SHL, d, a, b);
    }

    public void shiftRightInt(Location d, Location a, Location b) {
        shift(SAR, d, a, b);
    }

    public void shiftRightUnsignedInt(Location d, Location a, Location b) {
        shift(SHR, d, a, b);
    }

    public void negateInt(Location d, Location a) {
        Register r = reg(d);
        move(r, a);
        cs.unary(NEG, r);
        move(d, r);
    }

    /*
     * long arithmetic, on the two words of the stack slots
     */

    private void pair(int low, int high, Location d, Location a, Location b) {
        // mov leaves the flags alone, so the carry or borrow of the low-word operation survives
        // the moves and reaches ADC or SBB on the high words.
        for (int i = 0; i < 2; i++) {
            move(EAX, half(a, i));
            cs.alu(i == 0 ? low : high, EAX, half(b, i));
            move(half(d, i), EAX);
        }
    }

    public void addLong(Location d, Location a, Location b) {
        pair(ADD, ADC, d, a, b);
    }

    public void subtractLong(Location d, Location a, Location b) {
        pair(SUB, SBB, d, a, b);
    }

    public void andLong(Location d, Location a, Location b) {
        pair(AND, AND, d, a, b);
    }

    public void orLong(Location d, Location a, Location b) {
        pair(OR, OR, d, a, b);
    }

    public void xorLong(Location d, Location a, Location b) {
        pair(XOR, XOR, d, a, b);
    }

    public void negateLong(Location d, Location a) {
        // Computed as 0 - a; ZERO is loaded by mov, which keeps the low borrow. Example: a = 1
        // gives low 0xFFFFFFFF with a borrow, then high 0 - 0 - 1 = 0xFFFFFFFF, so -1.
        pair(SUB, SBB, d, ZERO, a);
    }

    public void multiplyLong(Location d, Location a, Location b) {
        longService(LONGMUL, d, a, b);
    }

    public void divideLong(Location d, Location a, Location b) {
        longService(LONGDIV, d, a, b);
    }

    public void remainderLong(Location d, Location a, Location b) {
        longService(REMLONG, d, a, b);
    }

    public void shiftLeftLong(Location d, Location a, Location b) {
        // The long goes as its two words, low first, and the count as a third one-word argument.
        service(LSHIFTLONG, d, LONG, NO_CHECK, half(a, 0), half(a, 1), b);
    }

    public void shiftRightLong(Location d, Location a, Location b) {
        service(RSHIFTLONG, d, LONG, NO_CHECK, half(a, 0), half(a, 1), b);
    }

    public void shiftRightUnsignedLong(Location d, Location a, Location b) {
        service(RSHIFTULONG, d, LONG, NO_CHECK, half(a, 0), half(a, 1), b);
    }

    /*
     * float and double arithmetic on the x87 stack
     */

    private void fbinary(int op, Location d, Location a, Location b) {
        // After a is pushed, frame register b sits one deeper, at ST(number + 1); a memory b
        // serves directly as a 4- or 8-byte operand.
        fload(a, 0);
        if (isFP(b)) {
            cs.farith(op, 8, FP[number(b) + 1]);
        } else {
            cs.farith(op, bytes(b), b);
        }
        fstore(d);
    }

    private void fremainder(Location d, Location a, Location b) throws CodeGenerationException {
        CodeLabel loop = cs.allocateLabel("fprem", true);
        // b is pushed first, then a with one value already pushed, leaving ST(0) = a and ST(1) =
        // b.
        fload(b, 0);
        fload(a, 1);
        cs.affixHere(loop);
        // FPREM may reduce only partly and then sets C2; FNSTSW AX and SAHF move C2 into the
        // parity flag, and JP repeats until the remainder is complete. The result truncates like
        // Java's %, and EAX is overwritten.
        cs.op(FPREM);
        cs.op(FNSTSW_AX);
        cs.op(SAHF);
        cs.jcc(JP, loop);
        // fstp ST(1) writes the result over b and pops, leaving only the result to store.
        cs.fst(8, FP1, true);
        fstore(d);
    }

    private void fnegate(Location d, Location a) {
        fload(a, 0);
        cs.op(FCHS);
        fstore(d);
    }

    public void addFloat(Location d, Location a, Location b) {
        fbinary(FADD, d, a, b);
    }

    public void subtractFloat(Location d, Location a, Location b) {
        fbinary(FSUB, d, a, b);
    }

    public void multiplyFloat(Location d, Location a, Location b) {
        fbinary(FMUL, d, a, b);
    }

    public void divideFloat(Location d, Location a, Location b) {
        fbinary(FDIV, d, a, b);
    }

    public void remainderFloat(Location d, Location a, Location b)
        throws CodeGenerationException {
        fremainder(d, a, b);
    }

    public void negateFloat(Location d, Location a) {
        fnegate(d, a);
    }

    public void addDouble(Location d, Location a, Location b) {
        fbinary(FADD, d, a, b);
    }

    public void subtractDouble(Location d, Location a, Location b) {
        fbinary(FSUB, d, a, b);
    }

    public void multiplyDouble(Location d, Location a, Location b) {
        fbinary(FMUL, d, a, b);
    }

    public void divideDouble(Location d, Location a, Location b) {
        fbinary(FDIV, d, a, b);
    }

    public void remainderDouble(Location d, Location a, Location b)
        throws CodeGenerationException {
        fremainder(d, a, b);
    }

    public void negateDouble(Location d, Location a) {
        fnegate(d, a);
    }

    /*
     * Compares and branches
     */

    private void compareJump(int condition, Location a, Location b, Label label) {
        // CMP takes neither an immediate first nor two memory operands, so a goes to EAX in those
        // cases; b may stay an immediate.
        if (a instanceof Immediate
            || !(a instanceof Register || b instanceof Register || b instanceof Immediate)) {
            move(EAX, a);
            a = EAX;
        }
        cs.alu(CMP, a, b);
        cs.jcc(condition, (CodeLabel) label);
    }

    /**
     * Jumps on the long comparison of a and b: JE or JNE on a xor b, with b null meaning 0, and
     * JL or JGE on the flags of the subtraction a - b, to which JG and JLE swap the operands.
     */
    private void longJump(int condition, Location a, Location b, Label label) {
        if (condition == JE || condition == JNE) {
            move(EAX, half(a, 0));
            move(ESI, half(a, 1));
            if (b != null) {
                cs.alu(XOR, EAX, half(b, 0));
                cs.alu(XOR, ESI, half(b, 1));
            }
            // The OR of the two xor words is zero exactly when both word pairs match, which sets
            // ZF for JE or JNE.
            cs.alu(OR, EAX, ESI);
        } else {
            // After CMP and SBB, only the sign and overflow flags cover the whole 64-bit
            // difference, not ZF, so a > b is tested as b < a and a <= b as b >= a.
            if (condition == JG || condition == JLE) {
                Location t = a;
                a = b;
                b = t;
                condition = condition == JG ? JL : JGE;
            }
            // Example: a = 1, b = 2, high words 0: CMP 1, 2 borrows, then SBB 0 - 0 - 1 gives -1
            // with SF set and OF clear, so JL is taken.
            move(EAX, half(a, 0));
            cs.alu(CMP, EAX, half(b, 0));
            move(EAX, half(a, 1));
            cs.alu(SBB, EAX, half(b, 1));
        }
        cs.jcc(condition, (CodeLabel) label);
    }

    /**
     * Compares x with y and jumps on the condition of the unsigned flags, where unordered sets
     * them all: JA and JAE are not taken on NaN, JB and JBE are; JE and JNE test parity too.
     */
    private void fpJump(int condition, Location x, Location y, Label label)
        throws CodeGenerationException {
        // y is pushed, then x on top; FUCOMPP compares ST(0) = x with ST(1) = y and pops both.
        // After SAHF, x > y clears CF and ZF, x < y sets CF, equal sets ZF, and unordered sets CF,
        // ZF and PF.
        fload(y, 0);
        fload(x, 1);
        cs.op(FUCOMPP);
        cs.op(FNSTSW_AX);
        cs.op(SAHF);
        CodeLabel l = (CodeLabel) label;
        // Equal must exclude NaN, which also sets ZF, so a set PF skips past the JE.
        if (condition == JE) {
            CodeLabel unordered = cs.allocateLabel("unordered", true);
            cs.jcc(JP, unordered);
            cs.jcc(JE, l);
            cs.affixHere(unordered);
        } else {
            // Not-equal holds for NaN, so a set PF jumps first.
            if (condition == JNE) {
                cs.jcc(JP, l);
            }
            cs.jcc(condition, l);
        }
    }

    public void ifIntEqualJump(Location a, Location b, Label label) {
        compareJump(JE, a, b, label);
    }

    public void ifIntNotEqualJump(Location a, Location b, Label label) {
        compareJump(JNE, a, b, label);
    }

    public void ifIntLessThanJump(Location a, Location b, Label label) {
        compareJump(JL, a, b, label);
    }

    public void ifIntLessThanOrEqualJump(Location a, Location b, Label label) {
        compareJump(JLE, a, b, label);
    }

    public void ifIntGreaterThanJump(Location a, Location b, Label label) {
        compareJump(JG, a, b, label);
    }

    public void ifIntGreaterThanOrEqualJump(Location a, Location b, Label label) {
        compareJump(JGE, a, b, label);
    }

    public void ifIntInBoundsJump(Location a, Location b, Label label) {
        // The unsigned JB also rejects a negative index: -1 is 0xFFFFFFFF unsigned, which is never
        // below a length.
        compareJump(JB, a, b, label);
    }

    public void ifIntNotInBoundsJump(Location a, Location b, Label label) {
        compareJump(JAE, a, b, label);
    }

    public void ifIntEqualZeroJump(Location a, Label label) {
        compareJump(JE, a, ZERO, label);
    }

    public void ifIntNotEqualZeroJump(Location a, Label label) {
        compareJump(JNE, a, ZERO, label);
    }

    public void ifIntLessThanZeroJump(Location a, Label label) {
        compareJump(JL, a, ZERO, label);
    }

    public void ifIntLessThanOrEqualZeroJump(Location a, Label label) {
        compareJump(JLE, a, ZERO, label);
    }

    public void ifIntGreaterThanZeroJump(Location a, Label label) {
        compareJump(JG, a, ZERO, label);
    }

    public void ifIntGreaterThanOrEqualZeroJump(Location a, Label label) {
        compareJump(JGE, a, ZERO, label);
    }

    public void ifLongEqualJump(Location a, Location b, Label label) {
        longJump(JE, a, b, label);
    }

    public void ifLongNotEqualJump(Location a, Location b, Label label) {
        longJump(JNE, a, b, label);
    }

    public void ifLongLessThanJump(Location a, Location b, Label label) {
        longJump(JL, a, b, label);
    }

    public void ifLongLessThanOrEqualJump(Location a, Location b, Label label) {
        longJump(JLE, a, b, label);
    }

    public void ifLongGreaterThanJump(Location a, Location b, Label label) {
        longJump(JG, a, b, label);
    }

    public void ifLongGreaterThanOrEqualJump(Location a, Location b, Label label) {
        longJump(JGE, a, b, label);
    }

    public void ifLongEqualZeroJump(Location a, Label label) {
        longJump(JE, a, null, label);
    }

    public void ifLongNotEqualZeroJump(Location a, Label label) {
        longJump(JNE, a, null, label);
    }

    public void ifFloatEqualJump(Location a, Location b, Label label)
        throws CodeGenerationException {
        fpJump(JE, a, b, label);
    }

    public void unlessFloatEqualJump(Location a, Location b, Label label)
        throws CodeGenerationException {
        fpJump(JNE, a, b, label);
    }

    public void ifFloatLessThanJump(Location a, Location b, Label label)
        throws CodeGenerationException {
        // a < b is emitted as b > a so that JA, false on NaN, applies; each unless form uses the
        // complement, here JBE, which is taken on NaN.
        fpJump(JA, b, a, label);
    }

    public void unlessFloatLessThanJump(Location a, Location b, Label label)
        throws CodeGenerationException {
        fpJump(JBE, b, a, label);
    }

    public void ifFloatLessThanOrEqualJump(Location a, Location b, Label label)
        throws CodeGenerationException {
        // a <= b becomes b >= a with JAE, which needs CF clear and so is false on NaN.
        fpJump(JAE, b, a, label);
    }

    public void unlessFloatLessThanOrEqualJump(Location a, Location b, Label label)
        throws CodeGenerationException {
        fpJump(JB, b, a, label);
    }

    public void ifFloatGreaterThanJump(Location a, Location b, Label label)
        throws CodeGenerationException {
        fpJump(JA, a, b, label);
    }

    public void unlessFloatGreaterThanJump(Location a, Location b, Label label)
        throws CodeGenerationException {
        fpJump(JBE, a, b, label);
    }

    public void ifFloatGreaterThanOrEqualJump(Location a, Location b, Label label)
        throws CodeGenerationException {
        fpJump(JAE, a, b, label);
    }

    public void unlessFloatGreaterThanOrEqualJump(Location a, Location b, Label label)
        throws CodeGenerationException {
        fpJump(JB, a, b, label);
    }

    public void ifDoubleEqualJump(Location a, Location b, Label label)
        throws CodeGenerationException {
        fpJump(JE, a, b, label);
    }

    public void unlessDoubleEqualJump(Location a, Location b, Label label)
        throws CodeGenerationException {
        fpJump(JNE, a, b, label);
    }

    public void ifDoubleLessThanJump(Location a, Location b, Label label)
        throws CodeGenerationException {
        fpJump(JA, b, a, label);
    }

    public void unlessDoubleLessThanJump(Location a, Location b, Label label)
        throws CodeGenerationException {
        fpJump(JBE, b, a, label);
    }

    public void ifDoubleLessThanOrEqualJump(Location a, Location b, Label label)
        throws CodeGenerationException {
        fpJump(JAE, b, a, label);
    }

    public void unlessDoubleLessThanOrEqualJump(Location a, Location b, Label label)
        throws CodeGenerationException {
        fpJump(JB, b, a, label);
    }

    public void ifDoubleGreaterThanJump(Location a, Location b, Label label)
        throws CodeGenerationException {
        fpJump(JA, a, b, label);
    }

    public void unlessDoubleGreaterThanJump(Location a, Location b, Label label)
        throws CodeGenerationException {
        fpJump(JBE, a, b, label);
    }

    public void ifDoubleGreaterThanOrEqualJump(Location a, Location b, Label label)
        throws CodeGenerationException {
        fpJump(JAE, a, b, label);
    }

    public void unlessDoubleGreaterThanOrEqualJump(Location a, Location b, Label label)
        throws CodeGenerationException {
        fpJump(JB, a, b, label);
    }

    public void ifRefEqualNullJump(Location a, Label label) {
        compareJump(JE, a, ZERO, label);
    }

    public void ifRefNotEqualNullJump(Location a, Label label) {
        compareJump(JNE, a, ZERO, label);
    }

    public void ifRefEqualJump(Location a, Location b, Label label) {
        compareJump(JE, a, b, label);
    }

    public void ifRefNotEqualJump(Location a, Location b, Label label) {
        compareJump(JNE, a, b, label);
    }

    // Asks the INSTANCE service whether the object is of the class and jumps on its answer.
    private void instance(Location object, ConstantPoolReference reference, int condition,
                          Label label) {
        // INSTANCE gets the object and the class object read from its slot and answers in EAX; the
        // instance-of jump takes a nonzero answer as true.
        service(INSTANCE, EAX, INT, NO_CHECK, object, classObject(reference));
        cs.test(EAX, EAX);
        cs.jcc(condition, (CodeLabel) label);
    }

    public void ifInstanceOfJump(Location object, ReferenceType type,
                                 ConstantPoolReference reference, Label label) {
        instance(object, reference, JNE, label);
    }

    public void ifNotInstanceOfJump(Location object, ReferenceType type,
                                    ConstantPoolReference reference, Label label) {
        instance(object, reference, JE, label);
    }

    /**
     * Table switches jump through a table of the targets in the constant table; keys too sparse
     * for one are compared in turn.
     */
    public void switchJump(Location value, int[] keys, Label[] targets, Label defaultTarget) {
        int n = keys.length;
        // keys must be ascending for this to be their span. It is a long because keys from
        // MIN_VALUE to MAX_VALUE span 2^32, which overflows int.
        long range = n == 0 ? 0 : (long) keys[n - 1] - keys[0] + 1;
        move(EAX, value);
        // A table is used for two or more keys spanning at most twice their count. Example: keys
        // 10, 11, 13 give range 4 ≤ 6 and the table [t10, t11, default, t13].
        if (n > 1 && range <= 2 * n) {
            Label[] table = new Label[(int) range];
            Arrays.fill(table, defaultTarget);
            for (int i = 0; i < n; i++) {
                table[keys[i] - keys[0]] = targets[i];
            }
            if (keys[0] != 0) {
                cs.alu(SUB, EAX, imm(keys[0]));
            }
            // After the lowest key is subtracted, one unsigned compare catches values on both
            // sides: a value below keys[0] wraps to a large unsigned number and takes the default.
            cs.alu(CMP, EAX, imm((int) range - 1));
            cs.jcc(JA, (CodeLabel) defaultTarget);
            // Entries are 4 bytes, so the index is scaled by 4 and added to the table's address
            // from lea, and the jump goes through that entry.
            cs.shift(SHL, EAX, imm(2));
            cs.lea(ESI, cs.allocateAddrCodeConstant(DATAREF, table, (CodeLabel) defaultTarget));
            cs.alu(ADD, EAX, ESI);
            cs.jmp(new RegisterOffset(0, EAX, 1));
            return;
        }
        // With zero or one key, or keys too sparse, each key gets a compare and JE in turn, then
        // the default jump.
        for (int i = 0; i < n; i++) {
            cs.alu(CMP, EAX, imm(keys[i]));
            cs.jcc(JE, (CodeLabel) targets[i]);
        }
        cs.jmp((CodeLabel) defaultTarget);
    }

    /*
     * Arrays, whose locations are the objects of their handles except for arrayLength
     */

    public void arrayLength(Location d, Location array) {
        Register r = reg(d);
        // The length is the handle_methods word shifted right by METHOD_FLAG_BITS, which drops the
        // flag bits below it; base may load the handle into ESI.
        cs.mov(4, r, new RegisterOffset(handle_methods, base(array), 1));
        cs.shift(SHR, r, imm(METHOD_FLAG_BITS));
        move(d, r);
    }

    public void dereferenceHandle(Location d, Location handle) {
        load(d, new RegisterOffset(handle_obj, base(handle), 1));
    }

    // The element, addressed through ESI unless the index is a constant.
    private RegisterOffset element(Location array, Location index, int size) {
        // A constant index folds into the displacement: index 3 of an 8-byte array gives offset
        // 24. Otherwise ESI = (index << log2 size) + array, size being 1, 2, 4 or 8. The returned
        // operand depends on ESI, so it must be used before ESI changes.
        int words = size == 8 ? 2 : 1;
        if (index instanceof Immediate) {
            return new RegisterOffset(((Immediate) index).getValue() * size, base(array), words);
        }
        move(ESI, index);
        if (size > 1) {
            cs.shift(SHL, ESI, imm(Integer.numberOfTrailingZeros(size)));
        }
        cs.alu(ADD, ESI, array);
        return new RegisterOffset(0, ESI, words);
    }

    public void arrayLoad(Location d, Location array, JavaType elementType, Location index) {
        int size = elementType.getValueSize(frame.getTarget());
        RegisterOffset e = element(array, index, size);
        if (size < 4) {
            Register r = reg(d);
            // byte and short are sign-extended and other narrow types such as char zero-extended.
            // Example: 0xFF loads as -1 for a byte, and 0xFFFF as 65535 for a char.
            cs.movx(elementType.isByteType() || elementType.isShortType(), size, r, e);
            move(d, r);
        } else {
            // A 4- or 8-byte element goes through copy, which also handles an FP destination and a
            // two-word long.
            copy(d, e);
        }
    }

    public void arrayStore(Location array, JavaType elementType, Location index,
                           Location value) {
        int size = elementType.getValueSize(frame.getTarget());
        RegisterOffset e = element(array, index, size);
        if (size < 4) {
            // A non-immediate value is moved to EAX so the 1- or 2-byte store writes AL or AX.
            // Loading EAX leaves ESI, which may address the element, unchanged.
            if (!(value instanceof Immediate)) {
                move(EAX, value);
                value = EAX;
            }
            cs.mov(size, e, value);
        } else {
            copy(e, value);
        }
    }

    /*
     * Fields
     */

    private static int words(Field field) throws CodeGenerationException {
        try {
            return field.getType().vmWords();
        } catch (MetaclassLoaderException e) {
            throw failure(e);
        }
    }

    /**
     * The field at ESI: its FIELDREF slot holds its offset in the object of the handle, or the
     * address of a static field, for a null object.
     */
    private RegisterOffset field(Location object, Field field, ConstantPoolReference reference)
        throws CodeGenerationException {
        // The slot is keyed by the class name and pool index. For a static field its word is the
        // field's address; for an instance field it is added to the object pointer.
        CodeLabel slot = cs.allocateAddrCodeConstant(FIELDREF, reference.metaclass.getName(),
                                                     reference.index, 0);
        if (object == null) {
            cs.mov(4, ESI, slot);
        } else {
            // base may put the handle in ESI, which then receives the object pointer the handle
            // holds; the returned operand is valid only while ESI is unchanged.
            cs.mov(4, ESI, new RegisterOffset(handle_obj, base(object), 1));
            cs.alu(ADD, ESI, slot);
        }
        return new RegisterOffset(0, ESI, words(field));
    }

    public void getField(Location d, Location object, Field field,
                         ConstantPoolReference reference, Label exception)
        throws CodeGenerationException {
        // copy uses only EAX as its integer scratch and leaves ESI alone, so the field operand
        // stays valid through it.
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

    /*
     * Objects, classes, monitors and exceptions
     */

    public void newObject(Location d, Metaclass type, ConstantPoolReference reference,
                          Label exception) {
        // NEWOBJECT takes the execution environment and the class object; finish moves the
        // returned handle into d and then tests for a pending exception.
        service(NEWOBJECT, d, INT, exception, frame.cstackEE, classObject(reference));
    }

    /** Arrays are allocated by the internal name of their type. */
    public void newArray(Location d, ArrayType type, ConstantPoolReference reference,
                         Location length, Label exception) {
        // name leaves the address of the type's internal name in EAX, which is pushed as the
        // second argument.
        name(type);
        service(ARRAYALLOC, d, INT, exception, frame.cstackEE, EAX, length);
    }

    /** The lengths follow their count. */
    public void newMultiArray(Location d, ArrayType type, ConstantPoolReference reference,
                              Location[] lengths, Label exception) {
        // Arguments: execution environment, name, dimension count, then one length per dimension.
        // Example: two lengths give five words.
        CompilerObject[] args = new CompilerObject[lengths.length + 3];
        name(type);
        args[0] = frame.cstackEE;
        args[1] = EAX;
        args[2] = imm(lengths.length);
        System.arraycopy(lengths, 0, args, 3, lengths.length);
        service(MULTIARRAYALLOC, d, INT, exception, args);
    }

    public void checkCast(Location d, Location object, ReferenceType type,
                          ConstantPoolReference reference, Label exception)
        throws CodeGenerationException {
        // null passes the cast without a call, and an instance jumps over the throw to cast;
        // anything else makes CLASSCASTEXC pending and leaves for the handler or the exit.
        CodeLabel cast = cs.allocateLabel("cast", true);
        compareJump(JE, object, ZERO, cast);
        instance(object, reference, JNE, cast);
        throwKnown(CLASSCASTEXC, exception);
        cs.affixHere(cast);
        copy(d, object);
    }

    /** Finds the class, which loads and initializes it. */
    public void initializeClass(Metaclass metaclass, ConstantPoolReference reference,
                                Label target, Label exception, boolean fallsThrough) {
        // FINDCLASS receives the execution environment and the class's internal name; finish then
        // branches on a pending exception.
        name(metaclass);
        service(FINDCLASS, null, NONE, exception, frame.cstackEE, EAX);
        // Unless the code that follows is target, control jumps there explicitly.
        if (!fallsThrough) {
            cs.jmp((CodeLabel) target);
        }
    }

    public void monitorEnter(Location object, Label exception) {
        service(MONITORENTER, null, NONE, exception, frame.cstackEE, object);
    }

    public void monitorExit(Location object, Label exception) {
        service(MONITOREXIT, null, NONE, exception, frame.cstackEE, object);
    }

    private void throwKnown(int code, Label exception) {
        // GETKNOWNXCEPT gets the execution environment and the exception's code, and the jump to
        // the handler or the exit that follows is unconditional.
        service(GETKNOWNXCEPT, null, NONE, NO_CHECK, frame.cstackEE, imm(code));
        cs.jmp(target(exception));
    }

    public void throwNew(Metaclass exceptionClass, Label exception) {
        // The code is the class name's position in KNOWN. Example: java.lang.NullPointerException
        // is code 4.
        throwKnown(Arrays.asList(KNOWN).indexOf(exceptionClass.getName()), exception);
    }

    public void throwObject(Location object, Label exception) {
        // SETTHROWOBJECT records the object as the thrown exception; the unconditional jump then
        // reaches the handler or the exit.
        service(SETTHROWOBJECT, null, NONE, NO_CHECK, frame.cstackEE, object);
        cs.jmp(target(exception));
    }

    public void loadException(Location d) {
        // ESI keeps the execution environment across copy, whose scratch is EAX. Clearing
        // exceptionKind after the read means the next check in finish no longer sees an exception
        // pending.
        cs.mov(4, ESI, frame.cstackEE);
        copy(d, new RegisterOffset(execenv_exception, ESI, 1));
        cs.mov(1, new RegisterOffset(execenv_exceptionKind, ESI, 1), ZERO);
    }
}
