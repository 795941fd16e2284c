/*
 * Checks the instruction words AlphaCodeStream writes for single operations, label branches, the
 * cycle counter and code constants, reading them back with retrieveWord at byte offset 4 × i. Each
 * test builds a fresh stream through stream(), which also stores it in cs.
 */
package cysaren.machinecode.alpha;

import static org.junit.Assert.*;

import org.junit.Test;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.java.MethodProperties;
import cysaren.machinecode.CodeLabel;
import cysaren.machinecode.ProcessorInfo;
import cysaren.machinecode.RegisterOffset;

public class AlphaCodeStreamTest implements AlphaConstants {
    private AlphaCodeStream cs;

    private AlphaCodeStream stream(boolean countCycles) throws Exception {
        return cs = new AlphaCodeStream(ProcessorInfo.forName("alpha"), new MethodProperties(),
                countCycles);
    }

    private void assertWords(int... words) {
        for (int i = 0; i < words.length; i++) {
            assertEquals("word " + i, Integer.toHexString(words[i]),
                    Integer.toHexString(cs.retrieveWord(4 * i)));
        }
    }

    @Test
    public void memoryLoad() throws Exception {
        stream(false).gen_mov(t0, new RegisterOffset(-8, sp, 1));
        assertWords(0xa03efff8); // ldl t0,-8(sp)
    }

    @Test
    public void operateWithLiteral() throws Exception {
        stream(false).operate(ALU_BITWISE, t0, 3, SLL, v0);
        assertWords(0x48207720); // sll t0,3,v0
    }

    @Test
    public void floatingPointOperate() throws Exception {
        stream(false).operate(FPU_IEEE_OPERATE, fp2, fp3, FPU_ADDT_NONE, fp4);
        assertWords(0x58431404); // addt $f2,$f3,$f4
    }

    @Test
    public void constantPastSixteenBits() throws Exception {
        // lda sign-extends its 16 bits, so the low half 0x8000 counts as -32768 and the high half
        // must be 0x8000, not 0x7fff; the 64-bit sum then needs sextl to come back to 0x7fff8000.
        stream(false).gen_mov(t2, 0x7fff8000);
        assertWords(0x247f8000, 0x20638000, 0x43e30003); // ldah, lda, sextl
    }

    @Test
    public void branchesToLabels() throws Exception {
        CodeLabel label = stream(false).allocateLabel("l", true);
        cs.branch(BNE, t0, label);
        cs.gen_mov(v0, t1);
        cs.affixHere(label);
        cs.gen_mov(v0, t1);
        // Branch displacements count words from the next instruction: bne at 0 reaches 8 with +1,
        // and br at 12 reaches 8 with -2.
        cs.branch(ALWAYS, zero, label);
        // bne t0,.+8; mov t1,v0; mov t1,v0; br .-4
        assertWords(0xf4200001, 0x47e20400, 0x47e20400, 0xc3fffffe);
    }

    @Test
    public void cycleCounterReachesItsSlotAndService() throws Exception {
        stream(true).gen_startCycleCounter(7);
        cs.gen_reportCycleCounter();
        cs.close();
        // rpcc t0; br at; stl t0,48(at); rpcc t0; br at; ldl t1,36(at); subl t0,t1,a1;
        // lda a0,7; br at; ldq pv,12(at); jsr ra,(pv). The service's slot is at 48, the count's at 56.
        assertWords(0x603fc000, 0xc3800000, 0xb03c0030, 0x603fc000, 0xc3800000, 0xa05c0024,
                0x40220131, 0x221f0007, 0xc3800000, 0xa77c000c, 0x6b5b4000);
    }

    /** A load past 32 KB of code still reaches its constant; one 32 KB before it can't. */
    @Test
    public void constantsWithinSixteenBitsOnly() throws Exception {
        stream(false);
        // 9000 four-byte moves fill 36000 bytes, so each load below follows a br and sits at 36004
        // and 36012, with its constant after the code.
        for (int i = 0; i < 9000; i++)
            cs.gen_mov(v0, t1);
        cs.gen_mov(LDQ, t0, cs.allocateLongCodeConstant(5));
        cs.gen_mov(LDQ, t0, cs.allocateLongCodeConstant(5));
        cs.close();
        for (int at = 36004; at <= 36012; at += 8) {
            assertEquals(0xa43c0000, cs.retrieveWord(at) & 0xffff0000); // ldq t0,d(at)
            // The signed low 16 bits of the load, added to the load's own offset, must land on the
            // constant 5.
            assertEquals(5, cs.retrieveWord(at + (short) cs.retrieveWord(at)));
        }

        // Now the load comes first and 36000 bytes of code separate it from its constant, more
        // than the 32767 a signed displacement reaches, so close() rejects it.
        stream(false).gen_mov(LDQ, t0, cs.allocateLongCodeConstant(5));
        for (int i = 0; i < 9000; i++)
            cs.gen_mov(v0, t1);
        try {
            cs.close();
            fail();
        } catch (CodeGenerationException e) {
            assertEquals("constant out of reach at 4", e.getMessage());
        }
    }
}
