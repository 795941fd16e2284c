package cysaren.machinecode.alpha;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.InternalCompilerError;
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
    public AlphaCodeStream(ProcessorInfo target) throws CodeGenerationException {
        // Alpha pointers are 64 bits wide.
        super(false, target);
    }

    public int updateForwardRef(CodeLabel ref, int jClass, int jMeth)
            throws CodeGenerationException {
        throw new InternalCompilerError("not written yet");
    }

    public MethodProperties getMethodProperties() {
        throw new InternalCompilerError("not written yet");
    }

    public boolean isCountingCycles() {
        throw new InternalCompilerError("not written yet");
    }

    public void gen_startCycleCounter(int counterID) throws CodeGenerationException {
        throw new InternalCompilerError("not written yet");
    }

    public void gen_reportCycleCounter() throws CodeGenerationException {
        throw new InternalCompilerError("not written yet");
    }

    /**
     * Emits an operate-format instruction: opcode, Ra, Rb, function code and Rc.
     */
    public void operate(int opcode, Register ra, Register rb, int function, Register rc)
            throws CodeGenerationException {
        throw new InternalCompilerError("not written yet");
    }

    /**
     * Emits rc = ra + rb on 64-bit values.
     */
    public void gen_addLong(Register rc, Register ra, Register rb)
            throws CodeGenerationException {
        throw new InternalCompilerError("not written yet");
    }

    /**
     * Loads a constant into a register.
     */
    public void gen_mov(Register destination, int value) throws CodeGenerationException {
        throw new InternalCompilerError("not written yet");
    }

    public void gen_mov(Register destination, Register source) throws CodeGenerationException {
        throw new InternalCompilerError("not written yet");
    }

    public void gen_mov(Register destination, RegisterOffset source)
            throws CodeGenerationException {
        throw new InternalCompilerError("not written yet");
    }

    public void gen_mov(RegisterOffset destination, Register source)
            throws CodeGenerationException {
        throw new InternalCompilerError("not written yet");
    }

    public void gen_mov(AlphaFPRegister destination, RegisterOffset source)
            throws CodeGenerationException {
        throw new InternalCompilerError("not written yet");
    }

    public void gen_mov(RegisterOffset destination, AlphaFPRegister source)
            throws CodeGenerationException {
        throw new InternalCompilerError("not written yet");
    }

    /**
     * Emits a memory-format load or store with the given opcode: Ra is the datum, Rb the base
     * and displacement the offset from it.
     */
    public void gen_mov(byte opcode, Register ra, Register rb, int displacement)
            throws CodeGenerationException {
        throw new InternalCompilerError("not written yet");
    }
}
