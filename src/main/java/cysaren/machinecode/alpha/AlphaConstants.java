/*
 * Collects the fixed facts the Alpha code generator shares: one object per integer and
 * floating-point register, role aliases over some of them, masks for splitting instruction words,
 * opcode and function values, and byte offsets into runtime structures. Classes such as AlphaFrame
 * and AlphaTempRegisterAlloc implement the interface to use these names unqualified. The register
 * fields are static, so each register is one object for the whole program, and state set on it,
 * such as the allocated flag AlphaFrame toggles, is seen by every user. Function values repeat
 * across groups and mean something only next to their group's value.
 */
package cysaren.machinecode.alpha;

import cysaren.machinecode.ConstantRegister;
import cysaren.machinecode.Register;

public interface AlphaConstants
{
    // special-purpose registers.

    public final static Register v0 = new Register("v0",0, 2);

    /**
     * Integer registers take numbers 0 to 30 in declaration order, passed as the second
     * constructor argument; every one is built with the same third argument, 2.
     */
    public final static Register t0 = new Register("t0",1, 2);
    public final static Register t1 = new Register("t1",2, 2);
    public final static Register t2 = new Register("t2",3, 2);
    public final static Register t3 = new Register("t3",4, 2);
    public final static Register t4 = new Register("t4",5, 2);
    public final static Register t5 = new Register("t5",6, 2);
    public final static Register t6 = new Register("t6",7, 2);
    public final static Register t7 = new Register("t7",8, 2);
    public final static Register s0 = new Register("s0",9, 2);
    public final static Register s1 = new Register("s1",10, 2);
    public final static Register s2 = new Register("s2",11, 2);
    public final static Register s3 = new Register("s3",12, 2);
    public final static Register s4 = new Register("s4",13, 2);
    public final static Register s5 = new Register("s5",14, 2);
    public final static Register fp = new Register("fp",15, 2);
    public final static Register a0 = new Register("a0",16, 2);
    public final static Register a1 = new Register("a1",17, 2);
    public final static Register a2 = new Register("a2",18, 2);
    public final static Register a3 = new Register("a3",19, 2);
    public final static Register a4 = new Register("a4",20, 2);
    public final static Register a5 = new Register("a5",21, 2);
    public final static Register t8 = new Register("t8",22, 2);
    public final static Register t9 = new Register("t9",23, 2);
    public final static Register t10 = new Register("t10",24, 2);
    public final static Register t11 = new Register("t11",25, 2);
    public final static Register ra = new Register("ra",26, 2);
    public final static Register pv = new Register("pv",27, 2);
    public final static Register at = new Register("at",28, 2);
    public final static Register gp = new Register("gp",29, 2);
    public final static Register sp = new Register("sp",30, 2);

    /**
     * Register 31 is built as a ConstantRegister rather than a plain Register, while the field
     * keeps the common Register type so it can stand wherever any register is expected.
     */
    public final static Register zero = new ConstantRegister("zero",31, 2);

    /**
     * These are aliases, not new registers: jVarsBase, jStackBase and ACC are the very objects
     * t10, t11 and v0, so allocating or flagging one under either name affects the other;
     * AlphaFrame addresses parameters as offsets from jVarsBase.
     */
    public final static Register jVarsBase = t10;
    public final static Register jStackBase = t11;
    public final static Register ACC = v0;

    /**
     * ANDing a 32-bit branch word with branchMaskOffDisplacement keeps bits 31 to 21 and zeroes
     * bits 20 to 0; branchMaskOffOpcode is its exact complement, so for any word w, (w &
     * 0xFFE00000) | (w & 0x001FFFFF) == w.
     */
    public final static int branchMaskOffDisplacement = 0xFFE00000;
    public final static int branchMaskOffOpcode = 0x001FFFFF;

    /**
     * The memory-format pair splits a word the same way at bit 16: the first keeps the upper 16
     * bits, the second the low 16-bit field, and together they cover every bit once.
     */
    public final static int memoryMaskOffDisplacement = 0xFFFF0000;
    public final static int memoryMaskOffOpcode = 0x0000FFFF;

