/*
 * Builds int arrays of numbers counted from one.
 */
package app.util;

public final class ArrayUtils {
    /**
     * The numbers 1 to count in order, so ordinals(3) is {1, 2, 3}.
     */
    public static int[] ordinals(int count) {
        // A count of 0 gives an empty array; a negative count throws NegativeArraySizeException.
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
