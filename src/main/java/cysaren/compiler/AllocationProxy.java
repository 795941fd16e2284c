package cysaren.compiler;

/** Stands for the storage resource from which a kind of value is allocated. */
public abstract class AllocationProxy extends CompilerObject
{
    /**
     * Test if this proxy allocates from the same resource as the given proxy.
     *
     * @param proxy  the other proxy
     * @return true if both proxies share their resource
     */
    public boolean sharesResources(AllocationProxy proxy)
    {
	throw new InternalCompilerError("not written yet");
    }

    /** Get the name of the resource this proxy allocates from. */
    public String getResourceName()
    {
	throw new InternalCompilerError("not written yet");
    }
}