    /**
     * Every opcode and group value in this interface lies between 8 and 63, so each fits a six-bit
     * field.
     */
    public final static int LDA = 8;
    public final static int LDAH = 9;
    public final static int LDQ_U = 11;
    public final static int STQ_U = 15;

    /**
     * JMP and RET carry the same value, 26, so they cannot be two separate case labels in one
     * switch, and a word holding 26 does not tell by this constant alone which of the two it is.
     */
    public final static int JMP = 26;
    public final static int RET = 26;

    public final static int LDBU = 10;
    public final static int LDS = 34;
    public final static int LDT = 35;
    public final static int LDWU = 12;

    public final static int STB = 14;
    public final static int STS = 38;
    public final static int STT = 39;
    public final static int STW = 13;

    public final static int LDL = 40;
    public final static int LDQ = 41;

    public final static int STL = 44;
    public final static int STQ = 45;

    /**
     * Each branch test and its complement sit 4 apart: BEQ 57 and BNE 61, BLT 58 and BGE 62, BLE
     * 59 and BGT 63, and likewise FBEQ 49 and FBNE 53, FBLT 50 and FBGE 54, FBLE 51 and FBGT 55.
     */
    public final static int ALWAYS = 48;
    public final static int FBEQ = 49;
    public final static int FBLT = 50;
    public final static int FBLE = 51;
    public final static int BSR = 52;
    public final static int FBNE = 53;
    public final static int FBGE = 54;
    public final static int FBGT = 55;
    public final static int BLBC = 56;
    public final static int BEQ = 57;
    public final static int BLT = 58;
    public final static int BLE = 59;
    public final static int BNE = 61;
    public final static int BGE = 62;
    public final static int BGT = 63;

    //
    // ALU Multiplication functions
    //

    public final static int ALU_MULTIPLY =   0x13;
    /**
     * MULL shares 0x00 with ADDL, AND and SEXTB, which is why a function value must be read with
     * its group; the V forms add bit 0x40, so MULL 0x00 becomes MULLV 0x40 and MULQ 0x20 becomes
     * MULQV 0x60.
     */
    public final static int MULL   =    0x00;
    public final static int MULQ =    0x20;
    public final static int UMULH  =    0x30;
    public final static int MULLV  =    0x40;
    public final static int MULQV =    0x60;

    //
    // ALU adder functions - Add and subtract Integers
    //

    public final static int ALU_ADDER  =   0x10;
    /**
     * Bit 0x20 separates L from Q forms (ADDL 0x00 and ADDQ 0x20, SUBL 0x09 and SUBQ 0x29, S4ADDL
     * 0x02 and S4ADDQ 0x22), and bit 0x10 separates S4 from S8 (S4ADDL 0x02 and S8ADDL 0x12,
     * S4SUBL 0x0B and S8SUBL 0x1B).
     */
    public final static int ADDL   =    0x00;
    public final static int S4ADDL =    0x02;
    public final static int S4ADDQ =   0x22;
    public final static int S4SUBL =    0x0B;
    public final static int S4SUBQ =   0x2B;
    public final static int S8ADDL =    0x12;
    public final static int S8ADDQ =   0x32;
    public final static int S8SUBL =    0x1B;
    public final static int S8SUBQ =   0x3B;
    public final static int ADDQ   =   0x20;
    public final static int SUBL   =    0x09;
    public final static int SUBQ   =   0x29;

    //
    // Compare functions
    //

    public final static int CMPULT =    0x1D;
    public final static int CMPULE =    0x3D;
    public final static int CMPBGE =    0x0F;
    public final static int CMPEQ  =    0x2D;
    public final static int CMPLT  =    0x4D;
    public final static int CMPLE  =    0x6D;

    //
    // Function code for jump instructions
    //

    public final static int JSR	    =	0x01;

    //
    // ALU Logical functions
    //

    public final static int ALU_LOGICAL =    0x11;
    /**
     * Each conditional move and the one with the opposite test differ only in bit 0x02: CMOVLBS
     * 0x14 and CMOVLBC 0x16, CMOVEQ 0x24 and CMOVNE 0x26, CMOVLT 0x44 and CMOVGE 0x46, CMOVLE 0x64
     * and CMOVGT 0x66.
     */
    public final static int AND       =    0x00;
    public final static int BIC       =    0x08;
    public final static int CMOVLBS   =    0x14;
    public final static int CMOVLBC   =    0x16;
    public final static int BIS       =    0x20;
    public final static int CMOVEQ    =    0x24;
    public final static int CMOVNE    =    0x26;
    public final static int XOR	       =  0x40;
    public final static int CMOVLT    =    0x44;
    public final static int CMOVGE    =    0x46;
    public final static int CMOVLE    =    0x64;
    public final static int CMOVGT    =    0x66;

