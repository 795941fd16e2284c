package cysaren.samples;

/** Methods that show the optimizer at work, for the passes that the other samples don't show. */
public class Optimizable
{
    int count;

    static int notTaken(boolean b, int x)
    {
	boolean c = !b;
	if (c)
	    return x;
	return 0;
    }

    static int equalAndGreater(int a, int b)
    {
	if (a == b && a > b)
	    return 1;
	return 0;
    }

    static int knownCast(Optimizable p)
    {
	Object o = p;
	return ((Optimizable) o).count;
    }

    /** Once the null test goes, x == b compares b with itself while its block merges. */
    static int sameAfterNullTest(Optimizable p, int a, int b)
    {
	int h = p.count;
	int x = a;
	if (p != null)
	    x = b;
	if (x == b)
	    return 1;
	return h;
    }

    static int scaled(int[] a, int k)
    {
	int s = 0;
	for (int i = 0; i < a.length; i++)
	    s += a[i] * (k * k);
	return s;
    }

    static int spin(int n)
    {
	int t = 0;
	for (int i = 0; i < n; i++)
	    t += i;
	return n;
    }
}
