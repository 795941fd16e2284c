package cysaren.javaops;

import static cysaren.javaops.MethodConverterTest.assertMatches;
import static cysaren.javaops.MethodConverterTest.method;
import static cysaren.javaops.MethodConverterTest.print;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import cysaren.compiler.CompilerOptions;
import cysaren.machinecode.ProcessorInfo;
import cysaren.machinecode.intel86.Intel86Machine;
import cysaren.samples.Basics;

/** store reads a[i], writes it back and writes a[i + 1], on a machine that uses handles. */
public class HandleDereferencingTest
{
    static String compileStore(int level) throws Exception
    {
	CompilerOptions options = new CompilerOptions();
	options.setOptimizationLevel(level);
	Intel86Machine machine =
	    new Intel86Machine(new ProcessorInfo(ProcessorInfo.INTEL86, 6, 0), options);
	JavaFlowgraph flowgraph =
	    JavaFlowgraph.compileMethod(method(Basics.class, "store", "([JIJ)J"), machine, options);
	flowgraph.checkConsistency();
	return print(flowgraph);
    }

    /** Each access reads the object of the array's handle and keeps the handle live. */
    @Test
    public void arrayAccessesReadTheObjectOfTheHandle() throws Exception
    {
	String code = compileStore(0);
	assertEquals(code, 3, code.split(" := \\*").length - 1);
	assertMatches("(\\w+) := \\*(\\w+)\n  \\w+ := \\1/\\2\\[\\w+\\]\n", code);
	assertMatches("(\\w+) := \\*(\\w+)\n  \\1/\\2\\[\\w+\\] := \\w+\n", code);
    }

    /** The stores, reached from the load through checks alone, use its dereference. */
    @Test
    public void laterAccessesShareTheFirstDereference() throws Exception
    {
	String code = compileStore(1);
	assertEquals(code, 1, code.split(" := \\*").length - 1);
	assertEquals(code, 3, code.split("object_\\d+/param0_\\d+\\[").length - 1);
    }
}
