package cysaren.util;

/**
 * A growable array of ints, like Vector but without boxing.
 */
public final class IntVector {

    private static final int INITIAL_SIZE = 3;

    private int[] ints;
    private int count;

    public IntVector() {
        ints = new int[INITIAL_SIZE];
    }

    public int size() { return count; }

    public int get(int i) {
        // Only the upper bound is checked; a negative i fails on the array access itself.
        if (i >= count) {
            throw new ArrayIndexOutOfBoundsException(" >= "+count);
        }
        return ints[i];
    }

    public void add(int value) {
        final int n = count;
        if (n >= ints.length) {
            // Doubles the array, as Vector does by default.
            final int[] ii = new int[n * 2];
            System.arraycopy(ints, 0, ii, 0, n);
            ints = ii;
        }
        ints[n] = value;
        count = n+1;
    }
}
