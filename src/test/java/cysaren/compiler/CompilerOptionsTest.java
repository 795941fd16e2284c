/*
 * Tests that CompilerOptions.main turns system properties with the cysaren.compiler. prefix into
 * options, prints them to standard output, warns on standard error about an unknown one and throws
 * InternalCompilerError on a boolean it cannot read. The tests replace System.out and System.err
 * and set properties, so restore, run after each test, puts both streams back and clears all three
 * properties.
 */
package cysaren.compiler;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

public class CompilerOptionsTest
{
    /**
     * JUnit makes a new instance for each test, so these hold the streams from before that test.
     */
    private final PrintStream out = System.out, err = System.err;

    @After
    public void restore()
    {
	System.setOut(out);
	System.setErr(err);
	System.clearProperty("cysaren.compiler.maximumDepth");
	System.clearProperty("cysaren.compiler.noSuchOption");
	System.clearProperty("cysaren.compiler.debugNames");
    }

    @Test
    public void mainPrintsTheOptionsOfTheProperties()
    {
	ByteArrayOutputStream printed = new ByteArrayOutputStream();
	ByteArrayOutputStream warned = new ByteArrayOutputStream();
	// Autoflushing streams, so the printed text is in the byte arrays when they are read.
	System.setOut(new PrintStream(printed, true));
	System.setErr(new PrintStream(warned, true));
	System.setProperty("cysaren.compiler.maximumDepth", "20");
	System.setProperty("cysaren.compiler.noSuchOption", "1");
	// The test expects Off to print as false.
	System.setProperty("cysaren.compiler.debugNames", "Off");
	CompilerOptions.main(new String[0]);
	String s = printed.toString();
	assertTrue(s, s.contains("maximumDepth = 20"));
	// No property here sets the optimization level, yet 1 is expected.
	assertTrue(s, s.contains("optimizationLevel = 1"));
	assertTrue(s, s.contains("useDebugNames = false"));
	assertTrue(warned.toString().contains("unknown compiler option: noSuchOption = 1"));
    }

    @Test
    public void anIllegalBooleanIsAnError()
    {
	System.setProperty("cysaren.compiler.debugNames", "maybe");
	try {
	    CompilerOptions.main(new String[0]);
	    fail();
	} catch (InternalCompilerError e) {
	    assertEquals("illegal boolean value: maybe", e.getMessage());
	}
    }
}
