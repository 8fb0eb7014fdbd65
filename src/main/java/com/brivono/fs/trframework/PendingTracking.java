/*
 * Keeps a process-wide map of pending tracking entries, keyed by the decimal form of a broker
 * session's serial number. Each entry carries an expiry derived from the session's tethering
 * timeout. store adds an entry and lookup finds one by device serial, dropping it if expired.
 * complete sets the exit code, adds a tracking record through TRDatabase and removes the entry,
 * while finish removes it without recording. Every map access synchronizes on the map.
 */
package com.brivono.fs.trframework;

import java.util.HashMap;
import java.util.Locale;

class PendingTracking {
    private static final HashMap<String,PendingTracking> entries =
            new HashMap<String,PendingTracking>();

    long trackingId;
    String trackingCode;
    SessionRecord action;
    SessionState session;
    long expiresAt;

    static void store(BrokerSession session) {
        PendingTracking pt = new PendingTracking();

        pt.trackingId = session.session.serialNumber;
        pt.trackingCode = HexFormatter.bytesToHex(session.session.tetheringId);

        // The timeout is in seconds, e.g. 30 gives now plus 30000 ms.
        pt.expiresAt =
                System.currentTimeMillis() + (session.session.config.tetheringTimeout * 1000L);

        pt.session = session.sessionInfo;
        pt.action = session.session;
        synchronized (entries) {
            entries.put(String.format(Locale.US, "%d", pt.trackingId), pt);
        }
    }

    static void finish(AccessDevice device) {
        PendingTracking pt = lookup(device);
        if (pt != null) {
            evict(pt);
        }
    }

    private static void evict(PendingTracking pt) {
        synchronized (entries) {
            entries.remove(String.format(Locale.US, "%d", pt.trackingId));
        }
    }

    static PendingTracking lookup(AccessDevice device) {
        synchronized (entries) {
            // A match needs the device serial to equal the decimal string used as the key in
            // store.
            PendingTracking pt = entries.get(device.getSerialNumber());
            if (pt != null) {
                // Expired entries are removed only here, on lookup; evict removes entries
                // explicitly.
                if (pt.expiresAt < System.currentTimeMillis()) {
                    entries.remove(device.getSerialNumber());
                    pt = null;
                }
            }

            return pt;
        }
    }

    void complete(int result) {
        // Update result code in the action
        action.exitCode = result;

        // Add the tracking record
        TrackingRecord requestTracking =
                TRDatabase.sharedInstance().addTrackingFromBrokerAction(action);
        if (requestTracking != null) {
            action.key = new KeyRecord(requestTracking);
        }

        evict(this);
    }
}
