/*
 * Checks the x86 bytes and code object layout that Arch86CodeStream produces for moves, ALU
 * operations, jumps, x87 loads and the header. Each test builds a stream with stream() and emits
 * into cs; assertCode then closes it and compares bytes from offset 32, where the code starts
 * after the header, and keeps the whole object for further reads.
 */
package cysaren.machinecode.intel86;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import cysaren.compiler.java.MethodProperties;
import cysaren.machinecode.CodeLabel;
import cysaren.machinecode.Immediate;
import cysaren.machinecode.ProcessorInfo;
import cysaren.machinecode.RegisterOffset;

public class Arch86CodeStreamTest implements x86Constants {
    private Arch86CodeStream cs;
    private byte[] object;

    private Arch86CodeStream stream() throws Exception {
        return cs = new Arch86CodeStream(new ProcessorInfo(ProcessorInfo.INTEL86, 6, 0x11),
                new MethodProperties(), false);
    }

    /** Closes the stream and checks the code object's first bytes of code. */
    private void assertCode(int... bytes) throws Exception {
        cs.close();
        object = cs.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            // & 0xff undoes the sign of Java's byte so that the hex strings compare.
            assertEquals("byte " + i, Integer.toHexString(bytes[i]),
                    Integer.toHexString(object[32 + i] & 0xff));
        }
    }

    @Test
    public void registerAndMemoryMoves() throws Exception {
        stream().mov(4, ECX, EAX);
        cs.mov(4, EDX, new RegisterOffset(-8, EBP, 1));
        // An EBP base with no displacement still needs an explicit zero byte, and the ESP base on
        // the next line needs the extra 0x24 SIB byte.
        cs.mov(4, new RegisterOffset(0, EBP, 1), EAX);
        cs.mov(4, new RegisterOffset(4, ESP, 1), new Immediate(0x12345678));
        cs.mov(1, new RegisterOffset(0x100, ESI, 1), EAX);
        // The 2-byte move takes the 0x66 operand-size prefix.
        cs.mov(2, new RegisterOffset(8, EDI, 1), ECX);
        cs.movx(true, 1, ECX, new RegisterOffset(12, EAX, 1));
        assertCode(0x89, 0xc1,                                  // mov ecx,eax
                0x8b, 0x55, 0xf8,                               // mov edx,[ebp-8]
                0x89, 0x45, 0x00,                               // mov [ebp+0],eax
                0xc7, 0x44, 0x24, 0x04, 0x78, 0x56, 0x34, 0x12, // mov dword [esp+4],0x12345678
                0x88, 0x86, 0x00, 0x01, 0x00, 0x00,             // mov [esi+0x100],al
                0x66, 0x89, 0x4f, 0x08,                         // mov [edi+8],cx
                0x0f, 0xbe, 0x48, 0x0c);                        // movsx ecx,byte [eax+12]
    }

    @Test
    public void add() throws Exception {
        stream().alu(ADD, EAX, new RegisterOffset(8, EBP, 1));
        // 5 fits a signed byte and takes the short 0x83 form; 1000 does not, so it takes 0x81 with
        // four immediate bytes.
        cs.alu(ADD, ECX, new Immediate(5));
        cs.alu(ADD, new RegisterOffset(-4, EBP, 1), new Immediate(1000));
        cs.alu(ADD, EDX, EBX);
        assertCode(0x03, 0x45, 0x08,                            // add eax,[ebp+8]
                0x83, 0xc1, 0x05,                               // add ecx,5
                0x81, 0x45, 0xfc, 0xe8, 0x03, 0x00, 0x00,       // add dword [ebp-4],1000
                0x01, 0xda);                                    // add edx,ebx
    }

    @Test
    public void conditionalJumpToForwardLabel() throws Exception {
        CodeLabel label = stream().allocateLabel("l", true);
        // The forward jumps take 32-bit displacements: jl ends at 6 and jumps 7 to reach 13, jmp
        // ends at 11 and jumps 2; the jne at 13 goes back 2 in the short form.
        cs.jcc(JL, label);
        cs.jmp(label);
        cs.mov(4, ECX, EAX);
        cs.affixHere(label);
        cs.jcc(JNE, label);
        assertCode(0x0f, 0x8c, 0x07, 0x00, 0x00, 0x00,          // jl l
                0xe9, 0x02, 0x00, 0x00, 0x00,                   // jmp l
                0x89, 0xc1,                                     // mov ecx,eax
                0x75, 0xfe);                                    // l: jne l
    }

    @Test
    public void x87Loads() throws Exception {
        stream().fld(8, new RegisterOffset(-8, EBP, 2));
        cs.fld(4, cs.allocateFloatCodeConstant(2.5f));
        cs.fld(8, FP2);
        // The code is 11 bytes, so the constant table and the float start at 16.
        assertCode(0xdd, 0x45, 0xf8,                            // fld qword [ebp-8]
                0xd9, 0x05, 0x10, 0x00, 0x00, 0x00,             // fld dword [16]
                0xd9, 0xc2,                                     // fld st(2)
                0, 0, 0, 0, 0,
                0x00, 0x00, 0x20, 0x40);                        // 2.5f
        // After the 4-byte float at 16 comes the fixup table: a count of 2 words, then DATAREF for
        // the absolute address at code offset 5, inside fld dword [16].
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(object, 32 + 20, 12));
        assertEquals(2, in.readInt());
        assertEquals(Arch86CodeStream.DATAREF, in.readInt());
        assertEquals(5, in.readInt());
    }

    @Test
    public void fieldFixupsOfOtherClassesAndIndicesStayApart() throws Exception {
        // "A1" with 23 and "A" with 123 spell the same digits.
        assertNotSame(stream().allocateFieldFixupBlockHere("A1", 23, false),
                cs.allocateFieldFixupBlockHere("A", 123, false));
    }

    @Test
    public void codeObjectHeader() throws Exception {
        stream().op(CDQ);
        assertCode(0x99);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(object));
        assertEquals(0xBADDECAF, in.readInt());
        // Header words: the magic number, version 3, then the processor word with the architecture
        // in the top byte, 6 in the next and features 0x11 at the bottom.
        assertEquals(3, in.readInt());
        assertEquals(0x56060011, in.readInt());

        File file = File.createTempFile("code", ".obj");
        file.deleteOnExit();
        // The saved file must hold exactly the bytes getBytes returned.
        cs.saveCodeStream(file.getPath());
        assertTrue(Arrays.equals(object, Files.readAllBytes(file.toPath())));
    }
}
