/*
 * Compiles sample methods through AlphaMachine at each optimization level, with and without the
 * BWX feature, and inspects the resulting instruction words. compile() runs the whole path of
 * flowgraph, emitter and finalizeCS, then parses the code object's header to reach the code, and
 * hasOpcode scans that code for a major opcode. One test drives BridgeBWXAlpha directly to check
 * how a large constant array index is addressed.
 */
package cysaren.machinecode.alpha;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;

import org.junit.Test;

import cysaren.compiler.CompilerOptions;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.compiler.java.MethodProperties;
import cysaren.javaops.JavaFlowgraph;
import cysaren.machinecode.CodeStream;
import cysaren.machinecode.CodeStreamEmitter;
import cysaren.machinecode.Immediate;
import cysaren.machinecode.ProcessorInfo;
import cysaren.metajava.Metaclass;
import cysaren.metajava.Method;
import cysaren.metajava.jdk.JDKWorld;
import cysaren.samples.Basics;
import cysaren.samples.Calls;
import cysaren.samples.PoolSample;

public class BridgeAlphaTest implements AlphaConstants {
    /**
     * Features 1 gives the BWX target; ProcessorInfo.forName("alpha") is the plain target the
     * tests compare it with.
     */
    private static final ProcessorInfo BWX = new ProcessorInfo(ProcessorInfo.ALPHA, 0, 1);

    /** Compiles method into a code object and returns its code, without the constant table. */
    private static int[] compile(Method method, int level, ProcessorInfo target)
            throws Exception {
        CompilerOptions options = new CompilerOptions();
        options.setOptimizationLevel(level);
        AlphaMachine machine = new AlphaMachine(target, options);
        JavaFlowgraph flowgraph = JavaFlowgraph.compileMethod(method, machine, options);
        CodeStreamEmitter emitter = (CodeStreamEmitter) machine.newEmitter(flowgraph);
        flowgraph.emit((JavaOpEmitter) emitter);
        emitter.finalizeCS();
        DataInputStream in = new DataInputStream(
                new ByteArrayInputStream(emitter.getCodeStream().getBytes()));
        assertEquals(CodeStream.MAGIC_NUMBER, in.readInt());
        in.readInt();
        // The third word packs the architecture into the top byte and the features into the low
        // bits, so for BWX it reads ALPHA << 24 | 1.
        assertEquals(ProcessorInfo.ALPHA << 24 | target.getFeatures(), in.readInt());
        // 16 header bytes lie between that word and the code length, which is given in bytes,
        // hence the division by 4.
        in.skipBytes(16);
        int[] code = new int[in.readInt() / 4];
        for (int i = 0; i < code.length; i++) {
            // DataInputStream reads big-endian, so each word is byte-reversed to give the
            // instruction value stored little-endian in the code.
            code[i] = Integer.reverseBytes(in.readInt());
        }
        return code;
    }

    private static Method method(Class c, String name, String signature) throws Exception {
        return ((Metaclass) JDKWorld.SYSTEM_WORLD.findType(c)).getMethod(name, signature);
    }

    private static boolean hasOpcode(int[] code, int opcode) {
        for (int i = 0; i < code.length; i++) {
            // The top 6 bits of an Alpha instruction word are its major opcode.
            if (code[i] >>> 26 == opcode) {
                return true;
            }
        }
        return false;
    }

    /** Basics.greet uses invokedynamic, which the converter refuses. */
    @Test
    public void everySampleMethodCompilesAtEveryLevelWithAndWithoutBWX() throws Exception {
        Class[] samples = { Basics.class, Calls.class, PoolSample.class };
        for (int s = 0; s < samples.length; s++) {
            Enumeration methods =
                    ((Metaclass) JDKWorld.SYSTEM_WORLD.findType(samples[s])).enumerateMethods();
            while (methods.hasMoreElements()) {
                Method method = (Method) methods.nextElement();
                if (method.getName().equals("greet")) {
                    continue;
                }
                // Levels 0 to 4 on both targets; a nonempty code array is all that is asserted.
                for (int level = 0; level <= 4; level++) {
                    assertTrue(method.getName(), compile(method, level, BWX).length > 0);
                    assertTrue(method.getName(),
                            compile(method, level, ProcessorInfo.forName("alpha")).length > 0);
                }
            }
        }
    }

    @Test
    public void bytesAndHalfwordsGoThroughQuadwordsWithoutBWX() throws Exception {
        Method widen = method(Basics.class, "widen", "([B[C)V");
        // Without BWX, byte and halfword accesses must go through unaligned quadword loads and
        // stores; with BWX they must use only the direct byte and word instructions.
        int[] plain = compile(widen, 1, ProcessorInfo.forName("alpha"));
        assertTrue(hasOpcode(plain, LDQ_U) && hasOpcode(plain, STQ_U));
        assertFalse(hasOpcode(plain, LDBU) || hasOpcode(plain, STW));
        int[] bwx = compile(widen, 1, BWX);
        assertTrue(hasOpcode(bwx, LDBU) && hasOpcode(bwx, STW));
        assertFalse(hasOpcode(bwx, LDQ_U) || hasOpcode(bwx, STQ_U));
    }

    @Test
    public void twiceAtLevelZero() throws Exception {
        // lda sp,-64(sp); stq ra,s0,s1,s2 at 32..56; stq a0,a1,a2 at 0..16 (EE, method,
        // receiver); ldq t0,0(sp); ldq t0,8(t0); ldq t10,24(t0); lda t11,80(t0) (vars and
        // operand stack of the current frame); ldl s2,0(t10); mov s2,s1; mull s1,2,s0;
        // mov s0,v0; the loads of ra,s0,s1,s2; lda sp,64(sp); ret
        assertArrayEquals(new int[] {
            0x23deffc0, 0xb75e0020, 0xb53e0028, 0xb55e0030, 0xb57e0038, 0xb61e0000, 0xb63e0008,
            0xb65e0010, 0xa43e0000, 0xa4210008, 0xa7010018, 0x23210050, 0xa1780000, 0x47eb040a,
            0x4d405009, 0x47e90400, 0xa75e0020, 0xa53e0028, 0xa55e0030, 0xa57e0038, 0x23de0040,
            0x6bfa8001
        }, compile(method(Calls.class, "twice", "(I)I"), 0, ProcessorInfo.forName("alpha")));
    }

    /** 10000 fits a displacement, but its byte offset 40000 does not. */
    @Test
    public void constantIndexPastTheDisplacementGoesThroughARegister() throws Exception {
        AlphaMachine machine = new AlphaMachine(BWX, new CompilerOptions());
        BridgeBWXAlpha emitter = new BridgeBWXAlpha(machine.newFrame(new MethodProperties()),
                BWX, 0, 0, false, false);
        // The index 10000 times the 4-byte int size is 40000, past the 32767 a signed 16-bit
        // displacement holds, so the index is loaded into t0 and scaled by s4addq instead.
        emitter.arrayLoad(s0, s1, JDKWorld.SYSTEM_WORLD.INT, new Immediate(10000));
        CodeStream cs = emitter.getCodeStream();
        // lda t0,10000; s4addq t0,s1,v0; ldl s0,0(v0)
        assertEquals(0x203f2710, cs.retrieveWord(0));
        assertEquals(0x402a0440, cs.retrieveWord(4));
        assertEquals(0xa1200000, cs.retrieveWord(8));
    }
}
