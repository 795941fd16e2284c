/*
 * Tests the world backed by the running JDK. The first test checks that its main entry prints each
 * named class as a declaration, or one error line when the class cannot be found. The second
 * checks that type lookups return the same object for the same class until resources are released.
 * Tests that replace System.out get the original stream back after each test.
 */
package cysaren.metajava.jdk;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

import cysaren.metajava.Metaclass;

public class JDKWorldTest
{
    /**
     * Read once at construction, so restore can put back the real stream after a test redirects
     * output.
     */
    private final PrintStream out = System.out;
    private final JDKWorld world = JDKWorld.SYSTEM_WORLD;

    @After
    public void restore()
    {
	// Runs after every test, including a failing one, so a redirected stream never carries into
	// the next test.
	System.setOut(out);
    }

    @Test
    public void mainPrintsEachClassAndOneLineForAMissingOne()
    {
	ByteArrayOutputStream printed = new ByteArrayOutputStream();
	// Everything main prints lands in this buffer, so the whole output can be compared as one
	// string.
	System.setOut(new PrintStream(printed, true));
	JDKWorld.main(new String[] {"no.such.Thing", "cysaren.samples.PoolSample"});
	// The missing class gives a single line naming the exception. Fields print as type and name,
	// and methods print as name plus JVM descriptor.
	assertEquals("no.such.Thing: cysaren.metajava.MetaclassLoaderException: class not found\n"
		+ "public class cysaren.samples.PoolSample extends cysaren.samples.SampleBase"
		+ " implements java.lang.Cloneable {\n"
		+ "    int count;\n"
		+ "    java.lang.String name;\n"
		+ "    <init>()V\n"
		+ "    total(I)J\n"
		+ "    static synchronized scale(F)D\n"
		+ "    self()Ljava/lang/Class;\n"
		+ "    again()J\n"
		+ "    run()V\n"
		+ "}\n", printed.toString());
    }

    @Test
    public void findTypeGivesOneTypePerClassUntilResourcesAreReleased() throws Exception
    {
	// A lookup by Class and a lookup by name must give the very same object, primitives map to the
	// world's own constants, and a two-dimensional array type is the element type's array type
	// taken twice.
	Metaclass string = (Metaclass) world.findType(String.class);
	assertSame(string, world.loadClass("java.lang.String"));
	assertSame(world.INT, world.findType(int.class));
	assertSame(string.getArrayType().getArrayType(), world.findType(String[][].class));
	world.releaseResources();
	// After the release, a new lookup builds a fresh Metaclass instead of returning the cached
	// one.
	assertNotSame(string, world.findType(String.class));
    }
}
