/*
 * Stand-in for the JDK's former sun.misc.Compare, which current JDKs no longer ship.
 * Written from its caller, AllocationPool.
 */
package sun.misc;

public interface Compare
{
    /** Negative, zero or positive as object1 sorts before, with or after object2. */
    int doCompare(Object object1, Object object2);
}
