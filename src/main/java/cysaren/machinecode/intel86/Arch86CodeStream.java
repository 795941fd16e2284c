package cysaren.machinecode.intel86;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.java.MethodProperties;
import cysaren.machinecode.CodeLabel;
import cysaren.machinecode.CodeStream;
import cysaren.machinecode.Immediate;
import cysaren.machinecode.ProcessorInfo;
import cysaren.machinecode.Register;
import cysaren.machinecode.RegisterOffset;

/**
 * The code stream of the Intel x86 target: it encodes x86 and x87 instructions into the code
 * array. Operands are Registers, RegisterOffsets, Immediates and CodeLabels: a code label is a
 * jump or call target, any other label the memory at its constant table entry. Sizes are in
 * bytes.
 */
public class Arch86CodeStream extends CodeStream implements x86Constants {
    private MethodProperties properties;
    private boolean countCycles;
    private int counterID;
    private CodeLabel cycleSlot;

    public Arch86CodeStream(ProcessorInfo target, MethodProperties properties,
                            boolean countCycles) throws CodeGenerationException {
        // x86 pointers are 32 bits wide.
        super(true, target);
        this.properties = properties;
        this.countCycles = countCycles;
    }

    /**
     * Patches the reference at code index position to the label offset target and returns the
     * token it held.
     */
    public int updateForwardRef(CodeLabel ref, int position, int target) {
        int token = retrieveWord(position);

        setWord(position, reference(ref, position, target));
        return token;
    }

    /**
     * A code reference is the displacement from the end of its word; any other is the offset of
     * the constant table entry, 4 bytes before its label, which a DATAREF fixup makes an address.
     */
    private static int reference(CodeLabel ref, int position, int target) {
        return ref.isCodeRef() ? target - position - 4 : target - 4;
    }

    private void labelWord(CodeLabel label) {
        appendWord(label.isLabelAssigned() ? reference(label, index, label.getCurrentOffset())
                   : label.genForwardRefToken());
    }

    public MethodProperties getMethodProperties() {
        return properties;
    }

    public boolean isCountingCycles() {
        return countCycles;
    }

    public void gen_startCycleCounter(int counterID) throws CodeGenerationException {
        this.counterID = counterID;
        cycleSlot = allocateAddrZeroSlot();
        op(RDTSC);
        mov(4, cycleSlot, EAX);
    }

    /**
     * Calls the REPORTCOUNTER service with the counter and the cycles since the start as its
     * arguments on the stack. Changes EAX and EDX besides what the service changes.
     */
    public void gen_reportCycleCounter() throws CodeGenerationException {
        op(RDTSC);
        alu(SUB, EAX, cycleSlot);
        push(EAX);
        push(new Immediate(counterID));
        call(allocateAddrCodeConstant(REPORTCOUNTER, 0));
        alu(ADD, ESP, new Immediate(8));
    }

    /**
     * Emits an instruction without operands; code holds its bytes, the first one highest.
     */
    public void op(int code) {
        if (code > 0xFFFF)
            appendByte(code >> 16);
        if (code > 0xFF)
            appendByte(code >> 8);
        appendByte(code);
    }

    /**
     * Emits the opcode and the ModR/M byte with reg in its reg field, then the SIB byte and
     * displacement that the operand needs.
     */
    private void modrm(int opcode, int reg, CompilerObject operand) {
        op(opcode);
        reg <<= 3;

        if (operand instanceof Register) {
            appendByte(0xC0 | reg | number(operand));
        } else if (operand instanceof CodeLabel) {
            appendByte(reg | 5);
            addFixupHere(DATAREF);
            labelWord((CodeLabel) operand);
        } else {
            RegisterOffset m = (RegisterOffset) operand;
            int base = m.getBase().getNumber();
            int disp = m.getOffset();
            // EBP has no form without displacement, and ESP as base needs a SIB byte.
            int mod = disp == 0 && base != 5 ? 0 : fitsImm8(disp) ? 0x40 : 0x80;

            appendByte(mod | reg | base);
            if (base == 4)
                appendByte(0x24);
            if (mod == 0x40)
                appendByte(disp);
            else if (mod == 0x80)
                appendWord(disp);
        }
    }

