package com.brivono.fs.trframework;

/**
 * Packs key parameters (one decimal digit per byte) for the ObtainKey command: a count byte, then
 * the digits two to a byte, high nibble first, an odd count padded with 0xF.
 */
abstract class KeyEncoder {

    static byte[] encode(byte[] digits) {
        int count = digits != null ? Math.min(digits.length, 255) : 0;
        byte[] result = new byte[1 + (count + 1) / 2];
        result[0] = (byte) count;
        for (int i = 0; i < count; i += 2) {
            int high = digits[i] & 0x0F;
            int low = (i + 1 < count) ? (digits[i + 1] & 0x0F) : 0x0F;
            result[1 + i / 2] = (byte) ((high << 4) | low);
        }
        return result;
    }
}
