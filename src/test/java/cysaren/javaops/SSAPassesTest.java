package cysaren.javaops;

import static cysaren.javaops.MethodConverterTest.assertMatches;
import static cysaren.javaops.MethodConverterTest.compile;
import static cysaren.javaops.MethodConverterTest.method;
import static cysaren.javaops.MethodConverterTest.print;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import cysaren.compiler.CompilerOptions;
import cysaren.samples.Basics;
import cysaren.samples.Simplifiable;
import cysaren.ssakit.CombineBlocks;
import cysaren.ssakit.CommonSubexpressionElimination;
import cysaren.ssakit.DeadCodeElimination;
import cysaren.ssakit.DeadPhiElimination;
import cysaren.ssakit.Node;
import cysaren.ssakit.ValuePartition;
import cysaren.ssakit.Verification;

/** The ssakit passes of level 1: value partition and CSE, block combining, empty edges, layout. */
public class SSAPassesTest
{
    static final String PRODUCT = "(II[Ljava/lang/Object;)I";

    static CompilerOptions levelOne()
    {
	CompilerOptions options = new CompilerOptions();
	options.setOptimizationLevel(1);
	return options;
    }

    static JavaFlowgraph compiled(Class c, String name, String signature) throws Exception
    {
	JavaFlowgraph flowgraph = JavaFlowgraph.compileMethod(method(c, name, signature), null,
							      levelOne());
	flowgraph.checkConsistency();
	return flowgraph;
    }

    static int count(String regex, String text)
    {
	return text.split(regex, -1).length - 1;
    }

    /** Equal constants are loaded once, unequal ones stay apart. */
    @Test
    public void repeatedProductIsComputedOnce() throws Exception
    {
	String code = print(compiled(Simplifiable.class, "product", PRODUCT));
	assertEquals(code, 2, count(" \\* ", code));
	assertMatches("(\\w+) := \\w+ \\* \\w+\n  (\\w+) := \\1 \\+ \\w+\n  \\w+ := 2\n"
		      + "  (\\w+) := \\1 \\+ \\w+\n  \\w+ := \\2 \\* \\3\n", code);
	assertEquals(code, 1, count(":= 1\n", code));
	assertEquals(code, 1, count("\\.length\n", code));
	assertMatches(":= \"x\"", code);
	assertMatches(":= \"y\"", code);
    }

    @Test
    public void nestedHandlerLoadsItsOwnException() throws Exception
    {
	String code = print(compiled(Simplifiable.class, "rethrown", "(Ljava/lang/Object;)Z"));
	assertEquals(code, 2, count(":= exception\n", code));
    }

    /** With the second null check gone, its block's test joins the store before it. */
    @Test
    public void blockReachedOnlyByAGotoJoinsItsPredecessor() throws Exception
    {
	String code = print(compiled(Simplifiable.class, "product", PRODUCT));
	assertMatches("\\w+\\[\\w+\\] := \\w+\n(  .*\n)*  if 0 <= \\w+ && \\w+ < \\w+ then goto", code);
	assertEquals(code, 1, count("nonnull:", code));
    }

    /**
     * The test of k is decided before blocks are combined, so the join of the two assignments of
     * s is left with one predecessor, the join of b's arms, and its phi with one source.
     */
    @Test
    public void phiWithOneSourceLeftGivesWayToIt() throws Exception
    {
	JavaFlowgraph flowgraph = new JavaFlowgraph(method(Simplifiable.class, "decided", "(Z)I"),
						    levelOne());
	flowgraph.convertToSSA();
	DeadCodeElimination.apply(flowgraph);
	RedundantInitializationElimination.apply(flowgraph);
	FuseComparisons.apply(flowgraph);
	flowgraph.computeTypes();
	Verification.apply(flowgraph);
	DeadPhiElimination.apply(flowgraph);
	CheckElimination.apply(flowgraph);
	CastElimination.apply(flowgraph);
	ConstantFieldDetection.apply(flowgraph);
	CommonSubexpressionElimination.apply(flowgraph, new ValuePartition(flowgraph));
	CombineBlocks.apply(flowgraph);
	flowgraph.checkConsistency();
	assertMatches("  (\\w+) := phi\\(\\w+, \\w+\\)\n  return \\1\n", print(flowgraph));
    }

    /** Out of SSA form each store goes straight to the join that its goto-only block led to. */
    @Test
    public void blocksHoldingOnlyAGotoAreBypassed() throws Exception
    {
	assertEquals(2, count("field:  <- nonnull\n  goto pc_17\n",
			      compile(Simplifiable.class, "set", "(Z)V")));
	String code = print(compiled(Simplifiable.class, "set", "(Z)V"));
	assertFalse(code, code.contains("field:"));
	assertEquals(code, 2, count("putfield count \\w+, \\w+ -> goto pc_17,", code));
    }

    /** The block that ends the loop of sum falls through to the loop's test; the throw is last. */
    @Test
    public void bottomUpLinearizationChainsTheLoopAndSinksTheThrow() throws Exception
    {
	JavaFlowgraph flowgraph = compiled(Basics.class, "sum", "([I)I");
	String order = "";
	for (Node node = flowgraph.getEntry(); node != null; node = node.getLinearizationNext()) {
	    order += node + " ";
	    if (node.getName().equals("inbounds"))
		assertSame(node.getSucc(0), node.getLinearizationNext());
	}
	assertMatches("inbounds .* throw <exit> $", order);
    }
}
