package cysaren.samples;

/** Repeated expressions, nested handlers, empty blocks and decided tests, for the ssakit passes. */
public class Simplifiable
{
    int count;

    static int product(int a, int b, Object[] out)
    {
	out[0] = "x";
	out[1] = "y";
	return (a * b + 1) * (a * b + 2);
    }

    static boolean rethrown(Object o)
    {
	try {
	    return o.hashCode() > 0;
	} catch (RuntimeException e) {
	    try {
		return o.hashCode() > 1;
	    } catch (RuntimeException f) {
		return f == e;
	    }
	}
    }

    void set(boolean b)
    {
	if (b)
	    count = 1;
	else
	    count = 2;
    }

    static int decided(boolean b)
    {
	int s = 0;
	int k = 0;
	if (k == 0)
	    s = b ? 1 : 2;
	return s;
    }
}