    //
    // ALU Bitwise logical functions - Shift and Byte manipulation
    //

    public final static int ALU_BITWISE  =    0x12;
    /**
     * Byte and word forms differ by 0x10 (MSKBL 0x02 and MSKWL 0x12, EXTBL 0x06 and EXTWL 0x16,
     * INSBL 0x0B and INSWL 0x1B), and ZAPNOT is ZAP plus one.
     */
    public final static int MSKBL        =    0x02;
    public final static int EXTBL        =    0x06;
    public final static int INSBL        =    0x0B;
    public final static int MSKWL        =    0x12;
    public final static int EXTWL        =    0x16;
    public final static int INSWL        =    0x1B;
    public final static int ZAP          =    0x30;
    public final static int ZAPNOT       =    0x31;
    public final static int SLL          =    0x39;
    public final static int SRA          =    0x3C;
    public final static int SRL          =    0x34;

    //
    // Memory Mixed Instructions
    //

    public final static int MEMORY_MISC  =    0x18;
    public final static int TRAPB        =    0x00;
    public final static int RPCC         =    0xC000;

    //
    // BWX Mixed Instructions
    //

    public final static int BWX_ALU  =     0x1C;
    public final static int SEXTB    =     0x00;
    public final static int SEXTW    =     0x01;

    //
    // Floating point operate instructions
    //

    public final static int FPU_OPERATE =    0x17;
    public final static int FPU_CVTLQ   =   0x10;
    public final static int FPU_CPYS    =   0x20;
    public final static int FPU_CVTQL   =   0x30;
    /**
     * Computed rather than written out: 0x30 | 0x510 gives 0x530.
     */
    public final static int FPU_CVTQL_SV =  FPU_CVTQL | 0x510;
    public final static int FPU_CPYSN   =   0x21;

    public final static int FPU_IEEE_OPERATE =  0x16;
    /**
     * Each IEEE operation has a base value, and its qualified forms set bits above it: U adds
     * 0x100, SU 0x500 and SUI 0x700, so ADDS 0x80 gives 0x180, 0x580 and 0x780. The S and T bases
     * differ by 0x20 (ADDS 0x80, ADDT 0xA0), and SUB, MUL and DIV sit one, two and three above
     * ADD.
     */
    public final static int FPU_ADDS_NONE  =   0x80;
    public final static int FPU_ADDS_U     =   0x180;
    public final static int FPU_ADDS_SU    =   0x580;
    public final static int FPU_ADDS_SUI   =   0x780;

    public final static int FPU_SUBS_NONE  =   0x81;
    public final static int FPU_SUBS_U     =   0x181;
    public final static int FPU_SUBS_SU    =   0x581;
    public final static int FPU_SUBS_SUI   =   0x781;

    public final static int FPU_MULS_NONE =   0x82;
    public final static int FPU_MULS_U    =   0x182;
    public final static int FPU_MULS_SU   =   0x582;
    public final static int FPU_MULS_SUI  =   0x782;

    public final static int FPU_DIVS_NONE =   0x83;
    public final static int FPU_DIVS_U    =   0x183;
    public final static int FPU_DIVS_SU   =   0x583;
    public final static int FPU_DIVS_SUI  =   0x783;

    public final static int FPU_ADDT_NONE  =   0xA0;
    public final static int FPU_ADDT_U     =   0x1A0;
    public final static int FPU_ADDT_SU    =   0x5A0;
    public final static int FPU_ADDT_SUI   =   0x7A0;

    public final static int FPU_SUBT_NONE  =   0xA1;
    public final static int FPU_SUBT_U    =   0x1A1;
    public final static int FPU_SUBT_SU   =   0x5A1;
    public final static int FPU_SUBT_SUI  =   0x7A1;

