/*
 * Checks Type.union in the JDK world: the null type vanishes against a class, Integer and Double
 * form a two-component UnionType whose Java type is Number, and a union that adds nothing returns
 * the same object.
 */
package cysaren.compiler;

import static org.junit.Assert.*;

import org.junit.Test;

import cysaren.metajava.JavaType;
import cysaren.metajava.Metaclass;
import cysaren.metajava.NullType;
import cysaren.metajava.jdk.JDKWorld;

public class TypeTest
{
    private final JDKWorld world = JDKWorld.SYSTEM_WORLD;

    @Test
    public void aUnionHoldsOnlyWhatNoneOfItsComponentsHolds() throws Exception
    {
	Metaclass integer = world.loadClass("java.lang.Integer");
	Metaclass number = world.loadClass("java.lang.Number");
	Metaclass string = world.getStringClass();
	NullType nullType = world.NULL_TYPE;
	assertSame(string, nullType.union(string));
	assertSame(string, string.union(nullType));
	Type numbers = integer.union(world.loadClass("java.lang.Double"));
	assertEquals(2, ((UnionType)numbers).getComponentCount());
	assertSame(number, JavaType.forType(numbers));
	// Integer is already a component, so the same union comes back; Number covers both components,
	// so the result is Number itself.
	assertSame(numbers, numbers.union(integer));
	assertSame(number, numbers.union(number));
	UnionType three = (UnionType)string.union(numbers);
	assertEquals(3, three.getComponentCount());
	assertTrue(three.isSupertype(numbers));
	assertSame(three, three.union(nullType));
	assertTrue(world.getThrowableClass().isSupertype(world.getUncheckedExceptionType()));
	// Throwable holds the unchecked exception type but Exception does not, so that type reaches
	// outside Exception.
	assertFalse(world.loadClass("java.lang.Exception").isSupertype(world.getUncheckedExceptionType()));
    }
}
