/*
 * Compiles methods of the Basics sample through JavaFlowgraph and checks the printed code with
 * regular expressions: phis in SSA form, null, bounds and zero-divisor checks, arithmetic and
 * conversions, branches, and refusals by verification and for invokedynamic. The static helpers,
 * also imported by the other javaops tests, find a method by name and JVM descriptor, build it at
 * level 0, check the flowgraph's consistency and print it. compile runs the whole compileMethod
 * pipeline, while ssa only converts to SSA form.
 */
package cysaren.javaops;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import cysaren.compiler.CompilationException;
import cysaren.compiler.CompilerOptions;
import cysaren.metajava.Metaclass;
import cysaren.metajava.Method;
import cysaren.metajava.jdk.JDKWorld;
import cysaren.samples.Basics;
import cysaren.ssakit.Block;
import cysaren.ssakit.Value;
import cysaren.ssakit.Verification;
import cysaren.ssakit.VerificationException;

public class MethodConverterTest
{
    static Method method(Class c, String name, String signature) throws Exception
    {
	return ((Metaclass) JDKWorld.SYSTEM_WORLD.findType(c)).getMethod(name, signature);
    }

    static CompilerOptions levelZero()
    {
	CompilerOptions options = new CompilerOptions();
	options.setOptimizationLevel(0);
	return options;
    }

    static String print(JavaFlowgraph flowgraph)
    {
	StringWriter out = new StringWriter();
	PrintWriter stream = new PrintWriter(out);
	flowgraph.printTo(stream, false);
	// Flushed so all printed text has reached the StringWriter before it is read.
	stream.flush();
	return out.toString();
    }

    /** Compiles at level 0 without a machine, checks the result and returns its printout. */
    static String compile(Class c, String name, String signature) throws Exception
    {
	// The null stands for the machine, so nothing machine-specific is compiled in.
	JavaFlowgraph flowgraph = JavaFlowgraph.compileMethod(method(c, name, signature), null,
							      levelZero());
	flowgraph.checkConsistency();
	return print(flowgraph);
    }

    /** Converts and puts into SSA form, to show the phis. */
    static String ssa(Class c, String name, String signature) throws Exception
    {
	// Only the SSA conversion runs, so the phis are still present for the assertions.
	JavaFlowgraph flowgraph = new JavaFlowgraph(method(c, name, signature), levelZero());
	flowgraph.convertToSSA();
	flowgraph.checkConsistency();
	return print(flowgraph);
    }

    static void assertMatches(String regex, String text)
    {
	// find matches anywhere in the text; on failure the message shows the pattern and the whole
	// printout.
	assertTrue(regex + " in\n" + text, java.util.regex.Pattern.compile(regex).matcher(text).find());
    }

    @Test
    public void sumLoopHasPhisForItsSumAndIndex() throws Exception
    {
	String ssa = ssa(Basics.class, "sum", "([I)I");
	// Variables print as name_number, so \d+ accepts any renaming; the loop needs one two-source
	// phi for l1 and one for l2.
	assertMatches("l1_\\d+ := phi\\(l1_\\d+, l1_\\d+\\)", ssa);
	assertMatches("l2_\\d+ := phi\\(l2_\\d+, l2_\\d+\\)", ssa);
	String code = compile(Basics.class, "sum", "([I)I");
	assertMatches("if \\w+ == null then goto throw", code);
	// The backreference makes both halves of the bounds test use the same index.
	assertMatches("if 0 <= (\\w+) && \\1 < \\w+ then goto inbounds", code);
	assertMatches(":= \\w+\\[\\w+\\]", code);
	assertMatches("l2_\\d+ \\+ c_\\d+", code);
	assertMatches("return s0_\\d+", code);
    }