    public final static int FPU_MULT_NONE =   0xA2;
    public final static int FPU_MULT_U    =   0x1A2;
    public final static int FPU_MULT_SU   =   0x5A2;
    /**
     * Bits 7 and 6 of the low byte set these apart: SU 0x5A2 has 10 there, SUC 0x522 has 00 and
     * SUM 0x562 has 01, with every other bit unchanged; SUIC 0x722 is SUI 0x7A2 with bit 0x80
     * cleared the same way.
     */
    public final static int FPU_MULT_SUC  =   0x522;
    public final static int FPU_MULT_SUM  =   0x562;
    public final static int FPU_MULT_SUI  =   0x7A2;
    public final static int FPU_MULT_SUIC =   0x722;

    public final static int FPU_DIVT_NONE =   0xA3;
    public final static int FPU_DIVT_U    =   0x1A3;
    public final static int FPU_DIVT_SU   =   0x5A3;
    public final static int FPU_DIVT_SUI  =   0x7A3;

    public final static int FPU_CMPTUN_NONE =  0xA4;
    public final static int FPU_CMPTUN_SU   =  0x5A4;

    public final static int FPU_CMPTEQ_NONE =  0xA5;
    public final static int FPU_CMPTEQ_SU   =  0x5A5;

    public final static int FPU_CMPTLT_NONE =  0xA6;
    public final static int FPU_CMPTLT_SU   =  0x5A6;

    public final static int FPU_CMPTLE_NONE =  0xA7;
    public final static int FPU_CMPTLE_SU   =  0x5A7;

    /**
     * A CHOP form clears bit 0x80 of its base: CVTTS 0xAC becomes 0x2C, as CVTTQ 0xAF below
     * becomes 0x2F.
     */
    public final static int FPU_CVTTS_NONE  =  0xAC;
    public final static int FPU_CVTTS_U     =  0x1AC;
    public final static int FPU_CVTTS_CHOP  =  0x2C;

        public final static int FPU_CVTQS_NONE   =  0xBC;

        public final static int FPU_CVTQT_NONE   =  0xBE;

        /**
         * All CVTTQ variants keep 0x2F in the low six bits and differ in bits 7 and 6 plus the
         * 0x500 or 0x700 qualifier: SVC 0x52F and SVIC 0x72F have 00, SVIM 0x76F 01, SVI 0x7AF 10
         * and SVID 0x7EF 11.
         */
        public final static int FPU_CVTTQ_NONE   =  0xAF;
        public final static int FPU_CVTTQ_CHOP   =  0x2F;
        public final static int FPU_CVTTQ_SVC    =  0x52F;
        public final static int FPU_CVTTQ_SVI    =  0x7AF;
        public final static int FPU_CVTTQ_SVIM   =  0x76F;
        public final static int FPU_CVTTQ_SVIC   =  0x72F;
        public final static int FPU_CVTTQ_SVID   =  0x7EF;

        public final static int FPU_CVTTS_SU     =  0x5AC;
        public final static int FPU_CVTTS_SUI    =  0x7AC;


        // Floating point registers The first 2 are free (no need to save)

