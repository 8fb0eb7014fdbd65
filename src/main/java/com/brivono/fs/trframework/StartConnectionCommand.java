package com.brivono.fs.trframework;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Sets up a session in three chained steps: prepareSession, then buildTetherFrame, then
 * buildStartConnectionFrame. Any non-zero code short-circuits to the callback with a null command.
 */
class StartConnectionCommand extends BrokerSession {

    protected StartConnectionCommand(AdvertisementFrame beacon) {
        super(beacon);
    }

    /**
     * The last value read from mtuCharacteristic. prepareSession uses it as the session token and
     * startSessionStep uses it as the payload.
     */
    private byte[] characteristicValue = null;

    private void onSetupKeyResult(BrokerSession.CommandCallback callback, int errc) {
        if (errc != 0) {
            callback.onPrepared(errc, null);
        } else {
            buildTetherFrame((errc2, command) -> {
                onKeyReady(callback, errc2, command);
            });
        }
    }

    private void onKeyReady(BrokerSession.CommandCallback callback, int errc, BrokerCommand2 command) {
        if (errc != 0) {
            callback.onPrepared(errc, null);
        } else {
            buildStartConnectionFrame(callback, command.getData());
        }
    }

    /**
     * The sequence reset and both derived buffers are set before encryptPacket, which receives the
     * whole sessionInfo. recvKey, macKey and salt are appended as they are, ahead of the encrypted
     * frame.
     */
    private void buildStartConnectionFrame(BrokerSession.CommandCallback callback, byte[] frame) {
        BrokerCommand2 command = new BrokerCommand2(Command.StartConnection);
        command.appendInt(sessionInfo.encryptionMode.code);
        command.appendBytes(sessionInfo.recvKey);
        command.appendBytes(sessionInfo.macKey);
        command.appendBytes(sessionInfo.salt);

        // reset the sequence count
        sessionInfo.sequence = 0;
        sessionInfo.keyBuffer = computeSecretOne();
        sessionInfo.secretBuffer = computeSecretTwo();

        frame = CipherHelper.encryptPacket(sessionInfo, frame);
        command.appendBytes(frame);
        callback.onPrepared(0, command);
    }

    /**
     * Frame layout: one sub-command byte (56 with tethering, 55 without), the type 0 cookie, the
     * type 1 cookie, the digest, 4 bytes of packed device name, the credential, and a 2-byte
     * tethering id only when tethering. Example: cookies of 32 and 32 bytes, a 16-byte digest and
     * a 20-byte credential give 1+32+32+16+4+20+2 = 107 bytes.
     */
    private void buildTetherFrame(BrokerSession.CommandCallback callback) {

        byte[] eccCookie = CookieCache.getInstance().getFirstRawLegacyCookieType0();
        if (eccCookie == null) {
            callback.onPrepared(39435, null);
            return;
        }

        byte[] fwCookie = CookieCache.getInstance().getFirstRawLegacyCookieType1();
        if (fwCookie == null) {
            callback.onPrepared(39435, null);
            return;
        }

        byte[] credential = (byte[]) sessionInfo.records.get(0);
        if (credential == null) {
            callback.onPrepared(39443, null);
            return;
        }
        // Derived before the length is computed, because the length depends on digest.length.
        sessionInfo.digest = CipherHelper.deriveSessionKey(sessionInfo.sendKey, sessionInfo.token, sessionInfo.label);

        boolean mustTether = getDeviceLink() != null && getDeviceLink().isTetheringEnabled();

        // Overwrites the config's tetheringTimeout only when a device link exists; otherwise the
        // earlier value is kept and written.
        AccessDevice device = getDeviceLink();
        if (device != null) {
            session.config.tetheringTimeout = device.getTetheringTimeout();
        }

        // The fixed 4 reserves room for the packed device name, so the frame fills exactly only if
        // packHexDigits yields 4 bytes.
        int length = 1
                + eccCookie.length
                + fwCookie.length
                + sessionInfo.digest.length
                + 4
                + credential.length
                // tethering id
                + (mustTether ? 2 : 0);

        byte[] frame = new byte[length];
        int p = 0;

        p += ByteUtils.writeUInt8(frame, p, mustTether ? 56 : 55);
        p += ByteUtils.copyBytes(eccCookie, 0, frame, p, eccCookie.length);
        p += ByteUtils.copyBytes(fwCookie, 0, frame, p, fwCookie.length);
        p += ByteUtils.copyBytes(sessionInfo.digest, 0, frame, p, sessionInfo.digest.length);
        byte[] ppDeviceName = NibblePacker.packHexDigits(sessionInfo.deviceName);
        p += ByteUtils.copyBytes(ppDeviceName, 0, frame, p, ppDeviceName.length);
        p += ByteUtils.copyBytes(credential, 0, frame, p, credential.length);

        if (mustTether) {
            // The last field, so p is not advanced.
            ByteUtils.writeUInt16(0, frame, p, session.config.tetheringTimeout);
        }

        callback.onPrepared(0, new BrokerCommand2(frame));
    }

    private static void logf(String method, String format, Object... args) {
        // no-op
    }

