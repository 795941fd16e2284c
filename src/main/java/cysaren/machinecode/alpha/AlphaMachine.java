package cysaren.machinecode.alpha;

import cysaren.compiler.AllocationProxy;
import cysaren.compiler.CompilerOptions;
import cysaren.compiler.Emitter;
import cysaren.compiler.Frame;
import cysaren.compiler.InternalCompilerError;
import cysaren.compiler.Location;
import cysaren.compiler.java.JavaMachine;
import cysaren.compiler.java.MethodProperties;
import cysaren.javaops.JavaFlowgraph;
import cysaren.machinecode.ProcessorInfo;

/**
 * The Alpha target: 64-bit Alpha, with or without the BWX byte/word instructions.
 */
public class AlphaMachine implements JavaMachine
{
    private final ProcessorInfo target;
    private final CompilerOptions options;

    public AlphaMachine(ProcessorInfo target, CompilerOptions options)
    {
        this.target = target;
        this.options = options;
    }

    public Location
    immediateValue(int value)
    {
        throw new InternalCompilerError("not written yet");
    }

    public Location
    immediateValue(long value)
    {
        throw new InternalCompilerError("not written yet");
    }

    public Location
    immediateValue(float value)
    {
        throw new InternalCompilerError("not written yet");
    }

    public Location
    immediateValue(double value)
    {
        throw new InternalCompilerError("not written yet");
    }

    public int
    intSize()
    {
        throw new InternalCompilerError("not written yet");
    }

    public int
    longSize()
    {
        throw new InternalCompilerError("not written yet");
    }

    public Location
    immediateNullValue()
    {
        throw new InternalCompilerError("not written yet");
    }

    public boolean
    usesHandles()
    {
        throw new InternalCompilerError("not written yet");
    }

    public boolean
    retainHandles()
    {
        throw new InternalCompilerError("not written yet");
    }

    public Frame
    newFrame(MethodProperties properties)
    {
        throw new InternalCompilerError("not written yet");
    }

    public Emitter
    newEmitter(JavaFlowgraph flowgraph)
    {
        throw new InternalCompilerError("not written yet");
    }

    public AllocationProxy
    getIntAllocationProxy()
    {
        return AllocationProxy.INT;
    }

    public AllocationProxy
    getLongAllocationProxy()
    {
        return AllocationProxy.LONG;
    }

    public AllocationProxy
    getFloatAllocationProxy()
    {
        return AllocationProxy.FLOAT;
    }

    public AllocationProxy
    getDoubleAllocationProxy()
    {
        return AllocationProxy.DOUBLE;
    }
}
