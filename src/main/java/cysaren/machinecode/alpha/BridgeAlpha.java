package cysaren.machinecode.alpha;

import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.Frame;
import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.Location;
import cysaren.machinecode.CodeStreamEmitter;
import cysaren.machinecode.ProcessorInfo;
import cysaren.machinecode.Register;
import cysaren.metajava.JavaType;

/**
 * Emitter for Alpha processors without the BWX byte/word instructions.
 */
public class BridgeAlpha extends CodeStreamEmitter implements AlphaConstants {
    protected AlphaCodeStream cs;

    public BridgeAlpha(Frame frame, ProcessorInfo target,
            int nodeCount, int opCount,
            boolean countCycles, boolean countMethods) {
        throw new InternalCompilerError("not written yet");
    }

    /**
     * Returns a register holding the value of location: the location itself if it is a
     * register, otherwise scratch after the value has been loaded into it.
     */
    protected Location locationInRegister(Location location, Register scratch)
            throws CodeGenerationException {
        throw new InternalCompilerError("not written yet");
    }

    /**
     * Loads the value of source into destination.
     */
    protected void movLocation(Register destination, Location source)
            throws CodeGenerationException {
        throw new InternalCompilerError("not written yet");
    }

    public void arrayLoad(Location destination, Location array,
            JavaType elementType, Location index)
            throws CodeGenerationException {
        throw new InternalCompilerError("not written yet");
    }

    public void arrayStore(Location array, JavaType elementType,
            Location index, Location value)
            throws CodeGenerationException {
        throw new InternalCompilerError("not written yet");
    }
}
