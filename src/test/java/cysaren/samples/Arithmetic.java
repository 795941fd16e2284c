/*
 * Static methods that pack many int, long, float and double operators, casts, array creations and
 * library calls into short bodies. Each body compiles to a wide mix of bytecode instructions.
 */
package cysaren.samples;

/** The arithmetic, conversions, arrays and calls that Basics and Calls leave out. */
public class Arithmetic
{
    static int ints(int a, int b)
    {
	// Java uses only the low five bits of an int shift count, so shifting by a negative amount
	// such as -a is legal.
	return (a % b | a ^ b) << a >> b >>> -a;
    }

    static long longs(long a, long b, int s)
    {
	return ((a % b & a | b) << s >>> s) - -a;
    }

    static float floats(float a, float b)
    {
	return -(a + b) * (a - b) / a;
    }

    static double remainder(double a, double b)
    {
	return a % b;
    }

    static double widen(int i, long l)
    {
	float f = i;
	double d = i;
	// The int widens implicitly, while the long is cast explicitly once to float and once to
	// double.
	return f + d + (float) l + (double) l;
    }

    static long narrow(float f, double d)
    {
	int a = (int) f + (int) d;
	long b = (long) f + (long) d;
	float c = (float) d;
	// Each narrowed value widens back to long for the sum. For example, a equal to 300 contributes
	// 44 through the byte cast.
	return (byte) a + (short) a + (int) b + (long) c;
    }

    static Object[] arrays(int n, Object o)
    {
	int[] ints = new int[n];
	Object[] objects = new Object[n];
	objects[0] = ints == o ? o : ints;
	return objects;
    }

    static double math(double x, Number n)
    {
	return Math.sqrt(x) + Math.sin(x) * Math.cos(n.doubleValue());
    }
}
