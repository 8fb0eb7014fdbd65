/*
 * Static helpers that parse numbers from strings and return the caller's default instead of
 * throwing. Each catches any exception, including the one from a null or malformed input.
 */
package com.brivono.fs.trframework;

abstract class StringParser {
    public static int parseIntOrDefault(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return def;
        }
    }

    public static int parseIntRadixOrDefault(String value, int radix, int def) {
        try {
            return Integer.parseInt(value, radix);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * The radix variants accept a leading sign; e.g. ff in radix 16 gives 255.
     */
    public static long parseLongRadixOrDefault(String value, int radix, long def) {
        try {
            return Long.parseLong(value, radix);
        } catch (Exception e) {
            return def;
        }
    }

    public static Integer parseIntegerOrDefault(String value, Integer def) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return def;
        }
    }

    public static Long parseLongHexOrDefault(String value, Long def) {
        try {
            return Long.parseLong(value, 16);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * True only when every bit of mask is set, e.g. flagset 0b1011 with mask 0b0011 is true and
     * with mask 0b0110 is false. A mask of 0 is always true.
     */
    public static boolean hasFlag(int flagset, int mask) {
        return (flagset & mask) == mask;
    }
}
