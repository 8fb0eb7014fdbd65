/*
 * validate fills timestamp from the 32-bit value at payload offset 0, count via readBcd2 at offset
 * 4 and flags from the unsigned byte at offset 5, and always returns true.
 */
package com.brivono.fs.trframework;

class ParsedHeader extends ChunkReader {
    long timestamp;
    int flags;
    int count;

    ParsedHeader() {
        super(6);
    }

    @Override
    protected boolean validate() {
        this.timestamp = ByteUtils.readUInt32(1, this.payload, 0);
        this.count = ByteUtils.readBcd2(this.payload, 4);
        this.flags = ByteUtils.readUnsignedByte(this.payload, 5);
        return true;
    }
}
