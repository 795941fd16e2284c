/*
 * Compiles sample methods at optimization levels 1, 2 and 4 and checks each printout for what a
 * pass removed or rewrote, often next to a lower level that still shows it. compile(Method, int)
 * runs compileMethod without a machine and checks the flowgraph's consistency; the Class overload
 * also finds the method and prints the result with MethodConverterTest's helpers.
 */
package cysaren.javaops;

import static cysaren.javaops.MethodConverterTest.assertMatches;
import static cysaren.javaops.MethodConverterTest.method;
import static cysaren.javaops.MethodConverterTest.print;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import org.junit.Test;

import cysaren.compiler.CompilationException;
import cysaren.compiler.CompilerOptions;
import cysaren.metajava.Metaclass;
import cysaren.metajava.Method;
import cysaren.metajava.jdk.JDKWorld;
import cysaren.samples.Basics;
import cysaren.samples.Calls;
import cysaren.samples.Optimizable;
import cysaren.samples.PoolSample;

/** The Java passes of levels 1, 2 and 4, each at work on a method made for it. */
public class OptimizerTest
{
    static JavaFlowgraph compile(Method method, int level) throws Exception
    {
	CompilerOptions options = new CompilerOptions();
	options.setOptimizationLevel(level);
	JavaFlowgraph flowgraph = JavaFlowgraph.compileMethod(method, null, options);
	flowgraph.checkConsistency();
	return flowgraph;
    }

    static String compile(Class c, String name, String signature, int level) throws Exception
    {
	return print(compile(method(c, name, signature), level));
    }

    @Test
    public void longCompareFusesWithItsTest() throws Exception
    {
	String code = compile(Basics.class, "order", "(JDF)I", 1);
	// The comparison of the long param0 and its test become one branch, and no comparedTo remains.
	assertMatches("if param0_\\d+ < \\w+ then goto pc_8 else goto pc_12", code);
	assertFalse(code, code.contains("comparedTo"));
    }

    @Test
    public void nullCheckOfTheReceiverAndZeroCheckOfAConstantGo() throws Exception
    {
	String code = compile(Calls.class, "bump", "(I)I", 1);
	// The getfield reads straight from this with no null test anywhere.
	assertMatches("getfield count this_\\d+", code);
	assertFalse(code, code.contains("null"));
	code = compile(Calls.class, "half", "(I)I", 1);
	// half's division is left with no == 0 test.
	assertMatches("param0_\\d+ / \\w+", code);
	assertFalse(code, code.contains("== 0"));
    }

    @Test
    public void castOfAValueOfThatTypeGoes() throws Exception
    {
	String code = compile(Optimizable.class, "knownCast", "(Lcysaren/samples/Optimizable;)I", 1);
	assertMatches("getfield count param0_\\d+", code);
	assertFalse(code, code.contains("(cysaren.samples.Optimizable)"));
    }

    /** The index of sum counts up from 0 below the length; widen's second array has a length of its own. */
    @Test
    public void indexBelowTheLengthIsNotChecked() throws Exception
    {
	// split drops trailing empty strings, but "0 <= " is always followed by more code, so 2 pieces
	// mean exactly one bounds test is left in widen.
	assertFalse(compile(Basics.class, "sum", "([I)I", 1).contains("0 <= "));
	String code = compile(Basics.class, "widen", "([B[C)V", 1);
	assertEquals(code, 2, code.split("0 <= ").length);
    }

    @Test
    public void invariantProductMovesBeforeTheLoop() throws Exception
    {
	// The square of param1 must be in pc_0, the block right after the entry, ahead of the loop.
	assertMatches("pc_0:  <- <entry>\n(  .*\n)*  \\w+ := param1_\\d+ \\* param1_\\d+\n",
		      compile(Optimizable.class, "scaled", "([II)I", 1));
    }

    @Test
    public void countingLoopWithoutEffectGoes() throws Exception
    {
	// Level 2 still tests the counter against param0; at level 4 neither a < test nor any addition
	// is left.
	assertMatches(" < param0_", compile(Optimizable.class, "spin", "(I)I", 2));
	String code = compile(Optimizable.class, "spin", "(I)I", 4);
	assertFalse(code, code.contains(" < ") || code.contains("+"));
    }

    @Test
    public void testOfALogicalNotTestsItsOperand() throws Exception
    {
	// The backreference requires both branches to test the same param0 against 0.
	assertMatches("if (param0_\\d+) == 0 then goto pc_4 else goto pc_8\n(.*\n)*"
		      + "  if \\1 == 0 then goto pc_14 else goto pc_16\n",
		      compile(Optimizable.class, "notTaken", "(ZI)I", 2));
    }

    @Test
    public void equalValuesDecideTheTestsBetweenThem() throws Exception
    {
	// Level 1 keeps the > test and level 2 removes it.
	assertMatches(" > ", compile(Optimizable.class, "equalAndGreater", "(II)I", 1));
	String code = compile(Optimizable.class, "equalAndGreater", "(II)I", 2);
	assertFalse(code, code.contains(" > "));
    }

    /** What compiles at level 0 compiles at the higher levels; greet's invokedynamic doesn't. */
    @Test
    public void everySampleMethodCompilesAtEachLevel() throws Exception
    {
	Class[] samples = { Basics.class, Calls.class, PoolSample.class, Optimizable.class };
	int compiled = 0;
	for (int i = 0; i < samples.length; i++) {
	    Metaclass c = (Metaclass) JDKWorld.SYSTEM_WORLD.findType(samples[i]);
	    for (Enumeration e = c.enumerateMethods(); e.hasMoreElements(); ) {
		Method method = (Method) e.nextElement();
		try {
		    compile(method, 0);
		} catch (CompilationException refused) {
		    continue;
		}
		compile(method, 1);
		compile(method, 2);
		compile(method, 4);
		compiled++;
	    }
	}
	// Requiring more than 30 compiled methods keeps the loop from passing when most are skipped.
	assertTrue("" + compiled, compiled > 30);
    }
}
