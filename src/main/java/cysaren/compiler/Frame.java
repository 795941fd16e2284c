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
}
