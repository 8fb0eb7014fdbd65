package com.brivono.fs.trframework;

/**
 * Provides static methods to read and write data in byte arrays
 * 
 */
abstract class ByteUtils
{
    /**
     * Clears data in buffer within specified range.
     * <p>
     * Sets each byte in range to zero.
     * @param buffer buffer to clear data in.
     * @param offset offset in the buffer to start clearing at.
     * @param length number of bytes to clear.
     */
    public static void clear(byte[] buffer, int offset, int length)
    {
        fill(buffer, offset, length, (byte)0);
    }

    /**
     * Reads byte at offset.
     * @param buffer byte array where to read byte from
     * @param offset  offset in byte array where to read byte from
     * @return byte (not converted)
     */
    public static final byte readByte(byte[] buffer, int offset)
    {
        return buffer[offset];
    }

    /**
     * Reads UInt8 at offset.
     * <p>
     * All return values are unsigned.
     * @param buffer byte array where to read the byte from
     * @param offset  offset in byte array where to read the byte from
     * @return unsigned byte converted to int
     */
    public static final int readUnsignedByte(byte[] buffer, int offset)
    {
        return buffer[offset] & 0xff;
    }

    /**
     * Reads UInt16 at offset.
     * <p>
     * All return values are unsigned.
     * @param order byte order, 0 for least significant byte first, otherwise most significant byte first
     * @param buffer byte array to read int from
     * @param offset offset to read int at
     * @return unsigned integer converted to int
     */
    public static final int readUInt16(int order, byte[] buffer, int offset)
    {
        if(order == 0)
        {
            // Order 0 is little-endian: bytes 0x34, 0x12 give 0x1234 (4660). Any other order value
            // reads them big-endian as 0x3412.
            return buffer[offset] & 0xff | ((buffer[offset+1] & 0xff) << 8);
        }
        else
        {
            return buffer[offset+1] & 0xff | ((buffer[offset] & 0xff) << 8);
        }
    }

    /**
     * Reads UInt24 from a three byte array.
     * <p>
     * All return values are unsigned.
     * @param order byte order, 0 for least significant byte first, otherwise most significant byte first
     * @param buffer byte array to read int from
     * @return unsigned int converted to int, 0 if buffer is null or not three bytes long
     */
    public static final int readUInt24(int order, byte[] buffer)
    {
        if (buffer == null ||
            buffer.length != 3)
        {
            return 0;
        }
        
        if(order == 0)
        {
            // The mask keeps the result within 0..16777215. Example: order 0 with bytes 0x01,
            // 0x02, 0x03 gives 0x030201.
            return (buffer[0] & 0xff | ((buffer[1] & 0xff) << 8) | ((buffer[2] & 0xff) << 16)) & 0x00FFFFFF;
        }
        else
        {
            return (buffer[2] & 0xff | ((buffer[1] & 0xff) << 8) | ((buffer[0] & 0xff) << 16)) & 0x00FFFFFF;
        }
    }

    /**
     * Reads UInt24 at offset.
     * <p>
     * All return values are unsigned.
     * @param order byte order, 0 for least significant byte first, otherwise most significant byte first
     * @param buffer byte array to read int from
     * @param offset offset to read int at
     * @return unsigned int converted to int
     */
    public static final int readUInt24At(int order, byte[] buffer, int offset)
    {
        // The bytes go into an exact 3-byte array so the length check in readUInt24 passes.
        // copyBytes throws if fewer than 3 bytes remain after offset.
        byte[] d = new byte[3];
        copyBytes(buffer, offset, d, 0, 3);
        
        return readUInt24(order, d);
    }

