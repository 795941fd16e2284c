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
    public final static Register ESP = new Register("ESP", 4, 1);
    public final static Register EBP = new Register("EBP", 5, 1);
    public final static Register ESI = new Register("ESI", 6, 1);
    public final static Register EDI = new Register("EDI", 7, 1);

    public final static Register FP0 = new Register("FP0", 0, 2);
    public final static Register FP1 = new Register("FP1", 1, 2);
    public final static Register FP2 = new Register("FP2", 2, 2);
    public final static Register FP3 = new Register("FP3", 3, 2);
    public final static Register FP4 = new Register("FP4", 4, 2);
    public final static Register FP5 = new Register("FP5", 5, 2);

    /**
     * ST(i) by i. The frame hands out FP0 to FP4, so FP5 takes them with one value pushed.
     */
    public final static Register[] FP = {FP0, FP1, FP2, FP3, FP4, FP5};

    // Operations of alu: the reg field of 81 /op.
    public final static int ADD = 0, OR = 1, ADC = 2, SBB = 3, AND = 4, SUB = 5, XOR = 6, CMP = 7;

    // Operations of unary: the opcode, then the reg field.
    public final static int INC = 0xFF0, DEC = 0xFF1, NOT = 0xF72, NEG = 0xF73, IDIV = 0xF77;

    // Operations of shift: the reg field of C1 /op.
    public final static int SHL = 4, SHR = 5, SAR = 7;

    // Conditions of jcc.
    public final static int JB = 2, JAE = 3, JE = 4, JNE = 5, JBE = 6, JA = 7, JP = 0xA,
        JNP = 0xB, JL = 0xC, JGE = 0xD, JLE = 0xE, JG = 0xF;

    // Operations of farith: the reg field of D8 /op.
    public final static int FADD = 0, FMUL = 1, FCOM = 2, FCOMP = 3, FSUB = 4, FSUBR = 5,
        FDIV = 6, FDIVR = 7;

    // Instructions without operands for op, first byte highest.
    public final static int CDQ = 0x99, SAHF = 0x9E, RDTSC = 0x0F31, FCHS = 0xD9E0,
        FLD1 = 0xD9E8, FLDZ = 0xD9EE, FPREM = 0xD9F8, FSQRT = 0xD9FA, FSIN = 0xD9FE,
        FCOS = 0xD9FF, FUCOMPP = 0xDAE9, FNSTSW_AX = 0xDFE0;

    // The VM's layouts are those of Alpha with 4-byte words.

    // Layout of EE and stack-allocated thread data structure.

    public final static int execenv_currentFrame = 4;
    public final static int execenv_exceptionKind = 12;
    public final static int execenv_exception = 16;

    // Layout of JavaFrame structure.

    public final static int javaframe_constantpool = 0;
    public final static int javaframe_returnpc = 4;
    public final static int javaframe_optop = 8;
    public final static int javaframe_vars = 12;
    public final static int javaframe_prev = 16;
    public final static int javaframe_javastack = 20;
    public final static int javaframe_lastpc = 24;
    public final static int javaframe_method = 28;
    public final static int javaframe_monitor = 32;
    public final static int javaframe_mon_starttime = 36;
    public final static int javaframe_ostack = 40;

    // Layout of useful object data.

    public final static int handle_obj = 0;
    public final static int handle_methods = 4;
    public final static int methodtable_classdescriptor = 0;
    public final static int methodtable_methods = 4;

    public final static int javastack_endData = 12;

    public final static int class_constantpool = 32;

    public final static int class_superclass = 16;

    // Layout of useful method data.

    public final static int methodblock_class = 0;
    public final static int methodblock_code = 24;
    public final static int methodblock_argsize = 60;
    public final static int methodblock_CompiledCode = 64;
    public final static int methodblock_CompiledCodeFlags = 72;

    public final static int methodInfo_elapsed = 0;
    public final static int methodInfo_count = 24;
}
