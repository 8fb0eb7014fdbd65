/*
 * Parses text to a Double, returning the given default whenever parsing throws, such as on null
 * input.
 */
package com.brivono.fs.trframework;

abstract class DoubleParser {
    public static Double parseDoubleOrDefault(String val, Double defaultValue) {
        Double result = defaultValue;
        try {
            result = Double.parseDouble(val);
        } catch (Exception ex) {
        }
        return result;
    }
}