    /**
     * Reads UInt32 at offset.
     * <p>
     * All return values are unsigned.
     * @param order byte order, 0 for least significant byte first, otherwise most significant byte first
     * @param buffer byte array to read int from
     * @param offset offset to read int at
     * @return unsigned int converted to long
     */
    public static final long readUInt32(int order, byte[] buffer, int offset)
    {
        if(order == 0)
        {
            // The shifted int turns negative when the top byte is 0x80 or more, so toUnsignedLong
            // restores the unsigned value. All 0xFF bytes give 4294967295.
            return toUnsignedLong(buffer[offset] & 0xff | ((buffer[offset+1] & 0xff) << 8) | ((buffer[offset+2] & 0xff) << 16) | ((buffer[offset+3] & 0xff) << 24));
        }
        else
        {
            return toUnsignedLong(buffer[offset+3] & 0xff | ((buffer[offset+2] & 0xff) << 8) | ((buffer[offset+1] & 0xff) << 16) | ((buffer[offset] & 0xff) << 24));
        }
    }

    /**
     * Reads a packed value at offset using {@link PackedDateTime}.
     * @param buffer byte array to read value from
     * @param offset offset where value is stored
     * @return long containing read value
     */
    static long readUInt64(byte[] buffer, int offset)
    {
        PackedDateTime pdt = new PackedDateTime();
        pdt.readFrom(buffer, offset);
        return pdt.toPacked();
    }

    /**
     * Reads Int32 at offset.
     * @param order byte order, 0 for least significant byte first, otherwise most significant byte first
     * @param buffer array where to read int from
     * @param offset  offset where to read int from
     * @return int
     */
    public static final int readInt32(int order, byte[] buffer, int offset)
    {
        if(order == 0)
        {
            // The result is signed: a top byte of 0x80 or more gives a negative int, e.g. all 0xFF
            // bytes give -1.
            return buffer[offset] & 0xff | ((buffer[offset+1] & 0xff) << 8) | ((buffer[offset+2] & 0xff) << 16) | ((buffer[offset+3] & 0xff) << 24);
        }
        else
        {
            return buffer[offset+3] & 0xff | ((buffer[offset+2] & 0xff) << 8) | ((buffer[offset+1] & 0xff) << 16) | ((buffer[offset] & 0xff) << 24);
        }
    }

    /**
     * Reads Bcd2 value at offset.
     * @param buffer byte array to read Bcd value from
     * @param offset offset of Bcd value
     * @return result of Bcd conversion
     */
    public static final int readBcd2(byte[] buffer, int offset)
    {
        byte val = buffer[offset];

        // Each nibble is one decimal digit: 0x59 gives 59. Nibbles above 9 are not rejected, so
        // 0x1A gives 20.
        return ((val & 0xf0) >> 4) * 10 + (val & 0x0f);
    }

    /**
     * Reads Bcd4 value at offset.
     * @param buffer byte array to read Bcd value from
     * @param offset offset of Bcd value
     * @return result of Bcd conversion
     */
    public static final int readBcd4(byte[] buffer, int offset)
    {
        byte val = buffer[offset];

        // The first byte holds the thousands and hundreds digits, the second the tens and units:
        // 0x12, 0x34 give 1234.
        int result = ((val & 0xf0) >> 4) * 1000 + (val & 0x0f) * 100;
        val = buffer[offset + 1];
        result += ((val & 0xf0) >> 4) * 10 + (val & 0x0f);

        return result;
    }

    /**
     * Reads CString at offset.
     * <p>
     * A C string is a NULL terminated string.
     * @param buffer buffer to read string from
     * @param offset offset to read string at
     * @return byte array containing read value
     */
    public static final byte[] readCString(byte[] buffer, int offset)
    {
        byte[] ret;
        
        if(buffer == null ||
           offset < 0)
        {
            // A null buffer or negative offset gives an empty array, not null.
            return new byte[0];
        }
        
        int len = buffer.length;
        int count = 0;
        
        // The scan stops at the first zero byte or at the end of the buffer. The terminator is
        // never part of the result, and an offset at or past the end gives an empty array.
        while(offset < len &&
              buffer[offset] != 0)
        {
            count++;
            offset++;
        }
        
        ret = new byte[count];
        // offset now points past the last character, so offset - count is the start of the string.
        copyBytes(buffer, offset - count, ret, 0, count);
        
        return ret;
    }

