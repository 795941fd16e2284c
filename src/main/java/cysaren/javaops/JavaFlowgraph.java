package cysaren.javaops;

import java.io.PrintWriter;

import cysaren.compiler.CompilationException;
import cysaren.compiler.CompilerObject;
import cysaren.compiler.CompilerOptions;
import cysaren.compiler.Frame;
import cysaren.compiler.Optimization;
import cysaren.compiler.java.DependencyRecorder;
import cysaren.compiler.java.JavaMachine;
import cysaren.compiler.java.MethodProperties;
import cysaren.compiler.java.NullDependencyRecorder;
import cysaren.metajava.Code;
import cysaren.metajava.JavaType;
import cysaren.metajava.Metaclass;
import cysaren.metajava.MetaclassLoaderException;
import cysaren.metajava.Method;
import cysaren.metajava.World;
import cysaren.ssakit.AssignableVariable;
import cysaren.ssakit.Block;
import cysaren.ssakit.BottomUpLinearization;
import cysaren.ssakit.BranchOp;
import cysaren.ssakit.CombineBlocks;
import cysaren.ssakit.CommonSubexpressionElimination;
import cysaren.ssakit.DeadCodeElimination;
import cysaren.ssakit.DeadPhiElimination;
import cysaren.ssakit.EmptyEdgeDeletion;
import cysaren.ssakit.Flowgraph;
import cysaren.ssakit.LoadImmediates;
import cysaren.ssakit.Node;
import cysaren.ssakit.Op;
import cysaren.ssakit.Reader;
import cysaren.ssakit.SSADeconstruction;
import cysaren.ssakit.SimpleAllocator;
import cysaren.ssakit.SimpleLinearization;
import cysaren.ssakit.SimpleSSAVariable;
import cysaren.ssakit.UnboundedColoringAllocator;
import cysaren.ssakit.UnreachableCodeElimination;
import cysaren.ssakit.ValuePartition;
import cysaren.ssakit.Variable;
import cysaren.ssakit.Verification;
import cysaren.util.Vector;

/**
 * A JavaFlowgraph contains the intermediate representation of a single
 * Java method implementation.
 */
public class JavaFlowgraph extends Flowgraph implements Optimization
{
    /** methods with code at least this long get no inlining */
    private static final int INLINING_THRESHOLD_CUTOFF = 10000;

    /** The method being compiled */
    private Method method;

    /** compiler options */
    private CompilerOptions options;

    /** receiver object or null for static methods */
    private Variable receiver;

    /** generate debug names for all variables/values */
    boolean debugNames;

    /** cached World object of world containing 'method' */
    private World world;

    /** records class dependencies */
    private DependencyRecorder dependencies;
    
    /** create a new flowgraph based on the supplied method */
    public JavaFlowgraph(Method method, CompilerOptions options)
	throws CompilationException
    {
	// Uses the shared recorder from NullDependencyRecorder.RECORDER.
	this(method, options, NullDependencyRecorder.RECORDER);
    }   
    
    public JavaFlowgraph(Method method, CompilerOptions options,
			 DependencyRecorder dependencies)
	throws CompilationException
    {
	// The parameter arrays come from static helpers because they must exist before the superclass
	// constructor runs.
	this(method, options, dependencies,
	     constructParameterTypes(method),
	     constructParameters(method),
	     constructReturnTypes(method));
    }

    private JavaFlowgraph(Method method, CompilerOptions options, 
			  DependencyRecorder dependencies,
			  JavaType[] parameterTypes, Variable[] parameters,
			  JavaType[] returnTypes)
	throws CompilationException
    {
	// fill in the core flowgraph fields in the superclass, including
	// parameter types and variables
	super("" + method.getDefiningClass() + "." + method.getName(),
	      parameterTypes, parameters, returnTypes,
	      options.useMemoryTiming());

	// native methods are only accepted if they are also abstract
	CompilerObject.assert_(!method.isNative() || method.isAbstract());
	
	Code code = method.getCode();
	if (code == null)
	    throw new MetaclassLoaderException
		(method + ": no Code attribute");
	
	// Methods whose bytecode length is at or above the threshold skip consistency checks.
	if (code.getCodeLength() >= options.getConsistencyCheckThreshold())
	    skipConsistencyChecks = true;

	this.method = method;

	this.world = method.getDefiningClass().getWorld();

	this.dependencies = dependencies;

	this.options = options;
	this.debugNames = options.useDebugNames();

	// look for the receiver object this method is being called off of
	this.receiver = (method.isStatic() ? null : parameters[0]);

	// now run through the conversion from Java bytecodes to ops
	MethodConverter.convert(this, method, parameters,
				getInliningThreshold(options, code),
				options.getMaximumDepth());
    }

