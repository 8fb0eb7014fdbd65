/*
 * Null-coalescing helpers: each method returns its value argument when it is non-null and the
 * given default otherwise, with orZeroLong and orEmpty fixing the default at 0 and at the empty
 * string.
 */
package com.brivono.fs.trframework;

/**
 * Set of helper methods that return a default value when the given value is null.
 */
abstract class Defaults {
    /**
     * The Double default is unboxed for the double result, so passing null for both arguments
     * throws NullPointerException.
     */
    public static double orDefaultDouble(final Double value, final Double defaultValue) {
        return (value != null) ? value : defaultValue;
    }

    public static int orDefaultInt(final Integer value, final int defaultValue) {
        return (value != null) ? value : defaultValue;
    }

    public static long orZeroLong(final Long value) {
        return orDefaultLong(value, 0L);
    }

    public static long orDefaultLong(final Long value, final long defaultValue) {
        return (value != null) ? value : defaultValue;
    }

    public static String orEmpty(final String value) {
        return orDefaultString(value, "");
    }

    public static String orDefaultString(final String value, final String defaultValue) {
        return (value != null) ? value : defaultValue;
    }

    public static byte[] orDefaultBytes(byte[] value, byte[] defaultValue) {
        return (value != null) ? value : defaultValue;
    }



}