    // Source in the reg field, or with the direction bit destination there.
    private void twoOperand(int opcode, CompilerObject dst, CompilerObject src) {
        if (src instanceof Register)
            modrm(opcode, number(src), dst);
        else
            modrm(opcode | 2, number(dst), src);
    }

    // The imm32 form opcode, or opcode | 2 with an imm8 that sign-extends to value.
    private void immediateForm(int opcode, int reg, CompilerObject operand, int value) {
        boolean small = fitsImm8(value);

        if (small)
            opcode |= 2;
        if (operand == null)
            op(opcode);
        else
            modrm(opcode, reg, operand);
        immediate(small ? 1 : 4, value);
    }

    private void immediate(int size, int value) {
        if (size == 1)
            appendByte(value);
        else if (size == 2)
            appendHalfWord(value);
        else
            appendWord(value);
    }

    private static int number(CompilerObject register) {
        return ((Register) register).getNumber();
    }

    private static int value(CompilerObject immediate) {
        return ((Immediate) immediate).getValue();
    }

    private static boolean isCode(CompilerObject target) {
        return target instanceof CodeLabel && ((CodeLabel) target).isCodeRef();
    }

    /**
     * Emits a move of size 1, 2 or 4; the source of a move to memory is a register or immediate.
     */
    public void mov(int size, CompilerObject dst, CompilerObject src) {
        int w = size == 1 ? 0 : 1;
        int prefix = size == 2 ? 0x6600 : 0;

        if (!(src instanceof Immediate)) {
            twoOperand(prefix | 0x88 | w, dst, src);
            return;
        }
        if (dst instanceof Register)
            op(prefix | 0xB0 | w << 3 | number(dst));
        else
            modrm(prefix | 0xC6 | w, 0, dst);
        immediate(size, value(src));
    }

    /**
     * Emits movsx or, unless signExtend, movzx of size 1 or 2.
     */
    public void movx(boolean signExtend, int size, Register dst, CompilerObject src) {
        modrm(0x0FB6 | (signExtend ? 8 : 0) | (size - 1), dst.getNumber(), src);
    }

    public void lea(Register dst, CompilerObject src) {
        modrm(0x8D, dst.getNumber(), src);
    }

    public void push(CompilerObject src) {
        if (src instanceof Register)
            op(0x50 | number(src));
        else if (src instanceof Immediate)
            immediateForm(0x68, 0, null, value(src));
        else
            modrm(0xFF, 6, src);
    }

    public void pop(CompilerObject dst) {
        if (dst instanceof Register)
            op(0x58 | number(dst));
        else
            modrm(0x8F, 0, dst);
    }

    /**
     * Emits dst = dst op src for the operations ADD to CMP; CMP only sets the flags.
     */
    public void alu(int op, CompilerObject dst, CompilerObject src) {
        if (src instanceof Immediate)
            immediateForm(0x81, op, dst, value(src));
        else
            twoOperand(op << 3 | 1, dst, src);
    }

    /**
     * Emits test; src is a register or immediate.
     */
    public void test(CompilerObject dst, CompilerObject src) {
        if (src instanceof Immediate) {
            modrm(0xF7, 0, dst);
            appendWord(value(src));
        } else {
            modrm(0x85, number(src), dst);
        }
    }

    /**
     * Emits INC, DEC, NOT, NEG or IDIV (of EDX:EAX, quotient to EAX, remainder to EDX).
     */
    public void unary(int op, CompilerObject operand) {
        modrm(op >> 4, op & 7, operand);
    }

    /**
     * Emits dst = dst * src.
     */
    public void imul(Register dst, CompilerObject src) {
        if (src instanceof Immediate)
            immediateForm(0x69, dst.getNumber(), dst, value(src));
        else
            modrm(0x0FAF, dst.getNumber(), src);
    }

