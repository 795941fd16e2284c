/*
 * Checks how object operations of the Calls sample are converted: field and static access, class
 * initialization, every kind of invoke, allocation, casts and instanceof, switches, monitors,
 * handlers and throws, and the MethodProperties recorded along the way. An op that can fail prints
 * its normal successor after -> goto, often followed by the block its exception goes to.
 * compileWithoutInlining is MethodConverterTest.compile with static inlining turned off, for cases
 * where the call itself must stay in the printout.
 */
package cysaren.javaops;

import static cysaren.javaops.MethodConverterTest.assertMatches;
import static cysaren.javaops.MethodConverterTest.compile;
import static cysaren.javaops.MethodConverterTest.levelZero;
import static cysaren.javaops.MethodConverterTest.method;
import static cysaren.javaops.MethodConverterTest.print;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cysaren.compiler.CompilerOptions;
import cysaren.compiler.java.DependencyRecorder;
import cysaren.compiler.java.MethodProperties;
import cysaren.metajava.Metaclass;
import cysaren.samples.Calls;

public class ObjectConversionTest
{
    /**
     * Used inside patterns, where each dot is a wildcard that also matches a dot; for descriptors
     * the dots are swapped for slashes.
     */
    static final String CALLS = "cysaren.samples.Calls";

    static String compileWithoutInlining(String name, String signature) throws Exception
    {
	CompilerOptions options = levelZero();
	// With inlining on, callTwice prints no invoke at all, as inlinedStaticCallRecordsItsClass
	// expects.
	options.disableStaticInlining();
	JavaFlowgraph flowgraph = JavaFlowgraph.compileMethod(method(Calls.class, name, signature),
							      null, options);
	flowgraph.checkConsistency();
	return print(flowgraph);
    }

    @Test
    public void fieldsOfObjectsAndStatics() throws Exception
    {
	String code = compile(Calls.class, "bump", "(I)I");
	// The getfield must come right after the nonnull block reached from a null test of the same
	// variable, which the backreference enforces.
	assertMatches("if (\\w+) == null then goto throw else goto nonnull\nnonnull:  <- \\w+\n"
		      + "  \\w+ := getfield count \\1 -> goto field, on exception goto <exit>", code);
	assertMatches("putfield count \\w+, \\w+ -> goto field", code);
	code = compile(Calls.class, "add", "(J)V");
	assertMatches(":= getstatic " + CALLS + ".total", code);
	assertMatches("putstatic " + CALLS + ".total \\w+", code);
    }

    /** The second read of Table.values finds the class initialized by the first. */
    @Test
    public void classIsInitializedBeforeItsFirstStaticUseOnly() throws Exception
    {
	String code = compile(Calls.class, "firstTwo", "()I");
	// Splitting and subtracting one counts the matches: exactly one class initialization but two
	// reads of Table.values.
	assertEquals(code, 1, code.split("initializeClass " + CALLS + "\\$Table ").length - 1);
	assertEquals(code, 2, code.split("getstatic " + CALLS + "\\$Table.values").length - 1);
	assertMatches("initializeClass " + CALLS + "\\$Table -> goto initialized", code);
    }

    @Test
    public void callsOfEachKind() throws Exception
    {
	// Each invoke kind keeps its opcode name in the printout, and each is followed by a return
	// block.
	assertMatches(":= invokevirtual " + CALLS + ".bump \\w+, \\w+ -> goto return",
		      compile(Calls.class, "virtualCall", "(L" + CALLS.replace('.', '/') + ";)I"));
	assertMatches("invokeinterface java.lang.Runnable.run \\w+ -> goto return",
		      compile(Calls.class, "interfaceCall", "(Ljava/lang/Runnable;)V"));
	assertMatches(":= invokespecial java.lang.Object.toString \\w+ -> goto return",
		      compileWithoutInlining("toString", "()Ljava/lang/String;"));
	assertMatches(":= invokestatic " + CALLS + ".twice \\w+ -> goto return",
		      compileWithoutInlining("callTwice", "(I)I"));
    }

    @Test
    public void inlinedStaticCallRecordsItsClass() throws Exception
    {
	final StringBuffer used = new StringBuffer();
	// Only useImplementation records anything, so used equals CALLS only if Calls is the one class
	// recorded.
	DependencyRecorder recorder = new DependencyRecorder()
	    {
		public void useSignature(Metaclass c) {}
		public void useImplementation(Metaclass c) { used.append(c.getName()); }
		public void usePackageAccess(Metaclass from, Metaclass to) {}
	    };
	JavaFlowgraph flowgraph = JavaFlowgraph.compileMethod(method(Calls.class, "callTwice", "(I)I"),
							      null, levelZero(), recorder);
	flowgraph.checkConsistency();
	String code = print(flowgraph);
	// After inlining no invoke remains and the multiplication stands in the caller's code.
	assertFalse(code, code.indexOf("invoke") >= 0);
	assertMatches("\\w+ \\* \\w+", code);
	assertEquals(CALLS, used.toString());
	code = compile(Calls.class, "callHalf", "(I)I");
	assertFalse("a final method is inlined: " + code, code.indexOf("invoke") >= 0);
	// countdown keeps its invokestatic even though inlining is on here.
	assertMatches(":= invokestatic " + CALLS + ".countdown \\w+ -> goto return",
		      compile(Calls.class, "countdown", "(I)I"));
    }

