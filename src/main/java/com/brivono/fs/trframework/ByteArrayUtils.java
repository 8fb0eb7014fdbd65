/*
 * Null-tolerant helpers that test arrays for emptiness and copy a whole array or a subrange into a
 * new array.
 */
package com.brivono.fs.trframework;

abstract class ByteArrayUtils {

    public static boolean isEmpty(byte[] value) {

        return (value == null || value.length == 0);
    }

    public static boolean isNotEmpty(byte[] value) {

        return (value != null && value.length > 0);
    }

    public static byte[] copy(byte[] value) {

        if (value != null) {

            return copyRange(value, 0, value.length);
        }

        return null;
    }

    /**
     * Returns null for a null array, a negative start or count, or a range past the end: length 4,
     * start 2, count 3 gives 5 > 4 and so null; a count of 0 gives an empty array.
     */
    public static byte[] copyRange(byte[] value, int start, int chars) {

        if (value != null && start >= 0 && chars >= 0) {

            if (start + chars <= value.length) {

                byte[] newValue = new byte[chars];

                System.arraycopy(value, start, newValue, 0, chars);

                return newValue;
            }
        }

        return null;
    }
}
