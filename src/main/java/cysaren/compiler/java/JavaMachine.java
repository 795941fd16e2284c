package cysaren.compiler.java;

import cysaren.compiler.AllocationProxy;
import cysaren.compiler.Emitter;
import cysaren.compiler.Frame;
import cysaren.compiler.Location;
import cysaren.compiler.TargetMachine;
import cysaren.javaops.JavaFlowgraph;

/** A machine that Java methods are compiled for. */
public interface JavaMachine extends TargetMachine
{
    /** Get the location of the immediate <tt>null</tt> operand. */
    public Location immediateNullValue();

    /** Test if references on this machine are handles. */
    public boolean usesHandles();

    /** Test if handles are kept once they have been dereferenced. */
    public boolean retainHandles();

    /** Create the frame for a method with the given properties. */
    public Frame newFrame(MethodProperties properties);

    /** Create the emitter for the given flowgraph. */
    public Emitter newEmitter(JavaFlowgraph flowgraph);

    /** Get the allocation proxy for <tt>int</tt> values. */
    public AllocationProxy getIntAllocationProxy();

    /** Get the allocation proxy for <tt>long</tt> values. */
    public AllocationProxy getLongAllocationProxy();

    /** Get the allocation proxy for <tt>float</tt> values. */
    public AllocationProxy getFloatAllocationProxy();

    /** Get the allocation proxy for <tt>double</tt> values. */
    public AllocationProxy getDoubleAllocationProxy();
}