    /**
     * Creates a new byte array filled with the digit values of a string.
     * @param s string to convert
     * @return byte array filled with digit values, null if s is null or contains a non-digit character
     */
    public static final byte[] parseDigits(String s)
    {
        if (s == null)
        {
            return null;
        }

        int i = 0, len = s.length();
        byte[] d = new byte[len];
        for(; i < len; i++)
        {
            int p = s.charAt(i);
            
            // Only the characters '0' to '9' (48 to 57) are accepted. "305" gives {3, 0, 5}, and
            // an empty string gives an empty array.
            if(p < 48 ||
               p > 57)
            {
                return null; // invalid
            }
            
            d[i] = (byte)(p - 48);
        }
        
        return d;
    }

    /**
     * Writes UInt8 to offset
     * @param buffer byte array to write int to
     * @param offset offset to write int at
     * @param value value to write
     * @return number of bytes written
     */
    public static final int writeUInt8(byte[] buffer, int offset, int value)
    {
        int ret = 1;
        
        // The range is checked before writing, so the buffer is untouched when the value is
        // rejected, e.g. 300 fails with "300 > 255".
        if(value < 0)
        {
            throw new IllegalArgumentException(buildRangeMessage(value, 0, '<'));
        }
        else if(value > 0x000000FF)
        {
            throw new IllegalArgumentException(buildRangeMessage(value, 0x000000FF, '>'));
        }
                
        buffer[offset] = (byte)(value & 0x000000FF);
        
        return ret;
    }

    /**
     * Writes Byte to offset.
     * @param buffer byte array where to write byte
     * @param offset offset where to write byte
     * @param value value to write
     * @return number of bytes written
     */
    public static final int writeByte(byte[] buffer, int offset, byte value)
    {
        buffer[offset] = value;
        return 1;
    }

    /**
     *
     * @param order byte order, 0 for least significant byte first, otherwise most significant byte first
     * @param buffer array where to write int to
     * @param offset offset where to write int
     * @param value  value to write
     * @return number of bytes written
     */
    public static final int writeUInt16(int order, byte[] buffer, int offset, int value)
    {
        int ret = 2;
        
        if(value < 0)
        {
            throw new IllegalArgumentException(buildRangeMessage(value, 0L, '<'));
        }
        else if(value > 0x0000FFFF)
        {
            throw new IllegalArgumentException(buildRangeMessage(value, 0x0000FFFF, '>'));
        }
        
        if(order == 0)
        {
            buffer[offset] = (byte)(value & 0x000000FF);
            buffer[offset+1] = (byte)((value & 0x0000FF00) >> 8);
        }
        else
        {
            // For a non-zero order the high byte comes first: 0x1234 is written as 0x12, 0x34.
            buffer[offset+1] = (byte)(value & 0x000000FF);
            buffer[offset] = (byte)((value & 0x0000FF00) >> 8);
        }
        
        return ret;
    }

    /**
     *
     * @param order byte order, 0 for least significant byte first, otherwise most significant byte first
     * @param buffer array where to write int to
     * @param offset offset where to write int
     * @param value  value to write
     * @return number of bytes written
     */
    public static final int writeUInt32(int order, byte[] buffer, int offset, long value)
    {
        int ret = 4;
        
        if(value < 0)
        {
            throw new IllegalArgumentException(buildRangeMessage(value, 0L, '<'));
        }
        else if(value > 4294967295L)
        {
            throw new IllegalArgumentException(buildRangeMessage(value, 4294967295L, '>'));
        }
        
        if(order == 0)
        {
            buffer[offset] = (byte)(value & 0x000000FF);
            buffer[offset+1] = (byte)((value & 0x0000FF00) >> 8);
            buffer[offset+2] = (byte)((value & 0x00FF0000) >> 16);
            // 0xFF000000 is a negative int literal, widened to long with sign extension. Because
            // value is at most 0xFFFFFFFF, the mask still isolates bits 24-31 only.
            buffer[offset+3] = (byte)((value & 0xFF000000) >> 24);
        }
        else
        {
            buffer[offset+3] = (byte)(value & 0x000000FF);
            buffer[offset+2] = (byte)((value & 0x0000FF00) >> 8);
            buffer[offset+1] = (byte)((value & 0x00FF0000) >> 16);
            buffer[offset] = (byte)((value & 0xFF000000) >> 24);
        }
        
        return ret;
    }

