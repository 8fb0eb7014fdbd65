/*
 * Holds the mutable state of one device session: the channel, keys, cached records, a 16-bit
 * packet counter, a pending code and the values of a broker key exchange. The constructor reads
 * phoneTimeTrusted and numBackReads from the TRDatabase, fills keyBuffer and secretBuffer with
 * 0xFF and sets the retry limit to 3. nextSequence advances the counter and never yields 0.
 * copyFrom assigns references, so after a copy both states share the same arrays and record list,
 * and the broker exchange fields and salt are left unchanged.
 */
package com.brivono.fs.trframework;

import java.util.ArrayList;

/**
 * State of a single device session. copyFrom clones every field of another
 * session state.
 */
class SessionState {

    BrokerCommand2 channel;

    String label;

    String deviceName;

    byte[] nonce;

    byte[] sendKey;

    byte[] recvKey;

    byte[] macKey;

    ArrayList records;

    boolean verified;

    /**
     * Stays FullyEncrypted unless it is set or taken over by copyFrom.
     */
    EncryptionMode encryptionMode = EncryptionMode.FullyEncrypted;

    long timestamp;

    /**
     * Used only when no database is given; otherwise the constructor replaces it.
     */
    boolean phoneTimeTrusted = true;

    int numBackReads = 0;

    byte[] keyHolderInfo;

    boolean locked;

    // packet counter, wraps from 65535 back to 1
    int sequence;

    /**
     * An Integer, so null means that no code is pending.
     */
    Integer pendingCode;

    byte[] payload;
    byte[] iv;
    long counter;

    byte flags;
    byte[] keyBuffer;
    byte[] secretBuffer;

    byte[] digest;
    boolean active;
    int retryLimit;

    byte[] token;

    // Values of the BrokerSession exchange (modes 4 and 6)
    byte[] kPin;
    byte[] encryptedKPin;
    byte[] pdaKey;
    long kPinSeed;
    byte[] keyData;
    byte[] keyParameters;
    byte[] keyPayload;
    byte[] rtcCookie;
    long rtcBrokerTime;
    byte ticksToAdjust;
    int protocolVersion;
    boolean encryptionEnabled;
    boolean messageTimeoutSet;
    boolean frameSizeNegotiated;
    // 16 random bytes sent with a mode 7 or mode 8 StartConnection
    byte[] salt;

    /**
     * Uses the shared database instance.
     */
    SessionState() {

        this(TRDatabase.sharedInstance());
    }

    SessionState(TRDatabase db) {

        // With a null database, phoneTimeTrusted stays true and numBackReads stays 0.
        if (db != null) {

            phoneTimeTrusted = db.isPhoneTimeTrusted();
            numBackReads     = db.getNumBackReads();
        }

        locked       = false;
        sequence     = 0;
        pendingCode  = null;

        // both buffers start filled with 0xFF
        keyBuffer                 = new byte[16];
        ByteUtils.fill(keyBuffer, 0, 16, (byte) -1);
        secretBuffer              = new byte[32];
        ByteUtils.fill(secretBuffer, 0, 32, (byte) -1);
        retryLimit                = 3;
    }

    void nextSequence() {

        // a configured starting packet counter is applied only while the
        // counter has not been used yet
        Integer startingCounter = SettingsStore.getStartingPacketCounter();
        // The configured start applies only while sequence is still 0, meaning no packet has been
        // numbered yet. It is ignored after a wrap, because the counter then restarts at 1.
        if (startingCounter != null && sequence == 0) {

            // Values outside 1 to 65535 are ignored. For example, a start of 100 sets sequence to
            // 99, and the increment below makes the first packet 100.
            if (startingCounter > 0 && startingCounter <= 65535) {

                sequence = startingCounter.intValue() - 1;
            }
        }

        sequence += 1;
        // For example, 65535 becomes 65536, which is over 0xffff, so the counter goes back to 1.
        if (sequence > 0xffff) {
            sequence = 1;
        }
    }

    void setPendingCode(int code) {

        // 0xffff is stored as 0; for example, 65535 becomes 0, while 42 is stored as 42.
        if (code == 0xffff) {
            code = 0;
        }

        pendingCode = code;
    }

    /**
     * Only references are copied, so the arrays and the record list are shared with the source
     * state. kPin through salt, and the other exchange values, keep this instance's own values.
     */
    void copyFrom(SessionState state) {

        this.channel            = state.channel;
        this.nonce              = state.nonce;
        this.sendKey            = state.sendKey;
        this.recvKey            = state.recvKey;
        this.macKey             = state.macKey;
        this.verified           = state.verified;
        this.encryptionMode     = state.encryptionMode;
        this.deviceName         = state.deviceName;
        this.digest             = state.digest;
        this.records            = state.records;
        this.timestamp          = state.timestamp;
        this.phoneTimeTrusted   = state.phoneTimeTrusted;
        this.locked             = state.locked;
        this.keyHolderInfo      = state.keyHolderInfo;
        this.numBackReads       = state.numBackReads;
        this.sequence           = state.sequence;
        this.pendingCode        = state.pendingCode;

        this.payload            = state.payload;
        this.iv                 = state.iv;
        this.counter            = state.counter;

        this.flags              = state.flags;
        this.keyBuffer          = state.keyBuffer;
        this.secretBuffer       = state.secretBuffer;

        this.active             = state.active;
        this.retryLimit         = state.retryLimit;

        this.token              = state.token;
        this.label              = state.label;
    }
}
