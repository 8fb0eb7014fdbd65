/*
 * Static conversion helpers for strings, numbers, hex text, byte buffers and Android battery
 * codes. Most methods accept null or malformed input and return a default, null or an empty string
 * instead of throwing, catching parse and charset exceptions internally. Hex output is uppercase:
 * bytesToHex delegates to bytesToHexRange, while toPaddedHex and intToPaddedHex build on padLeft,
 * which padInt also uses. readCString and readString stop at the first zero byte or a length
 * limit, and bytesToUtf8 feeds a whole array through readString.
 */
package com.brivono.fs.trframework;

import android.os.BatteryManager;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

abstract class DataConverter {
    /**
     * Parses in base 10; null, empty or unparsable text such as "12a" or "1.5" returns
     * defaultValue, while "-42" returns -42.
     */
    public static long parseLongOrDefault(String value, long defaultValue) {
        long returnValue;
        returnValue = defaultValue;
        if (true
                && (value != null)
                && (!value.equals(""))
                ) {
            try {
                returnValue = Long.parseLong(value, 10);
            }
            catch (NumberFormatException ignored) {
                // The conversion failure is ok to ignore;
            }
        }
        return returnValue;
    }

    /**
     * Boxed counterpart of parseLongOrDefault, so null can serve as the fallback.
     */
    public static Long parseLongObjOrDefault(String value, Long defaultValue) {
        Long returnValue;
        returnValue = defaultValue;
        if (true
                && (value != null)
                && (!value.equals(""))
                ) {
            try {
                returnValue = Long.parseLong(value, 10);
            }
            catch (NumberFormatException ignored) {
                // The conversion failure is ok to ignore;
            }
        }
        return returnValue;
    }

    /**
     * Produces the 36-character dashed form of a random UUID with its hex letters uppercased.
     */
    public static String randomUuid() {
        String returnValue;
        UUID uuid;
        uuid = UUID.randomUUID();
        returnValue = uuid.toString().toUpperCase();
        return returnValue;
    }

