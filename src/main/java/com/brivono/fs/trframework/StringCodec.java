package com.brivono.fs.trframework;

import java.nio.charset.StandardCharsets;

/**
 * Text and hex conversions. The same helper as DataConverter under the name most callers use;
 * adds the few forms DataConverter lacks.
 */
abstract class StringCodec extends DataConverter {

    /** Upper-case hex of data; null gives "". */
    public static String toHex(byte[] data) {
        return bytesToHex(data);
    }

    /** Bytes as US-ASCII text, up to the first zero byte; null gives "". */
    public static String toAsciiString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        int length = 0;
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        return new String(bytes, 0, length, StandardCharsets.US_ASCII);
    }

    /** 32 binary digits, most significant bit first. */
    public static String toBinaryString(int number) {
        return intToBinaryString(number);
    }
}
