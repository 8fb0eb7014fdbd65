/*
 * Static string helpers for padded and byte-range hex formatting, hex parsing, null-tolerant
 * string tests, joining and byte-to-text decoding. Most treat null input as empty or zero rather
 * than throwing; hexToBytes instead returns null for null or non-hex input.
 */
package com.brivono.fs.trframework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

abstract class HexFormatter {
    public static String toPaddedHexInt(Integer number, int width) {
        // The format is built from width: width 4 gives "%04X", so 255 prints as "00FF" and null
        // as "0000"; negative values print as 32-bit two's complement, -1 as "FFFFFFFF".
        String formatString = String.format(Locale.US, "%%0%dX", new Object[]{Integer.valueOf(width)});
        return String.format(Locale.US, formatString, new Object[]{Integer.valueOf(number != null ? number.intValue() : 0)});
    }

    public static String toPaddedHexLong(Long number, int width) {
        String formatString = String.format(Locale.US, "%%0%dX", new Object[]{Integer.valueOf(width)});
        return String.format(Locale.US, formatString, new Object[]{Long.valueOf(number != null ? number.longValue() : 0)});
    }

    /**
     * Also yields "" when the object's toString itself returns null.
     */
    public static String toSafeString(Object obj) {
        String ret = null;
        if (obj != null) {
            ret = obj.toString();
        }
        return ret == null ? "" : ret;
    }

    public static String join(ArrayList<String> array, String delimiter) {
        StringBuilder buffer = new StringBuilder();
        if (array != null) {
            // A null delimiter joins items with nothing between them; null elements are appended
            // as the text "null".
            if (delimiter == null) {
                delimiter = "";
            }
            for (int i = 0; i < array.size(); i++) {
                if (i > 0) {
                    buffer.append(delimiter);
                }
                buffer.append(array.get(i));
            }
        }
        return buffer.toString();
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return bytesToHexRange(bytes, 0, bytes.length);
    }

    public static String bytesToHexRange(byte[] bytes, int start, int length) {
        StringBuilder buffer = new StringBuilder();
        if (bytes != null) {
            // start and length must lie inside the array, or indexing throws.
            for (int i = start; i < start + length; i++) {
                // Masking with 255 turns a negative byte into 0 to 255, so (byte) -1 becomes "ff";
                // padding and the final upper-casing then give "FF".
                String hex = Integer.toHexString(bytes[i] & 255);
                if (hex.length() < 2) {
                    hex = "0" + hex;
                }
                buffer.append(hex);
            }
        }
        return buffer.toString().toUpperCase();
    }

    public static String bytesToString(byte[] bytes, String charsetName) {
        // Any failure, such as an unknown charset name or null bytes, is logged and turns into an
        // empty string.
        try {
            return new String(bytes, charsetName);
        } catch (Exception e) {
            Logger.error(HexFormatter.class, "byteToString", e);
            return "";
        }
    }

    public static String bytesToUtf8String(byte[] bytes) {
        return bytesToString(bytes, "UTF-8");
    }

    public static String joinArray(String[] array, String delimiter) {
        ArrayList<String> list = new ArrayList<>();
        if (array != null) {
            Collections.addAll(list, array);
        }
        return join(list, delimiter);
    }

    public static boolean equalsNullSafe(String value1, String value2) {
        if (value1 == null && value2 == null) {
            return true;
        }
        if (value1 == null || value2 == null) {
            return false;
        }
        return value1.equals(value2);
    }

    public static boolean isEmptyString(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmptyString(String value) {
        return value != null && value.length() > 0;
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public static byte[] hexToBytes(String str) {
        if (str == null) {
            return null;
        }
        int i = 1;
        // i adds the extra byte for odd lengths: "ABC" needs 3/2 + 1 = 2 bytes and, padded to
        // "0ABC", yields 0x0A and 0xBC.
        if (str.length() % 2 == 0) {
            i = 0;
        }
        try {
            byte[] buffer = new byte[((str.length() / 2) + i)];
            // Odd-length input gets a leading zero nibble
            if (i != 0) {
                str = "0" + str;
            }
            for (int b = 0; b < str.length(); b += 2) {
                buffer[b / 2] = (byte) Integer.parseInt(str.substring(b, b + 2), 16);
            }
            return buffer;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
