/*
 * Packs a seven-character string into four bytes, high nibble first, using ByteUtils to zero the
 * buffer and parse the digits.
 */
package com.brivono.fs.trframework;

abstract class NibblePacker {
    NibblePacker() {
    }

    // Packs a 7-digit string into 4 bytes, two digits per byte
    static byte[] packHexDigits(String container) {
        byte[] result = new byte[4];
        ByteUtils.fill(result, 0, result.length, (byte) 0);
        // Null or any other length returns four zero bytes; only the low four bits of each parsed
        // digit are kept, and the seventh lands in the low nibble of the last byte.
        if (container != null && container.length() == 7) {
            byte[] digits = ByteUtils.parseDigits(container);
            result[0] = (byte) ((digits[1] & 15) | (digits[0] & 15) << 4);
            result[1] = (byte) ((digits[3] & 15) | (digits[2] & 15) << 4);
            result[2] = (byte) ((digits[5] & 15) | (digits[4] & 15) << 4);
            result[3] = (byte) (digits[6] & 15);
        }
        return result;
    }
}
