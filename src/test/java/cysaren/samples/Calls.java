/*
 * Instance and static members that exercise field access, static, virtual, final, interface and
 * super calls, object and multi-dimensional array creation, instanceof and casts, both switch
 * forms, synchronized blocks, try/catch/finally and throwing.
 */
package cysaren.samples;

/** Fields, calls, objects, casts, switches, monitors and exceptions, for the converter. */
public class Calls
{
    int count;
    static long total;

    static class Table
    {
	/**
	 * The array initializer gives Table a static initializer, and reading Table.values first
	 * initializes Table.
	 */
	static int[] values = { 1, 2, 3 };
    }

    int bump(int by)
    {
	count += by;
	return count;
    }

    static void add(long n)
    {
	total += n;
    }

    static int firstTwo()
    {
	return Table.values[0] + Table.values[1];
    }

    static int twice(int x)
    {
	return x * 2;
    }

    static int callTwice(int x)
    {
	return twice(x) + 1;
    }

    static int countdown(int n)
    {
	// Recurses down by one until n is zero or negative, so every call returns 0.
	return n <= 0 ? 0 : countdown(n - 1);
    }

    final int half(int x)
    {
	return x / 2;
    }

    int callHalf(int x)
    {
	return half(x);
    }

    static int virtualCall(Calls c)
    {
	return c.bump(3);
    }

    static void interfaceCall(Runnable r)
    {
	r.run();
    }

    public String toString()
    {
	return super.toString();
    }

    static Calls create()
    {
	return new Calls();
    }

    static Object[][] grid(int n)
    {
	// The array is created as Calls[n][2] and returned through the wider Object[][] type.
	return new Calls[n][2];
    }

    static String cast(Object o)
    {
	return o instanceof Calls ? ((Calls) o).toString() : (String) o;
    }

    static int choose(int k)
    {
	// The dense case values 1 to 3 suit a tableswitch.
	switch (k) {
	case 1: return 10;
	case 2: return 20;
	case 3: return 30;
	default: return 0;
	}
    }

    static int lookup(int k)
    {
	// The sparse values 10 and 1000 suit a lookupswitch.
	switch (k) {
	case 10: return 1;
	case 1000: return 2;
	default: return 0;
	}
    }

    void locked()
    {
	// The monitor on this is released on both the normal and the exceptional exit.
	synchronized (this) {
	    count++;
	}
    }

    static int guarded(int[] a)
    {
	try {
	    return a[0];
	} catch (ArrayIndexOutOfBoundsException e) {
	    return -1;
	} finally {
	    // The finally block runs on every path, whether a[0] is returned, the index exception is
	    // caught, or another exception such as NullPointerException escapes.
	    total++;
	}
    }

    static void fail(String why)
    {
	throw new IllegalStateException(why);
    }
}
