package cysaren.machinecode.intel86;

import cysaren.compiler.AllocationProxy;
import cysaren.compiler.Emitter;
import cysaren.compiler.Frame;
import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.Location;
import cysaren.compiler.java.JavaMachine;
import cysaren.compiler.java.MethodProperties;
import cysaren.javaops.JavaFlowgraph;

/**
 * The Intel x86 target: 32-bit x86 with x87 floating point.
 */
public class Intel86Machine implements JavaMachine {
    public Location immediateValue(int value) {
        throw new InternalCompilerError("not written yet");
    }

    public Location immediateValue(long value) {
        throw new InternalCompilerError("not written yet");
    }

    public Location immediateValue(float value) {
        throw new InternalCompilerError("not written yet");
    }

    public Location immediateValue(double value) {
        throw new InternalCompilerError("not written yet");
    }

    public int intSize() {
        throw new InternalCompilerError("not written yet");
    }

    public int longSize() {
        throw new InternalCompilerError("not written yet");
    }

    public Location immediateNullValue() {
        throw new InternalCompilerError("not written yet");
    }

    public boolean usesHandles() {
        throw new InternalCompilerError("not written yet");
    }

    public boolean retainHandles() {
        throw new InternalCompilerError("not written yet");
    }

    public Frame newFrame(MethodProperties properties) {
        throw new InternalCompilerError("not written yet");
    }

    public Emitter newEmitter(JavaFlowgraph flowgraph) {
        throw new InternalCompilerError("not written yet");
    }

    public AllocationProxy getIntAllocationProxy() {
        throw new InternalCompilerError("not written yet");
    }

    public AllocationProxy getLongAllocationProxy() {
        throw new InternalCompilerError("not written yet");
    }

    public AllocationProxy getFloatAllocationProxy() {
        throw new InternalCompilerError("not written yet");
    }

    public AllocationProxy getDoubleAllocationProxy() {
        throw new InternalCompilerError("not written yet");
    }
}
