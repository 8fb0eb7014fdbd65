/*
 * Base for fixed-size chunk readers: parse reads a one-byte tag, then a payload of the length
 * given at construction, and lets the subclass's validate decide valid.
 */
package com.brivono.fs.trframework;

abstract class ChunkReader {
    int payloadLength;
    byte[] payload;
    int tag;
    boolean valid;

    protected abstract boolean validate();

    ChunkReader(int payloadLength) {
        this.payloadLength = payloadLength;
    }

    // Reads a one-byte tag followed by a fixed-size payload; returns the number of bytes consumed
    int parse(byte[] data, int offset) {
        int result = 0;
        this.tag = 0;
        this.valid = false;
        if (data.length - offset >= 1) {
            this.tag = ByteUtils.readUnsignedByte(data, offset);
            result = 0 + 1;
            offset++;
        }
        // With too few bytes left, valid stays false and only the tag is counted; for
        // payloadLength 4 and three bytes after the tag, parse returns 1.
        if (data.length - offset >= this.payloadLength) {
            byte[] buffer = new byte[this.payloadLength];
            this.payload = buffer;
            ByteUtils.copyBytes(data, offset, buffer, 0, this.payloadLength);
            result += this.payloadLength;
            // validate runs only after payload is filled, so it can inspect both tag and payload.
            this.valid = validate();
        }
        return result;
    }
}
