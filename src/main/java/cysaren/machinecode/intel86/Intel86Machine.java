/*
 * Supplies the 32-bit x86 target's value sizes, immediates and allocation proxies to the Java
 * compiler, and makes the frame and emitter for each method. newFrame stores the frame it builds,
 * and newEmitter passes that stored frame to the emitter, so newFrame must be called for a method
 * before newEmitter; otherwise the emitter gets the previous method's frame, or none before the
 * first method. The options decide extended precision for frames and cycle and method counting for
 * emitters.
 */
package cysaren.machinecode.intel86;

import cysaren.compiler.AllocationProxy;
import cysaren.compiler.CodeGenerationException;
import cysaren.compiler.CompilerOptions;
import cysaren.compiler.Emitter;
import cysaren.compiler.Frame;
import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.Location;
import cysaren.compiler.java.JavaMachine;
import cysaren.compiler.java.MethodProperties;
import cysaren.javaops.JavaFlowgraph;
import cysaren.machinecode.Immediate;
import cysaren.machinecode.ProcessorInfo;

/**
 * The Intel x86 target: 32-bit x86 with x87 floating point.
 */
public class Intel86Machine implements JavaMachine {
    private ProcessorInfo target;
    private CompilerOptions options;
    // The frame of the method being compiled, made before its emitter.
    private Intel86Frame frame;

    public Intel86Machine(ProcessorInfo target, CompilerOptions options) {
        this.target = target;
        this.options = options;
    }

    /**
     * Only ints become immediates; the value is wrapped as is.
     */
    public Location immediateValue(int value) {
        return new Immediate(value);
    }

    // Longs, floats and doubles are never immediates here, so these give null.

    public Location immediateValue(long value) {
        return null;
    }

    public Location immediateValue(float value) {
        return null;
    }

    public Location immediateValue(double value) {
        return null;
    }

    /**
     * Ints and references take 4 bytes, longs 8.
     */
    public int intSize() {
        return 4;
    }

    public int longSize() {
        return 8;
    }

    /**
     * The null reference is the immediate 0.
     */
    public Location immediateNullValue() {
        return new Immediate(0);
    }

    public boolean usesHandles() {
        return true;
    }

    /** A handle stays live while its object is used, so the collector keeps the object. */
    public boolean retainHandles() {
        return true;
    }

    public Frame newFrame(MethodProperties properties) {
        // Keeps the frame for the next newEmitter call as well as returning it.
        return frame = new Intel86Frame(this, properties, options.useExtendedPrecision());
    }

    public Emitter newEmitter(JavaFlowgraph flowgraph) {
        try {
            return new BridgeIntel86(frame, flowgraph.getMethod().getDefiningClass(), target,
                                     options.useCycleCounting(), options.useMethodCounting());
        } catch (CodeGenerationException e) {
            throw new InternalCompilerError(e.getMessage());
        }
    }

    public AllocationProxy getIntAllocationProxy() {
        return AllocationProxy.INT;
    }

    public AllocationProxy getLongAllocationProxy() {
        return AllocationProxy.LONG;
    }

    public AllocationProxy getFloatAllocationProxy() {
        return AllocationProxy.FLOAT;
    }

    public AllocationProxy getDoubleAllocationProxy() {
        return AllocationProxy.DOUBLE;
    }
}
