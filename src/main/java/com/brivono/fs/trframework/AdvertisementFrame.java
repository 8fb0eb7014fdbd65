/*
 * Decodes a scanned advertisement into a timestamp, a sequence, flag bits, a status and option
 * bits. parseBody, given the body bytes, first resets every field to -1 or null. Only when the
 * service UUID A7FE is present does it read a 16-bit header type and a record list, whose valid
 * ParsedHeader entries supply the timestamp, flags and status. onPrepare then splits the string
 * returned by validate() on dots, which fills the sequence, a fallback timestamp and, through the
 * Base64 third segment, major, minor and options. The boolean accessors test bits of flags or
 * options, and the mode queries combine the 0x40 flag with the two-bit field at bits 4-5.
 */
package com.brivono.fs.trframework;

import android.bluetooth.BluetoothDevice;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Locale;

class AdvertisementFrame extends Peripheral {

    /**
     * Third dot-separated segment of rawData, stored before decodePayload reads it; null after
     * parseBody.
     */
    String payload;

    /**
     * List from AdvertisementDataParser.parsePackets; null until parseBody sees the A7FE marker
     * and a body of at least two bytes.
     */
    private ArrayList records;
    /**
     * -1 means unset; set by a valid ParsedHeader record, or by the first text segment while it is
     * still zero or negative.
     */
    private long timestamp;
    private long sequence;
    private int status;
    private String rawData;
    /**
     * Bits as read here: 1 isDoorUnlocked, 2 isDoorOpen, 4 isDeadbolt, bits 4-5 the ProtocolMode
     * value, 0x40 isExtended, 0x80 isRtcResetRequired; -1 until a valid header arrives.
     */
    private int flags;
    /**
     * Bits tested by the properties: 1 one-way RMS, 2 its encryption, 4 iBeacon, 8 two-way RMS, 16
     * OPL; 0 when no payload decodes.
     */
    int options;
    int major;
    int minor;
    /**
     * High nibble of the first decoded payload byte; parseHeader runs only when this is 0.
     */
    int decodeResult;
    /**
     * First 16-bit value of the body; the records are read from the bytes after it.
     */
    private int headerType;

    void setSequence(long value) {
        this.sequence = value;
    }

    final int getStatus() {
        return this.status;
    }

    final long getTimestamp() {
        return this.timestamp;
    }

    final long getSequence() {
        return this.sequence;
    }

    /**
     * Returns the buffer of the first ByteBlockReader record, or null when records is null or
     * holds none; unlike applyRecords, this does not check the valid flag.
     */
    byte[] getPayloadBytes() {

        if (this.records != null) {

            for (Object entry : this.records) {

                if (entry instanceof ByteBlockReader) {

                    return ((ByteBlockReader) entry).buffer;
                }
            }
        }

        return null;
    }

    /**
     * Same scan as getPayloadBytes, but returns the value of the first ValueReader record.
     */
    Integer getCounter() {

        if (this.records != null) {

            for (Object entry : this.records) {

                if (entry instanceof ValueReader) {

                    return ((ValueReader) entry).value;
                }
            }

        }

        return null;
    }

    boolean isDoorOpen() {
        return hasFlag(2);
    }

    boolean isDoorUnlocked() {
        return hasFlag(1);
    }

    /**
     * True only once both fields have moved off the -1 set by parseBody; a timestamp of 0 from an
     * unparsable first segment still counts.
     */
    boolean isTimeSequenceValid() {
        return timestamp != -1L && sequence != -1L;
    }

    AdvertisementFrame() {

        // ---------------------------------------------------------------------------------------------
        // Empty constructor.
        // ---------------------------------------------------------------------------------------------
    }

