package cysaren.machinecode.intel86;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;

import org.junit.Test;

import cysaren.compiler.CompilationException;
import cysaren.compiler.CompilerOptions;
import cysaren.compiler.java.JavaOpEmitter;
import cysaren.javaops.JavaFlowgraph;
import cysaren.machinecode.CodeConsts;
import cysaren.machinecode.CodeStream;
import cysaren.machinecode.CodeStreamEmitter;
import cysaren.machinecode.ProcessorInfo;
import cysaren.metajava.Metaclass;
import cysaren.metajava.Method;
import cysaren.metajava.jdk.JDKWorld;
import cysaren.samples.Arithmetic;
import cysaren.samples.Basics;
import cysaren.samples.Calls;
import cysaren.samples.Optimizable;
import cysaren.samples.PoolSample;
import cysaren.samples.Simplifiable;

public class BridgeIntel86Test {
    private static final ProcessorInfo TARGET = new ProcessorInfo(ProcessorInfo.INTEL86, 6, 0);

    private static CompilerOptions options(int level) {
        CompilerOptions options = new CompilerOptions();
        options.setOptimizationLevel(level);
        return options;
    }

    /** Compiles the method through the machine into its code object. */
    private static DataInputStream compile(Method method, CompilerOptions options)
        throws Exception {
        Intel86Machine machine = new Intel86Machine(TARGET, options);
        JavaFlowgraph flowgraph = JavaFlowgraph.compileMethod(method, machine, options);
        CodeStreamEmitter emitter = (CodeStreamEmitter) machine.newEmitter(flowgraph);
        flowgraph.emit((JavaOpEmitter) emitter);
        emitter.finalizeCS();
        DataInputStream in =
            new DataInputStream(new ByteArrayInputStream(emitter.getCodeStream().getBytes()));
        assertEquals(CodeStream.MAGIC_NUMBER, in.readInt());
        assertEquals(CodeStream.VERSION, in.readInt());
        assertEquals(0x56060000, in.readInt());
        return in;
    }

    /** Compiles every method of the sample classes, all but the one that concatenates. */
    private static void compileSamples(CompilerOptions options) throws Exception {
        Class[] samples = {Basics.class, Calls.class, PoolSample.class, Arithmetic.class,
                           Optimizable.class, Simplifiable.class};
        for (int i = 0; i < samples.length; i++) {
            Metaclass c = (Metaclass) JDKWorld.SYSTEM_WORLD.findType(samples[i]);
            for (Enumeration e = c.enumerateMethods(); e.hasMoreElements(); ) {
                Method method = (Method) e.nextElement();
                String name = c.getName() + "." + method.getName();
                try {
                    DataInputStream in = compile(method, options);
                    assertFalse(name + " is refused", name.endsWith(".greet"));
                    in.readInt();
                    in.readInt();
                    assertTrue(name, in.readInt() > 0);
                } catch (CompilationException refused) {
                    assertTrue(name + ": " + refused, name.endsWith(".greet"));
                }
            }
        }
    }

    @Test
    public void everySampleMethodCompilesAtEveryLevel() throws Exception {
        for (int level = 0; level <= 4; level++) {
            compileSamples(options(level));
        }
    }

    /**
     * Floats and doubles in the x87 registers, counting, and calls of Math's methods, which
     * are emitted inline when they are not inlined first.
     */
    @Test
    public void everySampleMethodCompilesWithFPRegistersAndCounting() throws Exception {
        CompilerOptions options = options(2);
        options.enableExtendedPrecision();
        options.enableCycleCounting();
        options.enableMethodCounting();
        options.disableStaticInlining();
        compileSamples(options);
    }

    /**
     * bump reads count through the handle of this and the FIELDREF slot of the field, adds the
     * argument, writes it back and reads it again.
     */
    @Test
    public void wholeCodeOfBump() throws Exception {
        Method bump = ((Metaclass) JDKWorld.SYSTEM_WORLD.findType(Calls.class)).getMethod("bump",
                                                                                        "(I)I");
        DataInputStream in = compile(bump, options(2));
        in.readInt();
        in.readInt();
        int length = in.readInt();
        assertEquals(0, in.readInt());
        assertEquals(0x38, in.readInt());
        int[] code = {
            0x55,                               // push ebp
            0x89, 0xe5,                         // mov ebp,esp
            0x83, 0xec, 0x04,                   // sub esp,4
            0x56,                               // push esi
            0x8b, 0x75, 0x0c,                   // mov esi,[ebp+12]     this
            0x8b, 0x36,                         // mov esi,[esi]        its object
            0x03, 0x35, 0x38, 0, 0, 0,          // add esi,[0x38]       count's offset
            0x8b, 0x0e,                         // mov ecx,[esi]
            0x03, 0x4d, 0x10,                   // add ecx,[ebp+16]     by
            0x8b, 0x75, 0x0c,                   // mov esi,[ebp+12]
            0x8b, 0x36,                         // mov esi,[esi]
            0x03, 0x35, 0x38, 0, 0, 0,          // add esi,[0x38]
            0x89, 0x0e,                         // mov [esi],ecx
            0x8b, 0x75, 0x0c,                   // mov esi,[ebp+12]
            0x8b, 0x36,                         // mov esi,[esi]
            0x03, 0x35, 0x38, 0, 0, 0,          // add esi,[0x38]
            0x8b, 0x0e,                         // mov ecx,[esi]
            0x89, 0xc8,                         // mov eax,ecx
            0x5e,                               // pop esi
            0x89, 0xec,                         // mov esp,ebp
            0x5d,                               // pop ebp
            0xc3,                               // ret
            0, 0, 0, 0};                        // the FIELDREF slot
        assertEquals(code.length, length);
        for (int i = 0; i < length; i++) {
            assertEquals("byte " + i, Integer.toHexString(code[i]),
                         Integer.toHexString(in.readUnsignedByte()));
        }
        int[] fixups = {CodeConsts.DATAREF, 14, CodeConsts.DATAREF, 30, CodeConsts.DATAREF, 43,
                        CodeConsts.FIELDREF | 7, 0x38};
        assertEquals(fixups.length, in.readInt());
        for (int i = 0; i < fixups.length; i++) {
            assertEquals("fixup word " + i, fixups[i], in.readInt());
        }
        assertEquals(1, in.readInt());
        assertEquals("cysaren/samples/Calls", in.readUTF());
    }
}
