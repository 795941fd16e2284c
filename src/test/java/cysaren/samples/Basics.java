/*
 * Static methods that each cover a small set of instructions, such as loops over arrays,
 * mixed-width arithmetic, nested branches and string concatenation.
 */
package cysaren.samples;

/** Locals, arithmetic, branches, loops and arrays, for the converter. */
public class Basics
{
    static int sum(int[] a)
    {
	int s = 0;
	for (int i = 0; i < a.length; i++)
	    s += a[i];
	return s;
    }

    static long mix(long a, int b)
    {
	return (a * b + (a >> 3)) / (a - 1) ^ ~a;
    }

    static double average(double x, double y, float f)
    {
	return (x + y) / 2 - f % 3 * -x;
    }

    static int sign(int a, int b)
    {
	if (a > 0) {
	    if (b > a)
		return 2;
	    return 1;
	} else if (a == b)
	    return 0;
	return -1;
    }

    static void widen(byte[] from, char[] to)
    {
	for (int i = 0; i < from.length; i++)
	    to[i] = (char) (from[i] & 0xff);
    }

    static long store(long[] a, int i, long v)
    {
	a[i] += 5;
	// An assignment's value is the value stored, so the method returns v after adding 5 to a[i].
	return a[i + 1] = v;
    }

    static int order(long a, double b, float c)
    {
	// For example, a=3, b=2.0 and c=1.0f give 1+2=3.
	return (a < 7 ? 1 : 0) + (b > c ? 2 : 0);
    }

    static String greet(String name)
    {
	return "hello " + name;
    }
}
