/*
 * Reads a sample class back through JDKMetaclass: its constant pool entries by tag, and its list
 * of all superclasses.
 */
package cysaren.metajava.jdk;

import static org.junit.Assert.*;

import org.junit.Test;

import cysaren.metajava.Field;
import cysaren.metajava.Metaclass;
import cysaren.metajava.MetaclassFormatException;
import cysaren.metajava.Method;
import cysaren.util.Vector;

public class JDKMetaclassTest
{
    private final JDKWorld world = JDKWorld.SYSTEM_WORLD;

    @Test
    public void theConstantPoolOfASampleReadsBack() throws Exception
    {
	JDKMetaclass sample = (JDKMetaclass) world.loadClass("cysaren.samples.PoolSample");
	Method total = sample.getMethod("total");
	Field count = sample.getField("count");
	Vector constants = new Vector();
	// Pool index 0 is unused in the class file format, so reading starts at 1; tags 3 to 10 are
	// the JVM's int, float, long, double, class, string, field and method entries, and other tags
	// are ignored.
	for (int i = 1; i < sample.getConstantPoolSize(); i++) {
	    switch (sample.getConstantTag(i)) {
	    case 3: constants.add(sample.getConstantInt(i)); break;
	    case 4: constants.add(sample.getConstantFloat(i)); break;
	    case 5: constants.add(sample.getConstantLong(i)); break;
	    case 6: constants.add(sample.getConstantDouble(i)); break;
	    case 7: constants.add(sample.getConstantClass(i)); break;
	    case 8: constants.add(sample.getConstantString(i)); break;
	    case 9: constants.add(sample.getConstantField(i)); break;
	    case 10: constants.add(sample.getConstantMethod(i)); break;
	    }
	}
	Object[] expected = {123456, 2.5f, 1234567890123L, 3.25, sample, "sample", count, total};
	// Only membership is checked, since the compiler chooses the order of the pool.
	for (int i = 0; i < expected.length; i++)
	    assertTrue(expected[i] + " in " + constants, constants.contains(expected[i]));
	int index = sample.getMethodPoolIndex(total);
	assertSame(total, sample.getConstantMethod(index));
	// An entry read with the getter of another tag must fail with MetaclassFormatException.
	try {
	    sample.getConstantInt(index);
	    fail();
	} catch (MetaclassFormatException e) {
	}
    }

    @Test
    public void allSuperclassesListTheClassItsSuperclassesThenItsInterfaces() throws Exception
    {
	Metaclass sample = world.loadClass("cysaren.samples.PoolSample");
	// The expected order is the class, its superclass and Object, then the interfaces Runnable and
	// Cloneable.
	assertArrayEquals(new Object[] {sample, sample.getSuperclass(), world.getObjectClass(),
					world.loadClass("java.lang.Runnable"),
					world.loadClass("java.lang.Cloneable")},
			  sample.getAllSuperclasses());
    }
}
