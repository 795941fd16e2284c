package cysaren.machinecode.alpha;

import cysaren.compiler.AllocationProxy;
import cysaren.compiler.CompilerOptions;
import cysaren.compiler.Emitter;
import cysaren.compiler.Frame;
import cysaren.compiler.Location;
import cysaren.compiler.java.JavaMachine;
import cysaren.compiler.java.MethodProperties;
import cysaren.javaops.JavaFlowgraph;
import cysaren.machinecode.Immediate;
import cysaren.machinecode.ProcessorInfo;

/**
 * The Alpha target: 64-bit Alpha, with or without the BWX byte/word instructions. Objects are
 * reached through handles (handle_obj, handle_methods), which are kept while the objects are used;
 * int immediates may take any value, and the emitters load those that don't fit an instruction.
 */
public class AlphaMachine implements JavaMachine
{
    private final ProcessorInfo target;
    private final CompilerOptions options;

    /** The feature bit of the byte/word extension, as amask reports it. */
    private static final int BWX = 1;

    /** The frame of the method being compiled, which its emitter lays out. */
    private AlphaFrame frame;

    public AlphaMachine(ProcessorInfo target, CompilerOptions options)
    {
        this.target = target;
        this.options = options;
    }

    public Location
    immediateValue(int value)
    {
        return new Immediate(value);
    }

    public Location
    immediateValue(long value)
    {
        return null;
    }

    public Location
    immediateValue(float value)
    {
        return null;
    }

    public Location
    immediateValue(double value)
    {
        return null;
    }

    public int
    intSize()
    {
        return 4;
    }

    public int
    longSize()
    {
        return 8;
    }

    public Location
    immediateNullValue()
    {
        return new Immediate(0);
    }

    public boolean
    usesHandles()
    {
        return true;
    }

    public boolean
    retainHandles()
    {
        return true;
    }

    public Frame
    newFrame(MethodProperties properties)
    {
        return frame = new AlphaFrame(this, properties);
    }

    public Emitter
    newEmitter(JavaFlowgraph flowgraph)
    {
        boolean bwx = (target.getFeatures() & BWX) != 0;
        int nodes = flowgraph.getNodeCount();
        int ops = flowgraph.countOps();
        boolean cycles = options.useCycleCounting();
        boolean methods = options.useMethodCounting();
        return bwx ? new BridgeBWXAlpha(frame, target, nodes, ops, cycles, methods)
                   : new BridgeAlpha(frame, target, nodes, ops, cycles, methods);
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