    private int parseStartConnectionSubCommand(byte[] frame) {
        int errc = 0;

        // Cleared first so an id from an earlier session cannot survive a failed parse.
        session.tetheringId = null;

        // An empty frame, or tethering switched off, leaves errc at 0.
        if (frame.length >= 1) {
            int subCommand = ByteUtils.readUnsignedByte(frame, 0);
            logf("parseStartConnectionSubCommand", "SubCommand Response: %X", subCommand);

            if (getDeviceLink() != null && getDeviceLink().isTetheringEnabled()) {
                // An id is taken only from sub-command 56 with at least 10 bytes; the length check
                // keeps the copy from offset 2 in bounds.
                if (subCommand == 56 && frame.length >= 10) {
                    session.tetheringId = ByteArrayUtils.copyRange(frame, 2, 8);
                    errc = 39676;
                }

                if (session.tetheringId == null) {
                    String subCmdString = Integer.toHexString(subCommand);
                    String frameString = DataConverter.bytesToHex(frame);
                    String failure = "Failed to obtain tethering ID! SubCommand: " + subCmdString + ", frame: " + frameString;
                    TRFramework.logFramework(StartConnectionCommand.class, "parseStartConnectionSubCommand", failure);
                    errc = 39477;
                }
            }
        }

        return adjustErrorCode(errc);
    }

    /**
     * Stores the value whatever the result. After a failed read it can be null, which
     * prepareSession later reports as 39425.
     */
    private void onCharacteristicRead(VoidCallback callback, Peripheral peripheral, BluetoothGattCharacteristic characteristic, OperationResult result) {
        characteristicValue = characteristic.getValue();
        callback.run();
    }

    /**
     * No extra authentication step here; it always succeeds.
     */
    @Override
    protected void authenticateConnection(IntCallback callback) {
        callback.onResult(0);
    }

    @Override
    protected BrokerCommand2 obtainKeyExecuteCommand() {
        BrokerCommand2 command = new BrokerCommand2(Command.ObtainKeyExecute);
        command.appendByte(sessionInfo.flags);
        return command;
    }

    @Override
    protected void prepareStartConnectionCommand(CommandCallback callback) {
        prepareSession((errc) -> {
            this.onSetupKeyResult(callback, errc);
        });
    }

    @Override
    protected int parseStartConnectionExtra(byte[] frame) {
        int errc = parseStartConnectionSubCommand(frame);

        return errc;
    }

    /**
     * The cleared value stops a token from an earlier read being reused. Without mtuCharacteristic
     * it stays null.
     */
    @Override
    protected void afterNotificationSetup(Peripheral peripheral, VoidCallback callback) {
        characteristicValue = null;

        if (mtuCharacteristic == null) {
            callback.run();
        } else {
            peripheral.readCharacteristic(mtuCharacteristic, session.config.bleTimeout, (target, characteristic, result) -> {
                onCharacteristicRead(callback, target, characteristic, result);
            });
        }
    }

    @Override
    protected byte[] encryptFrame(byte[] frame) {
        // the start connection command is sent unencrypted
        if (sessionInfo.channel.commandId == Command.StartConnection.code) {
            return frame;
        }
        return CipherHelper.encryptPacket(sessionInfo, frame);
    }

    /**
     * Uses sessionInfo.iv as the frame to encrypt, skipping the tether frame built on the other
     * path.
     */
    private void handleStartResult(BrokerSession.CommandCallback callback, int errc) {
        if (errc != 0) {
            callback.onPrepared(errc, null);
        } else {
            buildStartConnectionFrame(callback, sessionInfo.iv);
        }
    }

    /**
     * Goes through the base class only when battery status is already known; otherwise it prepares
     * a new session here.
     */
    @Override
    protected void prepareProgramDeviceRtcCookie(BrokerSession.CommandCallback callback) {
        if (session != null && session.rawBatteryStatus != null) {
            super.prepareProgramDeviceRtcCookie(callback);
        } else {
            prepareSession((errc) -> {
                handleStartResult(callback, errc);
            });
        }
    }

    @Override
    protected void sendIdentityForRelease(IntCallback callback) {
        // May be null if no characteristic value was read.
        sessionInfo.payload = characteristicValue;
        callback.onResult(0);
    }

    @Override
    protected void decryptFrame(byte[] frame, FrameCallback callback) {
        CipherHelper.CryptoResult result = CipherHelper.decryptPacket(sessionInfo, frame);
        // Status and data are forwarded unchanged.
        notifyFrameDelegate(callback, result.status, result.data);
    }

    // ------------------------//
    // Helper Methods
    // ------------------------//
    private byte[] computeSecretOne() {
        return ByteUtils.xorBytes(sessionInfo.token, sessionInfo.salt);
    }

    private byte[] computeSecretTwo() {
        byte[] temp = ByteUtils.xorBytes(sessionInfo.sendKey, sessionInfo.token);
        return ByteUtils.xorBytes(temp, sessionInfo.salt);
    }

    /**
     * Each call draws a fresh 16-byte salt. Checks run in order and report a distinct code for the
     * first missing item, so fields assigned before a failure stay set. macKey depends on the
     * beacon's sequence value.
     */
    private void prepareSession(IntCallback callback) {
        sessionInfo.encryptionMode = EncryptionMode.ReducedInstructionSet;
        sessionInfo.verified = true;
        // Must run after the characteristic read in onCharNotifyDone, or the token is null.
        sessionInfo.token = characteristicValue;
        sessionInfo.salt = CipherHelper.randomBytes(16);
        long utc = peripheral.getSequence();

        if (sessionInfo.token == null) {
            callback.onResult(39425);
            return;
        }

        sessionInfo.sendKey = CookieCache.getInstance().getKPinToken();
        if (sessionInfo.sendKey == null) {
            callback.onResult(39431);
            return;
        }

        sessionInfo.recvKey = CookieCache.getInstance().getKPinEncrypted();
        if (sessionInfo.recvKey == null) {
            callback.onResult(39432);
            return;
        }

        sessionInfo.macKey = CookieCache.getInstance()
                .getLegacyPdaEncryptionKey(utc);

        if (sessionInfo.macKey == null) {
            callback.onResult(39433);
            return;
        }

        callback.onResult(0);
    }
}