    /**
     * Returns the full threshold for short methods, 0 at or above the cutoff, and a log-scaled
     * value between. With base 20: min is 100, so n=100 gives 20, n=1000 gives 1 - ln 900/ln 9900
     * = 0.26, and 20*0.26 rounds to 5.
     */
    private static int getInliningThreshold(CompilerOptions options, Code code)
    {
	int base = options.getInliningThreshold();
	int min = base * 5;
	int max = INLINING_THRESHOLD_CUTOFF;
	int n = code.getCodeLength();

	if (n <= min)
	    return base;
	if (n >= max)
	    return 0;

	// scale the threshold down logarithmically between min and max
	double frac = 1.0 - Math.log(n - min) / Math.log(max - min);
	// Adding 0.5 before truncating rounds to the nearest integer. At n = min + 1 the log is 0, so
	// the result is still base.
	return (int) (base * frac + 0.5);
    }

    /**
     * For instance methods the defining class comes first, which lines up with "this" in
     * constructParameters. Each declared type is passed through promoteType.
     */
    private static JavaType[] constructParameterTypes(Method method)
	throws MetaclassLoaderException
    {
	JavaType[] params = method.getParameterTypes();
	JavaType[] types;
	int n = 0;

	if (method.isStatic())
	{
	    types = new JavaType[params.length];
	}
	else
	{
	    types = new JavaType[params.length + 1];
	    types[n++] = method.getDefiningClass();
	}

	for (int i = 0; i < params.length; ++i)
	    types[n++] = params[i].promoteType();

	return types;
    }

    /** create parameter variables for this method */
    private static Variable[] constructParameters(Method method)
	throws MetaclassLoaderException
    {
	// The count and order must match constructParameterTypes, with index 0 being "this" for
	// instance methods.
	JavaType[] types = method.getParameterTypes();
	int count = types.length;
	if (!method.isStatic())
	    ++count;

	Variable[] vars = new Variable[count];

	int n = 0;
	if (!method.isStatic())
	    vars[n++] = new SimpleSSAVariable("this");

	for (int i = 0; i < types.length; ++i)
	    vars[n++] = new SimpleSSAVariable("param"+i);

	return vars;
    }

    private static JavaType[] constructReturnTypes(Method method)
	throws MetaclassLoaderException
    {
	JavaType type = method.getReturnType().promoteType();

	// A void method gets an empty array, and any other method gets exactly one element.
	return (type.isVoidType() ? new JavaType[0] : new JavaType[] { type });
    }

    /** access method for compiler options */
    public CompilerOptions getOptions()
    {
	return options;
    }

    /**
     * Tells every null check reading the receiver of an instance method
     * that the receiver is not null.
     */
    public void propagateCheckElimination()
    {
	// receiver is 'this', which may be null for static methods
	if (receiver != null)
	{
	    // Matching readers are collected first and notified afterwards. A notified op may replace
	    // itself, as InstanceOfAndNullCheck does, and that can change the reader list during the
	    // scan. The Vector is only allocated once a match is found.
	    Vector uses = null;
	    for (int i = receiver.getReaderCount() - 1; i >= 0; --i)
	    {
		Reader reader = receiver.getReader(i);
		if (reader instanceof NullCheckOp)
		{
		    if (uses == null)
			uses = new Vector();
		    uses.add(reader);
		}
	    }

	    if (uses != null)
	    {
		int n = uses.size();
		for (int i = 0; i < n; ++i)
		{
		    NullCheckOp op = (NullCheckOp) uses.get(i);
		    op.valueIsNotNull(receiver);
		}
	    }
	}
    }

