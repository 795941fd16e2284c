/*
 * Stand-in for the JDK's former sun.misc.Sort, which current JDKs no longer ship.
 * Written from its caller, AllocationPool.
 */
package sun.misc;

public class Sort
{
    /** Sorts the array in place by the given comparison. */
    public static void quicksort(Object[] array, Compare compare)
    {
	quicksort(array, 0, array.length - 1, compare);
    }

    private static void quicksort(Object[] array, int left, int right, Compare compare)
    {
	while (left < right)
	{
	    Object pivot = array[(left + right) >>> 1];
	    int i = left, j = right;
	    while (i <= j)
	    {
		while (compare.doCompare(array[i], pivot) < 0)
		    i++;
		while (compare.doCompare(array[j], pivot) > 0)
		    j--;
		if (i <= j)
		{
		    Object t = array[i];
		    array[i++] = array[j];
		    array[j--] = t;
		}
	    }
	    // recurse into the smaller part, loop on the larger
	    if (j - left < right - i)
	    {
		quicksort(array, left, j, compare);
		left = i;
	    }
	    else
	    {
		quicksort(array, i, right, compare);
		right = j;
	    }
	}
    }
}
