/*
 * Decodes one advertisement buffer into public fields. Three header bytes sit at offsets 8 to 10,
 * and the third of these, flagBits, controls what follows from offset 11. Its low three bits give
 * a data length, and the 8, 16, 32 and 64 flag tests switch optional sections on or off. A cursor
 * moves through these sections in a fixed order, so each present section shifts every later one.
 */
package com.brivono.fs.trframework;

final class AdvertisementPacket {
    /**
     * Filled only when the 16 flag is set; otherwise it stays all zero.
     */
    public final byte[] tagBytes = new byte[2];
    /**
     * Filled only when the 32 flag is set, from the four bytes just before the counter byte.
     */
    public final byte[] timestampBytes = new byte[4];

    protected void parseFields(byte[] buffer) {
        // Variable length data starts right after the flags byte.
        int dataPos  = 11;

        // Base moment for the 24-bit time offsets; each offset unit is 900000 ms, or 15 minutes.
        final long epoch = DateUtils.toMillis(2000, 1, 1, 0, 0, 0);

        // We start processing these at a fixed position relative to the beginning of the buffer.
        this.version = ByteUtils.readUnsignedByte(buffer, 8);
        this.flags   = ByteUtils.readByte(buffer, 9);
        this.flagBits = ByteUtils.readUnsignedByte(buffer, 10);

        // The low three bits give 0 to 7 data bytes; for example flagBits 0x2A gives 0x2A & 0x07 =
        // 2.
        this.dataLength = this.flagBits & 0x07;
        if (this.dataLength > 0) {
            this.data = new byte[this.dataLength];
            final int count = ByteUtils.copyBytes(buffer, dataPos, data, 0, dataLength);
            dataPos += count;
        }

        this.hasStartTime = ByteUtils.hasFlag(this.flagBits, 8);
        if(this.hasStartTime){
            final int startTimeOffset = ByteUtils.readUInt24At(1, buffer, dataPos);
            dataPos += 3;
            this.startOffset = startTimeOffset;
            // Example: offset 4 gives epoch plus 4 × 900000 = 3600000 ms, one hour after the base
            // moment.
            this.startTimestamp = epoch + (((long)startTimeOffset) * 900000);
        }

        // The end offset has no flag and is always read, at a position that depends on whether a
        // start time came before it.
        final int endTimeOffset = ByteUtils.readUInt24At(1, buffer, dataPos);
        dataPos += 3;
        this.endOffset = endTimeOffset;
        this.endTimestamp = epoch + (((long)endTimeOffset) * 900000);

        this.hasId = ByteUtils.hasFlag(this.flagBits, 16);
        if(this.hasId) {
            final int copyResult = ByteUtils.copyBytes(buffer, dataPos, this.tagBytes, 0, this.tagBytes.length);
            dataPos += copyResult;
        }

        this.hasCounter = ByteUtils.hasFlag(this.flagBits, 32);
        if(this.hasCounter) {
            final int copyResult = ByteUtils.copyBytes(buffer, dataPos, this.timestampBytes, 0, this.timestampBytes.length);
            dataPos += copyResult;

            final int counterByte = ByteUtils.readUnsignedByte(buffer, dataPos);
            dataPos += 1;
            // The counter byte always follows the four copied bytes of this section.
            this.counter = counterByte;
        }

        // Flag 0x40 marks a type byte. dataPos is moved past it, so the name and payload reads
        // below both begin after the type byte.
        this.hasDataType = ByteUtils.hasFlag(this.flagBits, 64);
        if(this.hasDataType) {
            final char dType = (char)ByteUtils.readUnsignedByte(buffer, dataPos);
            dataPos += 1;
            this.dataType = dType;
            switch(dType){
                case 'A':
                    // Reads up to 18 characters for the name; dataPos is not advanced because
                    // nothing is parsed after it.
                    this.name = ByteUtils.readString(buffer, dataPos, 18);
                    break;

                case 'D':
                    // The payload runs from dataPos to four bytes short of the buffer end; for
                    // example length 30 and dataPos 20 gives 6 bytes. A negative size leaves
                    // payload unchanged.
                    final int size = buffer.length - dataPos - 4;
                    if (size >= 0) {
                        final byte[] payload = new byte[size];
                        ByteUtils.copyBytes(buffer, dataPos, payload, 0, size);
                        this.payload = payload;
                    }
                    break;
            }
        }
    }

    public byte[] data;
    public long startTimestamp;
    public long endTimestamp;
    public int flags;
    public int flagBits;
    public int version;
    public String name;
    public char dataType;
    public byte[] payload;
    public int counter;
    public int dataLength;

    /**
     * Raw 24-bit offsets kept next to the derived timestamps; startOffset is set only when
     * hasStartTime is true.
     */
    public int startOffset;
    public int endOffset;

    public boolean hasStartTime;
    public boolean hasId;
    public boolean hasCounter;
    public boolean hasDataType;
}