    /**
     * Emits SHL, SHR or SAR of dst by count, an immediate or ECX.
     */
    public void shift(int op, CompilerObject dst, CompilerObject count) {
        if (count instanceof Immediate) {
            modrm(0xC1, op, dst);
            appendByte(value(count));
        } else {
            modrm(0xD3, op, dst);
        }
    }

    /**
     * Emits shld or, unless left, shrd of dst by count, an immediate or ECX, shifting in the bits
     * of src.
     */
    public void shiftDouble(boolean left, CompilerObject dst, Register src, CompilerObject count) {
        boolean immediate = count instanceof Immediate;

        modrm(0x0FA4 | (left ? 0 : 8) | (immediate ? 0 : 1), src.getNumber(), dst);
        if (immediate)
            appendByte(value(count));
    }

    /**
     * Emits jcc to target: rel8 back to a label in reach, otherwise rel32.
     */
    public void jcc(int condition, CodeLabel target) {
        branch(0x70 | condition, 0x0F80 | condition, target);
    }

    /**
     * Emits jmp to a code label, or an indirect jump to the address in the operand.
     */
    public void jmp(CompilerObject target) {
        if (isCode(target))
            branch(0xEB, 0xE9, (CodeLabel) target);
        else
            modrm(0xFF, 4, target);
    }

    /**
     * Emits call rel32 to a code label, or an indirect call to the address in the operand.
     */
    public void call(CompilerObject target) {
        if (isCode(target)) {
            op(0xE8);
            labelWord((CodeLabel) target);
        } else {
            modrm(0xFF, 2, target);
        }
    }

    private void branch(int rel8, int rel32, CodeLabel target) {
        int disp = target.getCurrentOffset() - index - 2;

        if (target.isLabelAssigned() && fitsImm8(disp)) {
            op(rel8);
            appendByte(disp);
        } else {
            op(rel32);
            labelWord(target);
        }
    }

    /**
     * Emits ret, popping n bytes of arguments.
     */
    public void ret(int n) {
        if (n == 0) {
            op(0xC3);
        } else {
            op(0xC2);
            appendHalfWord(n);
        }
    }

    /**
     * Emits fld of ST(i) or of memory of size 4 or 8.
     */
    public void fld(int size, CompilerObject src) {
        modrm(size == 8 && !(src instanceof Register) ? 0xDD : 0xD9, 0, src);
    }

    /**
     * Emits fst or, with pop, fstp to ST(i) or to memory of size 4 or 8.
     */
    public void fst(int size, CompilerObject dst, boolean pop) {
        modrm(size == 4 && !(dst instanceof Register) ? 0xD9 : 0xDD, pop ? 3 : 2, dst);
    }

    /**
     * Emits fild of memory of size 4 or 8.
     */
    public void fild(int size, CompilerObject src) {
        modrm(size == 8 ? 0xDF : 0xDB, size == 8 ? 5 : 0, src);
    }

    /**
     * Emits fistp to memory of size 4 or 8.
     */
    public void fistp(int size, CompilerObject dst) {
        modrm(size == 8 ? 0xDF : 0xDB, size == 8 ? 7 : 3, dst);
    }

    /**
     * Emits ST(0) = ST(0) op src for the operations FADD to FDIVR, src being ST(i) or memory of
     * size 4 or 8; FCOM and FCOMP compare ST(0) with src.
     */
    public void farith(int op, int size, CompilerObject src) {
        modrm(size == 8 && !(src instanceof Register) ? 0xDC : 0xD8, op, src);
    }

    /**
     * Emits ST(i) = ST(i) op ST(0), popping the stack if pop (faddp and the others).
     */
    public void farith(int op, Register dst, boolean pop) {
        // In these forms the reversed operations trade reg fields with the plain ones.
        modrm(pop ? 0xDE : 0xDC, op < FSUB ? op : op ^ 1, dst);
    }

    public void fxch(Register st) {
        modrm(0xD9, 1, st);
    }

    public void fnstcw(CompilerObject dst) {
        modrm(0xD9, 7, dst);
    }

    public void fldcw(CompilerObject src) {
        modrm(0xD9, 5, src);
    }
}