    @Test
    public void objectsAndArraysAreCreated() throws Exception
    {
	assertMatches(":= new " + CALLS + " -> goto allocated",
		      compileWithoutInlining("create", "()L" + CALLS.replace('.', '/') + ";"));
	String code = compile(Calls.class, "grid", "(I)[[Ljava/lang/Object;");
	// The two-dimensional allocation takes two operands, one per dimension.
	assertMatches(":= new " + CALLS + "\\[\\]\\[\\] \\w+, \\w+ -> goto allocated", code);
    }

    @Test
    public void castsAndInstanceTests() throws Exception
    {
	String code = compile(Calls.class, "cast", "(Ljava/lang/Object;)Ljava/lang/String;");
	// The cast test requires the same value to be an instance and non-null.
	assertMatches("(\\w+) instanceof " + CALLS + " && \\1 != null", code);
	assertMatches(":= \\(" + CALLS + "\\) \\w+ -> goto cast", code);
	assertMatches(":= \\(java.lang.String\\) \\w+ -> goto cast", code);
    }

    @Test
    public void tableAndLookupSwitches() throws Exception
    {
	// choose's keys 1, 2 and 3 and lookup's keys 10 and 1000 each get a goto, plus a default.
	assertMatches("switch \\w+ 1: goto pc_28, 2: goto pc_31, 3: goto pc_34, default: goto pc_37",
		      compile(Calls.class, "choose", "(I)I"));
	assertMatches("switch \\w+ 10: goto pc_28, 1000: goto pc_30, default: goto pc_32",
		      compile(Calls.class, "lookup", "(I)I"));
    }

    /** javac's handler for the block releases the monitor and throws again. */
    @Test
    public void synchronizedBlock() throws Exception
    {
	String code = compile(Calls.class, "locked", "()V");
	// monitorenter sends its exception to <exit>, while the getfield and monitorexit inside the
	// block send theirs to catch_6.
	assertMatches("monitorenter \\w+ -> goto monitor, on exception goto <exit>", code);
	assertMatches("getfield count \\w+ -> goto field, on exception goto catch_6", code);
	assertMatches("monitorexit \\w+ -> goto monitor, on exception goto catch_6", code);
	// catch_6 loads the exception, copies it and after any other lines goes on to pc_19.
	assertMatches("catch_6:  <- .*\n  (\\w+) := exception\n  \\w+ := \\1\n(  .*\n)*  goto pc_19",
		      code);
	assertMatches("throw \\w+ -> goto <exit>", code);
    }

    @Test
    public void tryCatchFinally() throws Exception
    {
	String code = compile(Calls.class, "guarded", "([I)I");
	// The bounds failure throws straight to catch_2, where a type test sends an
	// ArrayIndexOutOfBoundsException to pc_14 and any other exception on to a block named catch_2
	// that leads to pc_27.
	assertMatches("throw new java.lang.ArrayIndexOutOfBoundsException -> goto catch_2", code);
	assertMatches("if (exception_\\d+) instanceof java.lang.ArrayIndexOutOfBoundsException "
		      + "then goto pc_14 else goto catch_2", code);
	assertMatches("catch_2:  <- catch_2\n  goto pc_27", code);
	// The putstatic after the handlers sends its own exception to <exit>.
	assertMatches("putstatic " + CALLS + ".total \\w+ -> goto field, on exception goto <exit>",
		      code);
    }

    @Test
    public void throwOfANewException() throws Exception
    {
	String code = compileWithoutInlining("fail", "(Ljava/lang/String;)V");
	// The exception is allocated, its constructor runs through invokespecial, and the throw leaves
	// for <exit>.
	assertMatches("(\\w+) := new java.lang.IllegalStateException", code);
	assertMatches("invokespecial java.lang.IllegalStateException.<init> \\w+, \\w+", code);
	assertMatches("throw \\w+ -> goto <exit>", code);
    }

    @Test
    public void branchesSetTheMethodProperties() throws Exception
    {
	JavaFlowgraph flowgraph = JavaFlowgraph.compileMethod(
	    method(Calls.class, "grid", "(I)[[Ljava/lang/Object;"), null, levelZero());
	MethodProperties properties = flowgraph.getProperties();
	// grid allocates a two-dimensional array and can throw, but catches nothing; guarded, with its
	// handler, sets catchesExceptions.
	assertTrue(properties.allocatesObjects);
	assertTrue(properties.throwsExceptions);
	assertFalse(properties.catchesExceptions);
	assertEquals(2, properties.maxMultiNewArrayDimensions);
	flowgraph = JavaFlowgraph.compileMethod(method(Calls.class, "guarded", "([I)I"), null,
						levelZero());
	assertTrue(flowgraph.getProperties().catchesExceptions);
    }
}