    /**
     * Writes a string into a zero-filled field of fixed length at offset.
     * @param buffer array where to write string to
     * @param offset offset to write string at
     * @param value string to write
     * @param maxLength length of the field in bytes; longer strings are truncated
     * @return number of bytes written
     */
    public static final int writeString(byte[] buffer, int offset, String value, int maxLength)
    {
        byte d[] = null;
        int ret = 0;
        
        // The whole field is zeroed first, so a short string leaves zero padding after it.
        clear(buffer, offset, maxLength);

        d = DataConverter.toLatin1Bytes(value);

        if (d != null && d.length > 0)
        {
            ret = d.length;

            if (ret > maxLength)
            {
                // truncate string
                ret = maxLength;
            }
            copyBytes(d, 0, buffer, offset, ret);
        }

        // This always returns the field width, not the string length. "AB" in an 8-byte field
        // writes 2 bytes plus 6 zeros and returns 8.
        return maxLength;
    }

    /**
     * Converts RTC encoded time to milliseconds
     * @param buffer buffer where to read time from
     * @param offset offset where time is stored
     * @return milliseconds
     */
    public static final long readRtcTime(byte[] buffer, int offset)
    {
        //get time
        final long timeTicks = ByteUtils.readUInt16(0, buffer, offset);
        //get day

        final long dayTicks = ByteUtils.readUInt16(0, buffer, offset+2);

        //        2000-01-01                      + daysX24x60x60   + time in milliseconds
        long ut = DateUtils.toMillis(2000,1,1,0,0,0) * 1 + 86400000 * dayTicks + (long)((timeTicks / 16d) * (double)60 * (double)1000);
        
        // ut is the 2000-01-01 base plus whole days plus timeTicks sixteenths of a minute. Both
        // fields are read little-endian. dayTicks 2 with timeTicks 24 adds 172800000 + 90000 ms.
        String s = DateUtils.formatMillis(ut);
        
        Logger.debug(ByteUtils.class,
                 "rtcTimeAtIndex",
                 "DayTicks: " + dayTicks +
                 ", TimeTicks: " + (timeTicks) +
                 ", Time: " + s);

        return ut;
    }

    /**
     * Copies bytes from one byte array to another.
     * @param src array with data to copy
     * @param srcOffset offset in src array to start copying at
     * @param dst array to copy data to
     * @param dstOffset offset in dst array to start copying at
     * @param length number of bytes to be copied
     * @return number of bytes copied
     */
    public static final int copyBytes(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length)
    {
        // System.arraycopy throws for a null array or an out-of-range offset or length.
        // Overlapping ranges in one array are copied correctly.
        System.arraycopy(src, srcOffset, dst, dstOffset, length);
        return length;
    }

