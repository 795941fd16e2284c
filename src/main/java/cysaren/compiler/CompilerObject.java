package cysaren.compiler;

/** The root of the compiler's objects. */
public class CompilerObject
{
    public static void assert_(boolean condition)
    {
	if (!condition)
	    throw new AssertionFailure();
    }
}
