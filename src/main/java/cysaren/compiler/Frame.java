package cysaren.compiler;

/** The storage of one compiled method on its target machine. */
public abstract class Frame extends CompilerObject
{
    protected Frame(TargetMachine target)
    {
	this.target = target;
    }

    /** The machine the frame is laid out for. */
    protected final TargetMachine target;

    public TargetMachine getTarget()
    {
	return target;
    }

    // Each local takes the next register of its kind while there is one, then a stack slot; each
    // parameter takes the next slot of the incoming arguments.

    public abstract Location allocateIntLocal();

    public abstract Location allocateIntParameter();

    public abstract Location allocateLongLocal();

    public abstract Location allocateLongParameter();

    public abstract Location allocateFloatLocal();

    public abstract Location allocateFloatParameter();

    public abstract Location allocateDoubleLocal();

    public abstract Location allocateDoubleParameter();

    public abstract Location allocateRefLocal();

    public abstract Location allocateRefParameter();
}
