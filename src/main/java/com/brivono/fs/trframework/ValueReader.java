/*
 * Chunk reader whose validate stores ByteUtils.readUInt16 of the payload in value and always
 * reports success.
 */
package com.brivono.fs.trframework;

class ValueReader extends ChunkReader {
    int value;


    /**
     * Uses the default tag CHUNK_TAG, which is 2.
     */
    ValueReader() {
        super(CHUNK_TAG);
    }

    ValueReader(int tag) {
        super(tag);
    }

    @Override
    protected boolean validate() {
        value = ByteUtils.readUInt16(1, payload, 0);
        return true;
    }

    private static final int CHUNK_TAG = 2;
}