    /** access method to get method this flowgraph is for */
    public Method getMethod()
    {
	return method;
    }

    public final World getWorld()
    {
	return world;
    }

    /**
     * Utility to get world for a particular Op, assuming the Op's flowgraph
     * is a JavaFlowgraph
     */
    public static World getWorld(Op op)
    {
	// Throws ClassCastException if the op's flowgraph is not a JavaFlowgraph.
	return ((JavaFlowgraph) op.getFlowgraph()).getWorld();
    }

    /**
     * Whether traceback information must be exact; this flowgraph does not
     * require it.
     */
    public boolean useAccurateTracebacks()
    {
	return false;
    }

    /**
     * Creates a new block in this flowgraph; the name is kept only when
     * debug names are enabled.
     */
    public final Block newBlock(String name)
    {
	return new Block(this, (debugNames ? name : ""));
    }

    public final Block newBlock(String name, int pc)
    {
	return new Block(this, (debugNames ?
				(name + "_" + pc) : ""));
    }

    public final AssignableVariable newVariable(String name)
    {
	return new AssignableVariable(debugNames ? name : "");
    }

    public final AssignableVariable newVariable(String name, int index)
    {
	return new AssignableVariable
	    ((debugNames ? (name + index) : ""));
    }

    public SimpleSSAVariable newSSAVariable(String name)
    {
	return new SimpleSSAVariable(debugNames ? name : "");
    }

    public SimpleSSAVariable newSSAVariable(String name, int index)
    {
	return new SimpleSSAVariable
	    (debugNames ? (name + index) : "");
    }
    
    public void useSignature(Metaclass c)
    {
	dependencies.useSignature(c);
    }

    public void useImplementation(Metaclass c)
    {
	dependencies.useImplementation(c);
    }

    public void usePackageAccess(Metaclass from, Metaclass to)
    {
	dependencies.usePackageAccess(from, to);
    }

    static PrintWriter out = new PrintWriter(System.out, true);
    static final boolean printHandles = true;


    /**
     * Compiles a Java method using the given machine and compiler options.
     */
    public static JavaFlowgraph compileMethod(Method method, JavaMachine machine,
					      CompilerOptions options)
	throws CompilationException
    {
	JavaFlowgraph flowgraph = new JavaFlowgraph(method, options);
	
	flowgraph.compile(machine);
	
	return flowgraph;
    }
    
    /**
     * Compiles a Java method using the given machine, options and dependency
     * recorder. 
     */
    public static JavaFlowgraph compileMethod(Method method, JavaMachine machine,
					      CompilerOptions options, 
					      DependencyRecorder dependencies)
	throws CompilationException
    {
	JavaFlowgraph flowgraph = new JavaFlowgraph(method, options, dependencies);
	
	flowgraph.compile(machine);
	
	return flowgraph;
    }
    
