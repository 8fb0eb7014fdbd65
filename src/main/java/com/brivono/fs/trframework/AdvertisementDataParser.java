/*
 * Walks an advertisement byte array as a run of typed chunks and picks a single count out of them.
 * parsePackets reads a type byte at the current head, maps it through VendorDataFormat to one of
 * three ChunkReader kinds, and lets that reader parse and report how far to advance.
 * parseVendorDataValue starts this walk at offset 2 and reduces the chunk list to one integer.
 */
package com.brivono.fs.trframework;

import java.util.ArrayList;

/**
 * Utility to parse Vendor Data from an advertisement payload.
 */
abstract class AdvertisementDataParser {

    /**
     * Returns the count of the last valid ParsedHeader found, so a later header overrides an
     * earlier one; 0 if there is none or if parsing throws.
     */
    static int parseVendorDataValue(byte[] advertisementData){
        int result = 0;
        try {
            final ArrayList payloadList = AdvertisementDataParser.parsePackets(advertisementData, 2);
            for (Object payload : payloadList) {
                if (payload instanceof ParsedHeader) {
                    result = ((ParsedHeader) payload).count;
                }
            }
        }
        catch(Exception e){
        }
        return result;
    }

    /**
     * Collects the valid chunks from index onward and returns an empty list when index is already
     * at or past the end of data.
     */
    static ArrayList parsePackets(byte[] data, int index) {
        final ArrayList result = new ArrayList();
        int head = index;
        while (data.length - head > 0) {
            final int packetType = ByteUtils.readUnsignedByte(data, head);
            // If the packet cannot be initialized, stop looping,
            // since head will not update, and we won't advance,
            // and we don't want to keep trying to read the same packet.
            ChunkReader packet = null;
            final VendorDataFormat packetFormat = VendorDataFormat.fromCode(packetType);

            // A type byte with no matching format ends the walk, so any bytes after an unknown
            // chunk are not examined.
            if (packetFormat == null) {
                packet = null;
            } else {
                switch (packetFormat) {
                    case TRBrokerAdvertisementVendorDataFormatEventCounter:
                        packet = new ValueReader();
                        break;

                    case TRBrokerAdvertisementVendorDataFormatEventData:
                        packet = new ByteBlockReader();
                        break;

                    case TRBrokerAdvertisementVendorDataFormatSupra:
                        packet = new ParsedHeader();
                        break;
                }
            }

            if (packet != null) {
                // Each reader returns how many bytes it consumed, and that value is how the head
                // moves on to the next type byte.
                head += packet.parse(data, head);
                // Invalid chunks are dropped but still skipped over, so one bad chunk does not
                // stop the parse.
                if (packet.valid) {
                    result.add(packet);
                }
            } else {
                break;
            }
        }
        return result;
    }
}