    /**
     * Rotates bits in a byte array to the left.
     * @param buffer byte array to rotate
     * @param bits number of bits to rotate by
     * @return rotated values
     */
    public static final byte[] rotateBits(byte[] buffer, int bits)
    {
        int i;
        byte[] ret = new byte[buffer.length];
        
        // Whole bytes are rotated first, then the remaining bits. toRight above buffer.length
        // makes arraycopy throw.
        int toRight = bits / 8;
        
        if(toRight > 0)
        {
            System.arraycopy(buffer, toRight, ret, 0, buffer.length - toRight);
            System.arraycopy(buffer, 0, ret, buffer.length - toRight, toRight);
        }
        else
        {
            System.arraycopy(buffer, 0, ret, 0, buffer.length);
        }
        
        // When bits is a multiple of 8, g is 0 and g2 is 8, so z2 >> 8 is 0 and the bytes stay as
        // rotated.
        int g = bits % 8;
        int g2 = 8 - g;
        
        // The first byte is saved before the loop overwrites it, because its top bits wrap into
        // the last byte. An empty buffer throws here. {0x80, 0x01} rotated by 1 gives {0x00,
        // 0x03}.
        byte last = ret[0];
        
        for(i = 0; i < (ret.length - 1); i++)
        {
            short z = (short)(1 * (ret[i] & 0xff));
            short z2 = (short)(1 * (ret[i+1] & 0xff));
            
            ret[i] = (byte)(((z << g) | (z2 >> g2)) & 0xff);
        }
        
        short z  = (short)(ret[i] & 0xff);
        short z2 = (short)(last & 0xff);
        
        ret[i] = (byte)(((z << g) | (z2 >> g2)) & 0xff);
        
        return ret;
    }

    /**
     * XORs two byte arrays.
     * <p>
     * b1 and b2 must not be null and must have equal length.
     * @param b1 first array
     * @param b2 second array
     * @return null if XOR is not possible, byte array containing the result of the XOR operation
     */
    static byte[] xorBytes(byte[] b1, byte[] b2)
    {
        // A null array or a length mismatch gives null instead of throwing.
        if(b1 == null ||
           b2 == null ||
           b1.length != b2.length)
        {
            return null;
        }
        
        byte[] data = new byte[b1.length];
        
        for(int i = 0; i < b1.length; i++)
        {
            data[i] = (byte)(b1[i] ^ b2[i]);
        }
        
        return data;
    }

    /**
     * Extracts high nibble from byte.
     * @param d byte to extract nibble from
     * @return nibble
     */
    static byte highNibble(byte d)
    {
        // Masking with 0xff before shifting stops sign extension: 0xF3 gives 0x0F, not a negative
        // value.
        return (byte)(((short)(d & 0xff) >> 4) & 0x0f);
    }

    /**
     * Extracts low nibble from byte.
     * @param d byte to extract nibble from
     * @return nibble
     */
    static byte lowNibble(byte d)
    {
        return (byte)(d & 0x0f);
    }

    /**
     * Extracts high nibble from byte array.
     * @param buffer byte array to extract nibble from
     * @param offset byte array offset where to extract nibble from
     * @return nibble
     * @see #highNibble(byte)
     * @see #lowNibble(byte)
     */
    static byte readHighNibble(byte[] buffer, int offset)
    {
        return highNibble((byte)readUnsignedByte(buffer, offset));
    }

    /**
     * Extracts low nibble from byte array.
     * @param buffer byte array to extract nibble from
     * @param offset byte array offset where to extract nibble from
     * @return nibble
     * @see #highNibble(byte)
     * @see #lowNibble(byte)
     */
    static byte readLowNibble(byte[] buffer, int offset)
    {
        return lowNibble((byte)readUnsignedByte(buffer, offset));
    }

    /**
     * Combines two nibbles into one int
     * @param high nibble to be on high nibble bits
     * @param low nibble to be on low nibble bits
     * @return int as combination of two nibbles
     */
    static int packNibbles(byte high, byte low)
    {
        int r = 0;
        
        // Only the low 4 bits of each argument are used: high 0x1 with low 0x2 gives 0x12, and
        // extra bits are dropped.
        r = (short)(high << 4) & 0x000000F0;
        r |= (short)(low & 0x0f);
        
        return r & 0xff;
    }

    /**
     * Gives the high nibble of the second byte of a buffer.
     * @param buffer buffer to read the nibble from
     * @return high nibble of buffer[1]
     */
    static int readSecondHighNibble(byte[] buffer)
    {
        // buffer[1] = 0xA5 gives 10. A buffer shorter than 2 bytes throws.
        return ((buffer[1] & 0xf0) >> 4) & 0xff;
    }