    @Test
    public void longArithmeticChecksTheDivisor() throws Exception
    {
	String code = compile(Basics.class, "mix", "(JI)J");
	assertMatches(":= \\(long\\)", code);
	assertMatches("\\w+ \\* \\w+", code);
	assertMatches("\\w+ >> \\w+", code);
	assertMatches("if \\w+ == 0 then goto throw", code);
	assertMatches("throw new java.lang.ArithmeticException", code);
	assertMatches("\\w+ / \\w+", code);
	assertMatches("\\w+ \\^ \\w+", code);
    }

    @Test
    public void doubleArithmeticWidensTheFloat() throws Exception
    {
	String code = compile(Basics.class, "average", "(DDF)D");
	assertMatches(":= 2.0", code);
	assertMatches("\\w+ % \\w+", code);
	assertMatches(":= \\(double\\)", code);
	assertMatches(":= -\\w+", code);
    }

    @Test
    public void nestedBranchesReturnFromEachArm() throws Exception
    {
	String code = compile(Basics.class, "sign", "(II)I");
	assertMatches("if \\w+ > 0 then goto pc_4 else goto pc_13", code);
	assertMatches("if \\w+ > \\w+ then goto pc_9 else goto pc_11", code);
	assertMatches("if \\w+ == \\w+ then goto pc_18 else goto pc_20", code);
	// The exit lists four predecessors, one for each return.
	assertMatches("<exit>:  <- pc_\\d+, pc_\\d+, pc_\\d+, pc_\\d+\n", code);
    }

    @Test
    public void byteAndCharArrays() throws Exception
    {
	String code = compile(Basics.class, "widen", "([B[C)V");
	assertMatches("\\w+ & \\w+", code);
	assertMatches(":= \\(char\\)", code);
	assertMatches("\\w+\\[\\w+\\] := \\w+", code);
    }

    /** dup2 and dup2_x2 copy longs and their second parts around. */
    @Test
    public void stackOperationsKeepTwoWordValuesWhole() throws Exception
    {
	String code = compile(Basics.class, "store", "([JIJ)J");
	assertMatches("\\w+\\[\\w+\\] := \\w+", code);
    }

    /** The conditional expressions leave a value on the stack where their arms merge. */
    @Test
    public void comparisonsMergeStackValues() throws Exception
    {
	assertMatches("s0_\\d+ := phi\\(s0_\\d+, s0_\\d+\\)", ssa(Basics.class, "order", "(JDF)I"));
	String code = compile(Basics.class, "order", "(JDF)I");
	assertMatches("if (\\w+) < 0 then goto", code);
	assertMatches("\\w+ comparedTo \\w+", code);
    }

    @Test
    public void wrongOperandTypeFailsVerification() throws Exception
    {
	// Builds an op that is wrong on purpose: AddInt gets the long first parameter and the int
	// second one.
	JavaFlowgraph flowgraph = new JavaFlowgraph(method(Basics.class, "mix", "(JI)J"),
						    levelZero());
	Value longParameter = flowgraph.getEntry().getResult(0);
	Value intParameter = flowgraph.getEntry().getResult(1);
	((Block) flowgraph.getEntry().getSucc(0)).insertBeforeBranch(
	    new AddInt(flowgraph.newSSAVariable("bad"), longParameter, intParameter));
	// SSA form and types must exist before Verification.apply, which checks ops only in blocks of
	// the reverse postorder; the entry's successor is in it.
	flowgraph.convertToSSA();
	flowgraph.computeTypes();
	try {
	    Verification.apply(flowgraph);
	    fail("verified");
	} catch (VerificationException e) {
	    // The exception message carries the op, so it names the variable bad.
	    assertTrue(e.getMessage(), e.getMessage().indexOf("bad") >= 0);
	}
    }

    @Test
    public void invokedynamicIsRefused() throws Exception
    {
	try {
	    // greet compiles to invokedynamic, which conversion refuses with a CompilationException
	    // naming that instruction.
	    compile(Basics.class, "greet", "(Ljava/lang/String;)Ljava/lang/String;");
	    fail("compiled");
	} catch (CompilationException e) {
	    assertTrue(e.getMessage(), e.getMessage().indexOf("invokedynamic") >= 0);
	}
    }
}