    /**
     * Maps a BatteryManager health constant to a fixed label; any other code comes back as its
     * decimal text, so 42 gives "42".
     */
    static String batteryHealthToString(int health) {
        // try to report the known battery health status codes
        String status;
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_COLD:
                status = "Cold";
                break;

            case BatteryManager.BATTERY_HEALTH_DEAD:
                status = "Dead";
                break;

            case BatteryManager.BATTERY_HEALTH_GOOD:
                status = "Good";
                break;

            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                status = "Overheat";
                break;

            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                status = "OverVoltage";
                break;

            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                status = "Unknown";
                break;

            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                status = "UnspecifiedFailure";
                break;

            default:
                // Locale.US keeps the digits ASCII whatever the device locale is.
                status = String.format(Locale.US, "%d", health);
                break;
        }
        return status;
    }

    /**
     * Pads with leading zeros to at least length characters without truncating: padInt(7, 3) gives
     * "007", padInt(12345, 3) gives "12345".
     */
    public static String padInt(int value, int length) {
        String valueStr;
        valueStr = String.valueOf(value);
        return padLeft(valueStr, '0', length);
    }

    /**
     * Formats as uppercase hex, pads to at least 4 digits, then keeps at most the last 8: 0x1F
     * gives "001F", 0x123456789 gives "23456789" and -1 gives "FFFFFFFF". A null value returns
     * null.
     */
    static String toPaddedHex(Long value) {
        String returnValue;
        returnValue = null;
        if (value != null) {
            long longValue;
            String hex;
            longValue = value;
            hex = Long.toHexString(longValue).toUpperCase();
            hex = padLeft(hex, '0', 4);
            returnValue = lastChars(hex, 8);
        }
        return returnValue;
    }

    /**
     * Inserts padChar at the front until the target length is reached; text already that long or
     * longer comes back unchanged.
     */
    public static String padLeft(String text, char padChar, int length) {
        StringBuilder returnValue;
        returnValue = new StringBuilder();
        returnValue.append(text);
        while (returnValue.length() < length) {
            returnValue.insert(0, padChar);
        }
        return returnValue.toString();
    }

    /**
     * Keeps only the trailing maxLength characters, so lastChars("ABCDEF", 4) gives "CDEF";
     * shorter text is returned as is.
     */
    static String lastChars(String source, int maxLength) {
        String text = source;
        if (text.length() > maxLength) {
            text = text.substring(text.length() - maxLength, text.length());
        }
        return text;
    }

    /**
     * A null array gives an empty string rather than null.
     */
    public static String bytesToHex(byte[] data) {
        String returnValue;
        if (data == null) {
            returnValue = "";
        } else {
            final int length = data.length;
            returnValue = bytesToHexRange(data, 0, length);
        }
        return returnValue;
    }

    /**
     * Decodes bytes one-to-one into chars 0..255 from startIndex, stopping at the first zero byte,
     * the array end or after maxLength bytes, whichever comes first. A null buffer or negative
     * start gives an empty string.
     */
    public static String readCString(byte[] buffer, int startIndex, int maxLength) {
        StringBuilder returnValue;
        returnValue = new StringBuilder();
        if ((buffer != null)
                && (startIndex >= 0)
                ) {
            int finalIndex;
            int bufferEndIndex;
            finalIndex = startIndex + maxLength;
            bufferEndIndex = buffer.length;
            for (int i = startIndex;
                    true
                    && (i < bufferEndIndex)
                    && (i < finalIndex)
                    ;
                    i += 1) {
                byte currentByte;
                currentByte = buffer[i];
                if (currentByte == 0) {
                    break;
                }
                // Masking with 0xff turns negative bytes into chars 128..255 instead of
                // sign-extended values.
                returnValue.append((char) (currentByte & 0xff));
            }
        }
        return returnValue.toString();
    }

    /**
     * Same stopping rules as readCString, but the collected bytes are decoded together with the
     * given charset, so multi-byte sequences such as UTF-8 decode correctly.
     */
    public static String readString(byte[] buffer, int startIndex, int maxLength, Charset charset) {
        StringBuilder returnValue;
        returnValue = new StringBuilder();
        if ((buffer != null)
                && (startIndex >= 0)
                ) {
            int finalIndex;
            int bufferEndIndex;
            final int maxBytes;
            maxBytes = maxLength;
            finalIndex = startIndex + maxBytes;
            bufferEndIndex = buffer.length;
            ByteBuffer byteBuffer;
            // The loop bound allows at most maxLength puts, matching this capacity.
            byteBuffer = ByteBuffer.allocate(maxBytes);
            for (int i = startIndex;
                    true
                    && (i < bufferEndIndex)
                    && (i < finalIndex)
                    ;
                    i += 1) {
                byte currentByte;
                currentByte = buffer[i];
                if (currentByte == 0) {
                    break;
                }
                byteBuffer.put(currentByte);
            }
            byte[] raw;
            raw = byteBuffer.array();

            // Only the bytes read before the terminator belong to the string
            returnValue = new StringBuilder(new String(raw, 0, byteBuffer.position(), charset));
        }
        return returnValue.toString();
    }

    /**
     * Null arguments and any failure, including an unknown charset name, yield null.
     */
    public static String newStringSafe(byte[] bytes, String charsetName) {
        String returnValue;
        returnValue = null;
        if (true
                && (bytes != null)
                && (charsetName != null)
                ) {
            try {
                returnValue = new String(bytes, charsetName);
            } catch (Exception ignored) {
            }
        }
        return returnValue;
    }

    /**
     * Separators go only between elements: {"a","b","c"} with "," gives "a,b,c"; a null array
     * gives "" and a null separator joins with nothing.
     */
    public static String joinStrings(String[] textArray, String separator) {
        StringBuilder returnValue;
        returnValue = new StringBuilder();
        if (textArray != null) {
            String sep;
            sep = separator;
            if (sep == null) {
                sep = "";
            }
            for (int i = 0; i < textArray.length; i += 1) {
                returnValue.append(textArray[i]);
                if (i < textArray.length - 1) {
                    returnValue.append(sep);
                }
            }
        }
        return returnValue.toString();
    }

    /**
     * Encodes each char as one ISO-8859-1 byte; null input returns null.
     */
    public static byte[] toLatin1Bytes(String value) {
        byte[] returnValue = null;

        if (value == null) {
            return null;
        }

        try {
            returnValue = value.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException ignored) {
        }
        return returnValue;
    }

    /**
     * Null arguments or any encoding failure give null.
     */
    public static byte[] toBytesWithCharset(String value, String charsetName) {
        byte[] returnValue;
        returnValue = null;
        if (true
                && (value != null)
                && (charsetName != null)
                ) {
            try {
                returnValue = value.getBytes(charsetName);
            } catch (Exception ignored) {
            }
        }
        return returnValue;
    }

    /**
     * Copies the list into a String array of exactly its size; toArray throws ArrayStoreException
     * if an element is not a String.
     */
    static String[] toStringArray(List list) {
        String returnValue[];
        returnValue = new String[list.size()];
        list.toArray(returnValue);
        return returnValue;
    }

    /**
     * Maps BatteryManager plug constants to labels; 0 is reported as not plugged and any other
     * code as decimal text.
     */
    static String chargerPlugToString(int chargePlug) {
        // try to report the known charge plug codes
        String value;
        switch (chargePlug) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                value = "AC";
                break;

            case BatteryManager.BATTERY_PLUGGED_USB:
                value = "USB";
                break;

            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                value = "Wireless";
                break;

            case 0:
                value = "NotPlugged";
                break;

            default:
                value = String.format(Locale.US, "%d", chargePlug);
                break;
        }
        return value;
    }

    /**
     * Uppercase hex padded to at least length digits; negatives use the 32-bit two's-complement
     * form, so -1 gives "FFFFFFFF".
     */
    public static String intToPaddedHex(int value, int length) {
        String returnValue;
        returnValue = Integer.toHexString(value).toUpperCase();
        returnValue = padLeft(returnValue, '0', length);
        return returnValue;
    }

    /**
     * Decodes the array as UTF-8 but stops at the first zero byte, because it goes through
     * readString.
     */
    public static String bytesToUtf8(byte[] bytes) {
        return readString(bytes, 0, bytes.length, StandardCharsets.UTF_8);
    }

    /**
     * Emits two uppercase hex digits per byte over data[startIndex, startIndex + length), so
     * {0x0A, (byte) 0xFF} gives "0AFF"; a null array gives "".
     */
    public static String bytesToHexRange(byte[] data, int startIndex, int length) {
        StringBuilder returnValue;
        returnValue = new StringBuilder();
        if (data != null) {
            final int endIndex = startIndex + length;
            for (int index = startIndex;
                    index < endIndex;
                    index += 1) {
                String appendValue;
                // The 0xff mask keeps a byte of -1 from becoming "ffffffff".
                appendValue = Integer.toHexString(data[index] & 0xff);
                if (appendValue.length() < 2) {
                    // Single-digit values get a leading zero so every byte takes exactly two
                    // characters.
                    appendValue = "0" + appendValue;
                }
                returnValue.append(appendValue);
            }
        }
        return returnValue.toString().toUpperCase();
    }

    /**
     * Parses pairs of hex digits into bytes; odd-length input gets a leading zero, so "ABC"
     * becomes {0x0A, (byte) 0xBC}. Any pair that is not valid hex makes the whole result null, and
     * null input also gives null.
     */
    public static byte[] hexToBytes(String value) {
        byte[] returnValue;
        returnValue = null;
        if (value != null) {
            try {
                String tmp;
                tmp = value;
                if ((tmp.length() % 2) != 0) {
                    tmp = "0" + tmp;
                }
                byte localBytes[] = new byte[tmp.length() >> 1];
                for (int i = 0; i < localBytes.length; i += 1) {
                    int bitIndexBase = i * 2;
                    String hexPair = tmp.substring(bitIndexBase, bitIndexBase + 2);
                    // parseInt yields 0..255 and the cast maps 128..255 onto negative byte values.
                    byte byteValue = (byte) Integer.parseInt(hexPair, 16);
                    localBytes[i] = byteValue;
                }
                returnValue = localBytes;
            } catch (NumberFormatException ignored) {
            }
        }
        return returnValue;
    }

    /**
     * Maps BatteryManager status constants to labels; unknown codes come back as decimal text.
     */
    static String batteryStatusToString(int status) {
        // try to report the known battery status codes
        String batteryStatus;
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                batteryStatus = "Charging";
                break;

            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                batteryStatus = "Discharging";
                break;

            case BatteryManager.BATTERY_STATUS_FULL:
                batteryStatus = "Full";
                break;

            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                batteryStatus = "NotCharging";
                break;

            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                batteryStatus = "Unknown";
                break;

            default:
                batteryStatus = String.format(Locale.US, "%d", status);
                break;
        }
        return batteryStatus;
    }

    /**
     * Unlike bytesToUtf8 this decodes the whole array, zero bytes included, and returns null for
     * null input.
     */
    public static String bytesToUtf8Lenient(byte[] bytes) {
        String returnValue;
        returnValue = newStringSafe(bytes, "UTF-8");
        return returnValue;
    }

    /**
     * Builds a 32-character string from the highest bit to the lowest: the mask starts at
     * 0x80000000 and the unsigned shift moves it right until it becomes 0 after 32 steps, writing
     * "1" wherever ByteUtils.hasFlag reports true for that mask.
     */
    public static String intToBinaryString(int number) {
        StringBuilder returnValue;
        returnValue = new StringBuilder();
        for (int value = 0x80000000;
                 true
                  && (value != 0)
                 ;
                 value = value >>> 1
                ) {
            boolean flag;
            String appendValue;
            flag = ByteUtils.hasFlag(number, value);
            appendValue = "0";
            if (flag) {
                appendValue = "1";
            }
            returnValue.append(appendValue);
        }
        return returnValue.toString();
    }

    /**
     * True for null or zero-length text; whitespace-only text counts as non-empty.
     */
    public static boolean isNullOrEmpty(String string) {
        boolean returnValue;
        returnValue = true;
        if (string != null) {
            returnValue = (string.length() <= 0);
        }
        return returnValue;
    }

    public static byte[] toUtf8Bytes(String value) {
        byte[] returnValue;
        returnValue = toBytesWithCharset(value, "UTF-8");
        return returnValue;
    }
}