    /**
     * Reads a 12 bit value from the start of a buffer.
     * @param buffer buffer to read the value from
     * @return low nibble of buffer[1] at bits 11-8, buffer[0] at bits 7-0
     */
    static int readUInt12(byte[] buffer)
    {
        int b1 = readUnsignedByte(buffer, 0);
        byte b2 = (byte)readUnsignedByte(buffer, 1);
        
        int ret;
        
        // Only the low nibble of buffer[1] is used: {0x34, 0xF2} gives 0x234 (564).
        ret = (short)(lowNibble(b2) << 8) & 0x00000FFF;
        ret |= b1;
        
        return ret;
    }

    /**
     * Converts an int to a long considering the int as unsigned.
     * @param unsignedInt int representation of unsigned value
     * @return long representation for unsigned value
     */
    static long toUnsignedLong(int unsignedInt)
    {
        // -1 becomes 4294967295. The mask drops the sign-extended upper 32 bits.
        return ((long)(unsignedInt)) & 0xFFFFFFFFL;
    }

    /**
     * Checks if the specified flags contain a specific flag.
     * @param flags the flags to check against
     * @param check the flag to check for
     * @return true if check is set in flags, false otherwise
     */
    public static final boolean hasFlag(int flags, int check)
    {
        // Every bit of check must be set: flags 0x06 with check 0x03 is false. A check of 0 is
        // always true.
        return (flags & check) == check;
    }

    public static final String readString(byte[] buffer,
                                          int offset,
                                          int length)
    {
        return DataConverter.readCString(buffer, offset, length);
    }

    public static void fill(byte[] buffer,
                            int offset,
                            int length,
                            byte value)
    {
        // A zero or negative length writes nothing. An out-of-range index throws partway, leaving
        // earlier bytes already filled.
        for(int index = offset; index < offset + length; index++)
        {
            buffer[index] = value;
        }
    }
    
    private static final String buildRangeMessage(long valueToCheck, long boundary, char appendedChar)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Data out of bounds, ");
        sb.append(String.valueOf(valueToCheck));
        sb.append(" ");
        sb.append(appendedChar);
        sb.append(" ");
        sb.append(String.valueOf(boundary));
        
        return sb.toString();
    }

    /**
     * Pads a buffer with zeros to a multiple of the cipher key length.
     * @param buffer data to pad
     * @param cipherKey key whose length gives the block size
     * @return padded copy of buffer, null if buffer is null
     */
    public static final byte[] padToBlockSize(final byte buffer[],
                                              byte[] cipherKey)
    {
        if(buffer == null)
        {
            return null;
        }
        
        byte[] ret;
        
        // Only the key length is used. 10 bytes with an 8-byte key give 16 bytes, an exact
        // multiple is not extended, and an empty key throws ArithmeticException.
        int blockCount = buffer.length / cipherKey.length;
        int missing = buffer.length % cipherKey.length;
        
        if(missing != 0)
        {
            blockCount++;
        }
        
        ret = new byte[blockCount * cipherKey.length];
        clear(ret, 0, ret.length);
        
        copyBytes(buffer, 0, ret, 0, buffer.length);
        
        return ret;
    }
    
    /**
     * A 48-bit device time: a 16-bit little-endian millisecond offset followed by the 32-bit RTC
     * time that readRtcTime reads.
     */
    public static final long readTime48(byte[] buffer, int offset)
    {
        return readRtcTime(buffer, offset + 2) + readUInt16(0, buffer, offset);
    }

    /**
     * Total message length from a packet header: the low byte, then the low nibble of byte 1 as
     * bits 8 to 11.
     */
    static int packetTotalLength(byte[] packet)
    {
        return readUnsignedByte(packet, 0) | ((readUnsignedByte(packet, 1) & 0x0F) << 8);
    }

    /**
     * Packet index from a packet header: the high nibble of byte 1.
     */
    static int packetIndex(byte[] packet)
    {
        return (readUnsignedByte(packet, 1) >> 4) & 0x0F;
    }
}