        public final static AlphaFPRegister fp0  = new AlphaFPRegister("fp0", 0, 2);
        public final static AlphaFPRegister fp1  = new AlphaFPRegister("fp1", 1, 2);
        public final static AlphaFPRegister fp2  = new AlphaFPRegister("fp2", 2, 2);
        public final static AlphaFPRegister fp3  = new AlphaFPRegister("fp3", 3, 2);
        public final static AlphaFPRegister fp4  = new AlphaFPRegister("fp4", 4, 2);
        public final static AlphaFPRegister fp5  = new AlphaFPRegister("fp5", 5, 2);
        public final static AlphaFPRegister fp6  = new AlphaFPRegister("fp6", 6, 2);
        public final static AlphaFPRegister fp7  = new AlphaFPRegister("fp7", 7, 2);
        public final static AlphaFPRegister fp8  = new AlphaFPRegister("fp8", 8, 2);
        public final static AlphaFPRegister fp9  = new AlphaFPRegister("fp9", 9, 2);
        public final static AlphaFPRegister fp10  = new AlphaFPRegister("fp10", 10, 2);
        public final static AlphaFPRegister fp11  = new AlphaFPRegister("fp11", 11, 2);
        public final static AlphaFPRegister fp12  = new AlphaFPRegister("fp12", 12, 2);
        public final static AlphaFPRegister fp13  = new AlphaFPRegister("fp13", 13, 2);
        public final static AlphaFPRegister fp14  = new AlphaFPRegister("fp14", 14, 2);
        public final static AlphaFPRegister fp15  = new AlphaFPRegister("fp15", 15, 2);
        public final static AlphaFPRegister fp16  = new AlphaFPRegister("fp16", 16, 2);
        public final static AlphaFPRegister fp17  = new AlphaFPRegister("fp17", 17, 2);
        public final static AlphaFPRegister fp18  = new AlphaFPRegister("fp18", 18, 2);
        public final static AlphaFPRegister fp19  = new AlphaFPRegister("fp19", 19, 2);
        public final static AlphaFPRegister fp20  = new AlphaFPRegister("fp20", 20, 2);
        public final static AlphaFPRegister fp21  = new AlphaFPRegister("fp21", 21, 2);
        public final static AlphaFPRegister fp22  = new AlphaFPRegister("fp22", 22, 2);
        public final static AlphaFPRegister fp23  = new AlphaFPRegister("fp23", 23, 2);
        public final static AlphaFPRegister fp24  = new AlphaFPRegister("fp24", 24, 2);
        public final static AlphaFPRegister fp25  = new AlphaFPRegister("fp25", 25, 2);
        public final static AlphaFPRegister fp26  = new AlphaFPRegister("fp26", 26, 2);
        public final static AlphaFPRegister fp27  = new AlphaFPRegister("fp27", 27, 2);
        public final static AlphaFPRegister fp28  = new AlphaFPRegister("fp28", 28, 2);
        public final static AlphaFPRegister fp29  = new AlphaFPRegister("fp29", 29, 2);
        public final static AlphaFPRegister fp30  = new AlphaFPRegister("fp30", 30, 2);
        /**
         * Floating-point registers are numbered 0 to 30 like the integer ones, with register 31
         * built as a ConstantAlphaFPRegister, and these fields keep their concrete types.
         * AlphaFrame hands out fp2 to fp9 for locals and AlphaTempRegisterAlloc cycles through
         * fp10 to fp30, so neither gives out fp0 or fp1.
         */
        public final static ConstantAlphaFPRegister fpzero = new ConstantAlphaFPRegister("fpzero", 31, 2);

    // Layout of EE and stack-allocated thread data structure.

    public final static int execenv_currentFrame = 8;
    public final static int execenv_exceptionKind = 24;
    public final static int execenv_exception = 32;

    // Layout of JavaFrame structure.

    public final static int javaframe_constantpool = 0;
    /**
     * The eleven JavaFrame offsets rise from 0 to 80 in steps of 8, one 8-byte word per field, so
     * widening or inserting a field shifts every offset after it.
     */
    public final static int javaframe_returnpc = 8;
    public final static int javaframe_optop = 16;
    public final static int javaframe_vars = 24;
    public final static int javaframe_prev = 32;
    public final static int javaframe_javastack = 40;
    public final static int javaframe_lastpc = 48;
    public final static int javaframe_method = 56;
    public final static int javaframe_monitor = 64;
    public final static int javaframe_mon_starttime = 72;
    public final static int javaframe_ostack = 80;

    // Layout of useful object data.

    public final static int handle_obj = 0;
    public final static int handle_methods = 8;
    public final static int methodtable_classdescriptor = 0;
    public final static int methodtable_methods = 8;

    public final static int javastack_endData = 24;

    public final static int class_constantpool = 64;

    /**
     * class_superclass at 32 is declared after class_constantpool at 64, so declaration order here
     * is not memory order.
     */
    public final static int class_superclass = 32;

    // Layout of useful method data.

    public final static int methodblock_class = 0;
    public final static int methodblock_code = 48;
    public final static int methodblock_argsize = 120;
    public final static int methodblock_CompiledCode = 128;
    public final static int methodblock_CompiledCodeFlags = 144;

    public final static int methodInfo_elapsed = 0;
    public final static int methodInfo_count = 48;
}