    /**
     * Passes the device, signal strength and raw scan record to Peripheral; the fields here keep
     * their defaults until parseBody and onPrepare run.
     */
    AdvertisementFrame(BluetoothDevice device, int rssi, byte[] scanRecord) {

        super(device, rssi, scanRecord);
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Methods
    // ---------------------------------------------------------------------------------------------------------------
    private void decodePayload() {

        // Cleared first, so a short, undecodable or nonzero-header payload leaves all four at 0
        // and not at values from an earlier frame; any exception, such as bad Base64, is swallowed
        // and leaves them at 0.
        this.major = 0;
        this.minor = 0;
        this.options = 0;
        this.decodeResult = 0;

        try {

            byte[] bytes = Base64.decode(this.payload, Base64.DEFAULT);

            // Five bytes are needed because parseHeader reads nibbles up to byte index 4.
            if (bytes != null && bytes.length >= 5) {

                this.decodeResult = ByteUtils.readHighNibble(bytes, 0);

                if (this.decodeResult == 0) {

                    parseHeader(bytes);
                }
            }

        } catch (Exception ignored) {
        }
    }

    // The value is dot separated: decimal timestamp, hex sequence and an optional Base64 payload.
    private void parseSegments() {

        try {

            this.rawData = validate();

            if (this.rawData != null && this.rawData.length() > 0) {

                String[] arr = rawData.split("\\.");

                if (arr.length >= 2) {

                    // Keeps a positive timestamp already taken from a ParsedHeader; only 0 or -1
                    // is replaced, and a non-numeric segment yields 0.
                    if (this.timestamp <= 0) {

                        this.timestamp = StringParser.parseIntRadixOrDefault(arr[0], 10, 0);
                    }

                    byte[] bytes = StringCodec.hexToBytes(arr[1]);

                    // With fewer than four decoded bytes the sequence is left unchanged, for
                    // example still -1 after parseBody.
                    if (bytes != null && bytes.length >= 4) {

                        this.sequence = ByteUtils.readUInt32(1, bytes, 0);
                    }

                    if (arr.length >= 3) {

                        this.payload = arr[2];

                        decodePayload();
                    }
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Copies timestamp, flags and status from each valid ParsedHeader in list order, so a later
     * valid header overwrites an earlier one; every entry is cast to ChunkReader to read its valid
     * flag.
     */
    private void applyRecords() {

        if (this.records != null) {

            for (Object entry : this.records) {

                if (!((ChunkReader) entry).valid) {

                    continue;
                }

                if (entry instanceof ParsedHeader) {

                    ParsedHeader header = (ParsedHeader) entry;

                    this.timestamp = header.timestamp;
                    this.flags = header.flags;
                    this.status = header.count;
                }
            }
        }
    }

    // The fields are shifted by one nibble, so each value is rebuilt from two adjacent nibbles.
    private void parseHeader(byte[] bytes) {

        // Major is rebuilt from low(0), high(1), low(1) and high(2) into two bytes and then read
        // as one 16-bit value; minor takes low(2) and high(3), and options takes low(3) and
        // high(4).
        byte bite1 = ByteUtils.readLowNibble(bytes, 0);
        byte bite2 = ByteUtils.readHighNibble(bytes, 1);
        byte bite3 = ByteUtils.readLowNibble(bytes, 1);
        byte bite4 = ByteUtils.readHighNibble(bytes, 2);

        int byte0 = ByteUtils.packNibbles(bite1, bite2);
        int byte1 = ByteUtils.packNibbles(bite3, bite4);

        byte[] arr = new byte[2];

        ByteUtils.writeUInt8(arr, 0, byte0);
        ByteUtils.writeUInt8(arr, 1, byte1);

        this.major = ByteUtils.readUInt16(1, arr, 0);
        this.minor = ByteUtils.packNibbles(ByteUtils.readLowNibble(bytes, 2), ByteUtils.readHighNibble(bytes, 3));

        byte bite5 = ByteUtils.readLowNibble(bytes, 3);
        byte bite6 = ByteUtils.readHighNibble(bytes, 4);

        this.options = ByteUtils.packNibbles(bite5, bite6);
    }

    private boolean hasFlag(int flag) {

        return StringParser.hasFlag(this.flags, flag);
    }

    private ProtocolMode getMode() {

        // Keeps bits 4-5. Flags 0x25 gives 0x20 >> 4 = 2, ModeSixSevenAndEight; the -1 left by
        // parseBody gives 0x30 >> 4 = 3, ModeEightOnly.
        int value = (this.flags & 0x30) >> 4;

        ProtocolMode mode = ProtocolMode.fromValue(value & 3);

        if (mode == null) {

            mode = ProtocolMode.ModeSixOnly;
        }

        return mode;
    }

    private boolean hasMarker() {

        // parseBody decodes records only when the advertisement lists this service UUID.
        return hasServiceUuid("A7FE");
    }

    private boolean isExtended() {

        return hasFlag(0x40);
    }

    @Override
    protected void onPrepare() {

        super.onPrepare();

        // Runs after Peripheral's own preparation; the segment parse may replace only a
        // non-positive timestamp.
        parseSegments();
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Properties
    // ---------------------------------------------------------------------------------------------------------------

    boolean isIBeaconEnabled() {

        return StringParser.hasFlag(this.options, 4);
    }

    boolean isOneWayRmsEnabled() {

        return StringParser.hasFlag(this.options, 1);
    }

    boolean isOneWayRmsEncryptionEnabled() {

        return StringParser.hasFlag(this.options, 2);
    }

    boolean isOplEnabled() {

        return StringParser.hasFlag(this.options, 16);
    }

    boolean isDeadbolt() {

        return hasFlag(4);
    }

    boolean isRtcResetRequired() {

        return hasFlag(0x80);
    }

    boolean isTwoWayRmsEnabled() {

        return StringParser.hasFlag(this.options, 8);
    }

    boolean hasMarkerA7FE() {

        return hasMarker();
    }

    boolean isSixOnlyMode() {

        // Extended frames (0x40 set) count as six-only whatever the mode bits say.
        if (isExtended()) {

            return true;
        }

        ProtocolMode mode = getMode();

        return mode == ProtocolMode.ModeSixOnly;
    }

    boolean isSixCompatible() {

        if (isExtended()) {

            return true;
        }

        ProtocolMode mode = getMode();

        // Modes 0 to 2 qualify; only ModeEightOnly is excluded.
        switch (mode) {

            case ModeSixOnly:
            case ModeSixAndSeven:
            case ModeSixSevenAndEight:

                return true;

            default:

                return false;
        }
    }

    boolean isSixAndSevenMode() {

        if (isExtended()) {

            // Extended frames count as neither six-and-seven nor eight mode.
            return false;
        }

        ProtocolMode mode = getMode();

        // Modes 1 and 2 qualify.
        switch (mode) {

            case ModeSixAndSeven:
            case ModeSixSevenAndEight:

                return true;

            default:

                return false;
        }
    }

    boolean isEightMode() {

        if (isExtended()) {

            return false;
        }

        ProtocolMode mode = getMode();

        // Modes 2 and 3 qualify, so ModeSixSevenAndEight also answers true to isSixCompatible and
        // isSixAndSevenMode.
        switch (mode) {

            case ModeSixSevenAndEight:
            case ModeEightOnly:

                return true;

            default:

                return false;
        }
    }

    boolean supportsEightMode() {

        return isEightMode();
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Overridden Methods
    // ---------------------------------------------------------------------------------------------------------------
    @Override
    protected void parseBody(byte[] bytes) {

        // Every header-derived field goes back to -1 or null first, so a frame without the marker,
        // or with fewer than two bytes, reports nothing from an earlier parse.
        this.timestamp = -1;
        this.sequence = -1;
        this.flags = -1;
        this.status = -1;
        this.headerType = -1;
        this.records = null;
        this.rawData = null;
        this.payload = null;

        if (hasMarker()) {

            if (bytes.length >= 2) {

                this.headerType = ByteUtils.readUInt16(0, bytes, 0);
                this.records = AdvertisementDataParser.parsePackets(bytes, 2);

                applyRecords();
            }
        }
    }

    @Override
    public String toString() {

        try {

            // The sequence prints in hex, so the unset -1 appears as ffffffffffffffff, and
            // Locale.US keeps the digits ASCII; if any getter or the formatting throws, the
            // Peripheral representation is returned.
            return String.format(Locale.US, "%s, %s, %d, %s, %d, %x", getAddress(), validate(), getRssi(), HexFormatter.bytesToHex(getScanRecord()), this.timestamp, this.sequence);

        } catch (Exception ignored) {
        }

        return super.toString();
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Inner Classes
    // ---------------------------------------------------------------------------------------------------------------
    enum ProtocolMode {

        ModeSixOnly(0),
        ModeSixAndSeven(1),
        ModeSixSevenAndEight(2),
        ModeEightOnly(3),
        ;

        private int value;

        int getValue() {

            return this.value;
        }

        /**
         * Linear scan over the four constants; returns null for any value outside 0 to 3.
         */
        static ProtocolMode fromValue(int value) {

            ProtocolMode[] values = ProtocolMode.values();

            for (ProtocolMode item : values) {

                if (item.getValue() == value) {

                    return item;
                }
            }

            return null;
        }

        ProtocolMode(int value) {

            this.value = value;
        }
    }
}