    /**
     * Optimize method and then LoadImmediates and register allocate.
     * If machine is null, no immediates are loaded and no registers
     * are allocated.
     */
    public void compile(JavaMachine machine)
	throws CompilationException
    {
	// Passes gated by optimization level: 1 adds the basic passes, 2 adds more, and 4 adds dead
	// loop elimination. Level 0 runs only the unconditional passes.
	int optimization = options.getOptimizationLevel();

	// create initial SSA form
	convertToSSA();

	// record initial operation counts
	recordCount(countOps(), "operation");
	recordCount(getNodeCount(), "node");
	
	DeadCodeElimination.apply(this);

	RedundantInitializationElimination.apply(this);
	
	// do some peephole optimization
	if (optimization >= 1)
	    FuseComparisons.apply(this);
	if (optimization >= 2)
	    LogicalNotDetection.apply(this);

	// compute initial type information for all variables
	computeTypes();

	// verify the type information we just computed
	Verification.apply(this);

	// Types must be computed before Verification, and all peephole passes that create ops run
	// before typing.
	DeadPhiElimination.apply(this);

	// Handle passes run only when a machine exists and it uses handles.
	if (machine != null && machine.usesHandles())
	{
	    // only use handle dereferences if this machine uses them
	    HandleDereferencing.apply(this, machine.retainHandles());
	    if (optimization >= 1)
		RescheduleDereferencing.apply(this);
	}

	if (optimization >= 1)
	{
	    CheckElimination.apply(this);
	    CastElimination.apply(this);
	}

	if (optimization >= 2)
	{
	    SimpleFactPropagation.apply(this);
	    SimpleFactPropagation.apply(this);
	    DeadPhiElimination.apply(this);
	}

	if (optimization >= 1)
	{
	    ConstantFieldDetection.apply(this);
	    // The partition is built after the earlier passes so it sees the ops as they are now. Ops
	    // are grouped through their valueHash and structurallyEqual overrides.
	    ValuePartition partition = new ValuePartition(this);
	    CommonSubexpressionElimination.apply(this, partition);
	    
	    CombineBlocks.apply(this);
	}

	if (optimization >= 1)
	{
	    BoundsCheckElimination.apply(this);

	    LoopInvariantMotion.apply(this);
	}

	if (optimization >= 2)
	{
	    // final check elimination will try to catch any stray checks
	    CheckElimination.apply(this);
	}

	if (optimization >= 4)
	    DeadLoopElimination.apply(this);
	
	// remove any resulting unreachable code
	UnreachableCodeElimination.apply(this);

	DeadPhiElimination.apply(this);

	// deconstruct SSA to non-SSA form
	SSADeconstruction.apply(this);

	if (machine != null)
	{
	    LoadImmediates.apply(this, machine);
	
	    // The frame is built from getProperties, which reads each block's branch, so the branches
	    // must already be final.
	    Frame frame = machine.newFrame(getProperties());

	    setFrame(frame);
	    // Parameters are allocated after the frame is set, and before register allocation.
	    allocateParameters();

	    // perform some form of register alloc
	    if (optimization >= 1)
		UnboundedColoringAllocator.apply(this);
	    else
		SimpleAllocator.apply(this);
	}

	if (optimization >= 1)
	{
	    EmptyEdgeDeletion.apply(this);
	}

	// now fill in linearization data used to obtain the
	// traversal order of Blocks
	if (optimization == 0)
	{
	    setLinearization(new SimpleLinearization(this));
	}
	else
	{
	    setLinearization(new BottomUpLinearization(this));
	}

	recordCount(getLiveNodeCount(), "post-optimization node");
	recordCount(countOps(), "post-optimization operation");
    }

    /**
     * Returns a MethodProperties instance which contains the
     * properties for the presently-compiled method.
     */
    public MethodProperties getProperties()
    {
	beginTimer("computing method properties");
	
	MethodProperties properties;

	try
	{
	    properties = new MethodProperties();
	    properties.isSynchronized = method.isSynchronized();
	    properties.isStatic = method.isStatic();
	    properties.className = method.getDefiningClass().getName();

	    Code code = method.getCode();

	    properties.maxLocals = code.getMaxLocals();
	    
	    // sanity check: the locals must hold all incoming parameters
	    JavaType[] parameterTypes = (JavaType[]) getParameterTypes();

	    int incoming = 0;
	    for (int i = 0; i < parameterTypes.length; ++i)
		incoming += parameterTypes[i].vmWords();

	    CompilerObject.assert_(properties.maxLocals >= incoming);
	    
	    properties.maxStack = code.getMaxStack();

	    // assume the best...
	    properties.isLeafNode = true;
	    properties.allocatesObjects = false;
	    properties.throwsExceptions = false;
	    properties.catchesExceptions = false;
	    properties.maxMultiNewArrayDimensions = 0;
	    
	    // let each block's branch adjust the properties
	    int n = getNodeCount();
	    for (int i = 0; i < n; ++i)
	    {
		Node node = getNode(i);
		// Node slots may be null, and only blocks carry a branch.
		if (node == null || !(node instanceof Block))
		    continue;
		BranchOp branch = ((Block) node).getBranch();
		if (branch instanceof PropertySetter)
		    ((PropertySetter) branch).setProperties(properties);
	    }
	}
	finally
	{
	    endTimer("computing method properties");
	}

	return properties;
    }
}
