package com.brivono.fs.trframework;

class ByteBlockReader extends ValueReader {

    final byte[] buffer = new byte[10];

    /**
     * Consumes 12 bytes: a 16-bit value at offset 0, then 10 bytes from offset 2 (2 + 10 = 12).
     */
    ByteBlockReader() {
        super(12);
    }

    /**
     * Always reports the block as valid; no content is checked.
     */
    @Override
    protected boolean validate() {
        value = ByteUtils.readUInt16(1, payload, 0);
        ByteUtils.copyBytes(payload, 2, buffer, 0, buffer.length);
        return true;
    }
}
