package cysaren.samples;

/** Constants of each kind in its pool, and members to print. */
public class PoolSample extends SampleBase implements Cloneable
{
    int count;
    static String name;

    long total(int n)
    {
	count = n + 123456;
	name = "sample";
	return n * 1234567890123L;
    }

    static synchronized double scale(float f)
    {
	return f * 2.5f + 3.25;
    }

    Class self()
    {
	return PoolSample.class;
    }

    long again()
    {
	return total(count);
    }
}

class SampleBase implements Runnable
{
    public void run()
    {
    }
}
