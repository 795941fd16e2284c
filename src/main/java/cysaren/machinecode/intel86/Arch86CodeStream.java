package cysaren.machinecode.intel86;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.java.MethodProperties;
import cysaren.machinecode.CodeLabel;
import cysaren.machinecode.CodeStream;
import cysaren.machinecode.ProcessorInfo;

/**
 * The code stream of the Intel x86 target: it encodes x86 and x87 instructions into the code
 * array.
 */
public class Arch86CodeStream extends CodeStream implements x86Constants {
    public Arch86CodeStream(ProcessorInfo target) throws CodeGenerationException {
        // x86 pointers are 32 bits wide.
        super(true, target);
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
}
