package cysaren.machinecode.alpha;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.java.MethodProperties;
import cysaren.machinecode.CodeLabel;
import cysaren.machinecode.CodeStream;
import cysaren.machinecode.ProcessorInfo;
import cysaren.machinecode.Register;
import cysaren.machinecode.RegisterOffset;

/**
 * The code stream of the Alpha target: it encodes Alpha instructions into the code array.
 */
public class AlphaCodeStream extends CodeStream implements AlphaConstants {
    private MethodProperties properties;
    private boolean countCycles;
    private int counterID;
    private CodeLabel cycleSlot;

    public AlphaCodeStream(ProcessorInfo target, MethodProperties properties, boolean countCycles)
            throws CodeGenerationException {
        // Alpha pointers are 64 bits wide.
        super(false, target);
        this.properties = properties;
        this.countCycles = countCycles;
    }

    /**
     * Patches the reference at code index position to the label offset target and returns the
     * forward-reference token it held. An address slot in the constant table gets the offset
     * itself, a branch the word displacement from the updated PC, and a memory-format word
     * target - (position + 4): data labels sit 4 bytes past their entry, so that is the entry's
     * distance from the instruction, whose address BR at,.+4 leaves in its base register.
     */
    public int updateForwardRef(CodeLabel ref, int position, int target)
            throws CodeGenerationException {
        int word = retrieveWord(position);

        if (constantTableOffset > 0 && position >= constantTableOffset) {
            setWord(position, target);
            setWord(position + 4, target >> 31);
            return word;
        }
        if ((word >>> 26) >= ALWAYS) {
            setWord(position, (word & branchMaskOffDisplacement)
                    | (((target - position - 4) >> 2) & branchMaskOffOpcode));
            return word << 11 >> 11;
        }
        int displacement = target - position - 4;
        if (!fitsImm16(displacement))
            throw new CodeGenerationException("constant out of reach at " + position);
        setWord(position, (word & memoryMaskOffDisplacement) | (displacement & memoryMaskOffOpcode));
        return (short) word;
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
        gen_mov(MEMORY_MISC, t0, zero, RPCC);
        gen_mov(STL, t0, cycleSlot);
    }

    /**
     * Calls the REPORTCOUNTER service with the counter in a0 and the cycles since the start in
     * a1. Changes t0, t1, at, pv and ra besides what the service changes.
     */
    public void gen_reportCycleCounter() throws CodeGenerationException {
        gen_mov(MEMORY_MISC, t0, zero, RPCC);
        gen_mov(LDL, t1, cycleSlot);
        operate(ALU_ADDER, t0, t1, SUBL, a1);
        gen_mov(a0, counterID);
        gen_mov(LDQ, pv, allocateAddrCodeConstant(REPORTCOUNTER, 0));
        gen_mov(JMP, ra, pv, JSR << 14);
    }

    private void word(int opcode, Register ra, int rest) {
        appendWord(opcode << 26 | ra.getNumber() << 21 | rest);
    }

    /**
     * Emits an operate-format instruction: opcode, Ra, Rb, function code and Rc. With
     * AlphaFPRegisters and an 11-bit function it is the floating-point operate format.
     */
    public void operate(int opcode, Register ra, Register rb, int function, Register rc)
            throws CodeGenerationException {
        word(opcode, ra, rb.getNumber() << 16 | function << 5 | rc.getNumber());
    }

    /**
     * Emits an operate-format instruction with an 8-bit unsigned literal in place of Rb.
     */
    public void operate(int opcode, Register ra, int literal, int function, Register rc)
            throws CodeGenerationException {
        word(opcode, ra, (literal & 0xFF) << 13 | 1 << 12 | function << 5 | rc.getNumber());
    }

    /**
     * Emits a branch-format instruction testing or setting ra.
     */
    public void branch(int opcode, Register ra, CodeLabel target)
            throws CodeGenerationException {
        int displacement = target.isLabelAssigned()
                ? (target.getCurrentOffset() - index - 4) >> 2 : target.genForwardRefToken();

        word(opcode, ra, displacement & branchMaskOffOpcode);
    }

    /**
     * Emits rc = ra + rb on 64-bit values.
     */
    public void gen_addLong(Register rc, Register ra, Register rb)
            throws CodeGenerationException {
        operate(ALU_ADDER, ra, rb, ADDQ, rc);
    }

    /**
     * Loads a constant into a register.
     */
    public void gen_mov(Register destination, int value) throws CodeGenerationException {
        int low = (short) value;
        int high = (value - low) >> 16;

        if (high == 0) {
            gen_mov(LDA, destination, zero, low);
            return;
        }
        gen_mov(LDAH, destination, zero, high);
        if (low != 0) {
            gen_mov(LDA, destination, destination, low);
        }
        // LDAH sign-extends, so 0x7FFF8000 to 0x7FFFFFFF come out negative until ADDL redoes it.
        if ((value ^ high) < 0) {
            operate(ALU_ADDER, zero, destination, ADDL, destination);
        }
    }

    public void gen_mov(Register destination, Register source) throws CodeGenerationException {
        operate(ALU_LOGICAL, zero, source, BIS, destination);
    }

    public void gen_mov(Register destination, RegisterOffset source)
            throws CodeGenerationException {
        gen_mov(source.getSize() == 1 ? LDL : LDQ, destination, source.getBase(),
                source.getOffset());
    }

    public void gen_mov(RegisterOffset destination, Register source)
            throws CodeGenerationException {
        gen_mov(destination.getSize() == 1 ? STL : STQ, source, destination.getBase(),
                destination.getOffset());
    }

    public void gen_mov(AlphaFPRegister destination, RegisterOffset source)
            throws CodeGenerationException {
        gen_mov(source.getSize() == 1 ? LDS : LDT, destination, source.getBase(),
                source.getOffset());
    }

    public void gen_mov(RegisterOffset destination, AlphaFPRegister source)
            throws CodeGenerationException {
        gen_mov(destination.getSize() == 1 ? STS : STT, source, destination.getBase(),
                destination.getOffset());
    }

    /**
     * Emits a memory-format load or store with the given opcode: Ra is the datum, Rb the base
     * and displacement the offset from it.
     */
    public void gen_mov(int opcode, Register ra, Register rb, int displacement)
            throws CodeGenerationException {
        word(opcode, ra, rb.getNumber() << 16 | displacement & memoryMaskOffOpcode);
    }

    /**
     * Emits BR at,.+4 and a memory-format instruction based on at that reaches the constant
     * table entry of label.
     */
    public void gen_mov(int opcode, Register ra, CodeLabel label)
            throws CodeGenerationException {
        word(ALWAYS, at, 0);
        gen_mov(opcode, ra, at, label.genForwardRefToken());
    }
}
