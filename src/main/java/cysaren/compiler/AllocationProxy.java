package cysaren.compiler;

/** Stands for the storage resource from which a kind of value is allocated. */
public abstract class AllocationProxy extends CompilerObject
{
    public static final AllocationProxy INT = new AllocationProxy("integer registers") {
	public Location allocateLocal(Frame frame) { return frame.allocateIntLocal(); }
	public Location allocateParameter(Frame frame) { return frame.allocateIntParameter(); }
    };

    public static final AllocationProxy LONG = new AllocationProxy("integer registers") {
	public Location allocateLocal(Frame frame) { return frame.allocateLongLocal(); }
	public Location allocateParameter(Frame frame) { return frame.allocateLongParameter(); }
    };

    public static final AllocationProxy REF = new AllocationProxy("integer registers") {
	public Location allocateLocal(Frame frame) { return frame.allocateRefLocal(); }
	public Location allocateParameter(Frame frame) { return frame.allocateRefParameter(); }
    };

    public static final AllocationProxy FLOAT = new AllocationProxy("floating-point registers") {
	public Location allocateLocal(Frame frame) { return frame.allocateFloatLocal(); }
	public Location allocateParameter(Frame frame) { return frame.allocateFloatParameter(); }
    };

    public static final AllocationProxy DOUBLE = new AllocationProxy("floating-point registers") {
	public Location allocateLocal(Frame frame) { return frame.allocateDoubleLocal(); }
	public Location allocateParameter(Frame frame) { return frame.allocateDoubleParameter(); }
    };

    private final String resourceName;

    private AllocationProxy(String resourceName)
    {
	this.resourceName = resourceName;
    }

    /**
     * Test if this proxy allocates from the same resource as the given proxy.
     *
     * @param proxy  the other proxy
     * @return true if both proxies share their resource
     */
    public boolean sharesResources(AllocationProxy proxy)
    {
	return resourceName.equals(proxy.resourceName);
    }

    /** Get the name of the resource this proxy allocates from. */
    public String getResourceName()
    {
	return resourceName;
    }

    /** Allocate a location for a local value in the frame. */
    public abstract Location allocateLocal(Frame frame);

    /** Allocate the location of the next parameter in the frame. */
    public abstract Location allocateParameter(Frame frame);
}
