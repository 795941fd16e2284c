/*
 * Prints a loaded class with Printing.printClass at level 1 and checks the exact text, which
 * indents the class header by four spaces and each member by eight.
 */
package cysaren.metajava.common;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import cysaren.metajava.jdk.JDKWorld;

public class PrintingTest
{
    @Test
    public void aClassIsIndentedByItsLevel() throws Exception
    {
	ByteArrayOutputStream printed = new ByteArrayOutputStream();
	Printing.printClass(new PrintStream(printed, true),
			    JDKWorld.SYSTEM_WORLD.loadClass("cysaren.samples.SampleBase"), 1);
	assertEquals("    package class cysaren.samples.SampleBase extends java.lang.Object"
		     + " implements java.lang.Runnable {\n"
		     + "        <init>()V\n"
		     + "        run()V\n"
		     + "    }\n", printed.toString());
    }
}
