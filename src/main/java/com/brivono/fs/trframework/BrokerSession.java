/*
 * Runs one Bluetooth LE session with a broker peripheral. Static entry points get a per-peripheral
 * instance from MessageHandlerRegistry, lock it, install one-shot started, authenticated and ended
 * callbacks, and then start or resume it according to sessionState. Starting connects, finds the
 * service and its characteristics, enables notifications, registers the instance and fires the
 * started callback; authentication then chains commands such as StartConnection, SendIdentity,
 * SendConfiguration and ObtainKey. Each command is optionally encrypted, split into indexed
 * packets sized from the negotiated MTU, and its reply is rebuilt from notifications using bit
 * masks, NACKs and resends. Ending closes, disconnects, then restarts with a delay or finalizes
 * and unlocks.
 */
package com.brivono.fs.trframework;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Mutable per-peripheral session object; the entry points obtain it from MessageHandlerRegistry by
 * peripheral. The protected methods are hooks that subclasses may override. The class itself
 * checks for subclasses named BrokerSessionV4 and StartConnectionCommand.
 */
class BrokerSession {

    /**
     * Static, so the count is shared by all instances and survives from one session to the next.
     * checkErrorCodeCounts increments it for each session that ends with 39427 after a
     * SendIdentity command. It resets it to 0 when a session ends with exit code 0; other non-zero
     * codes leave it unchanged.
     */
    private static long wrongResponseCount;

    /**
     * findService looks up this service. findCharacteristics then resolves the characteristic
     * UUIDs below inside it; the MTU and RTC characteristics may be absent without failing the
     * session.
     */
    private final static UUID serviceUuid = UUID.fromString("1BC5D5A5-0200-9CA5-E311-770E2068DC76");
    private final static UUID commandCharUuid = UUID.fromString("1BC5D5A5-0200-FF97-E211-CE0880D5505D");
    private final static UUID ackCharUuid = UUID.fromString("1BC5D5A5-0200-B99F-E211-CE0840B5DB73");
    private final static UUID txBufferCharUuid = UUID.fromString("1BC5D5A5-0200-B38B-E211-CE0800F47D87");
    private final static UUID rxCharUuid = UUID.fromString("1BC5D5A5-0200-9CA7-E211-CE086083B399");
    private final static UUID messageTimeoutCharUuid = UUID.fromString("1BC5D5A5-0200-A786-E411-0FC9E0F8F25B");
    private final static UUID mtuCharUuid = UUID.fromString("7126001F-3692-AE93-E711-A92B1836FA58");
    private final static UUID rtcCharUuid = UUID.fromString("47AFB3AC-9FCC-F1A8-4049-322739CAF065");

    /**
     * Pause that retryObtainKeyExecute requests from Sleeper.delay before it sends
     * ObtainKeyExecute again.
     */
    private static final int OBTAIN_KEY_WAIT_TIME_BETWEEN_RETRIES_MS = 500;

    /**
     * Default ATT MTU of Bluetooth LE. With it, attPayloadSize is 23 - 3 = 20 and
     * packetPayloadSize is 20 - 2 = 18 bytes of data per packet.
     */
    private static final int BLE_DEFAULT_MTU = 23;

    /**
     * initialize copies these into sessionInfo.protocolVersion. parseReadActivitySingle compares
     * against version 3 to choose where the record fields start.
     */
    private static int FIRMWARE_VERSION_3 = 0x03;
    private static int FIRMWARE_VERSION_4 = 0x04;

    /**
     * The started, authenticated and ended delegates are one-shot: each is copied to a local and
     * cleared before it is invoked, so a callback may install a new one. A non-null
     * brokerResponseDelegate also marks a command in flight, and sendBrokerCommand refuses a
     * second command while it is set.
     */
    SessionEndedCallback sessionEndedDelegate;
    private BrokerResponseCallback brokerResponseDelegate;
    private InterruptCallback interruptDelegate;

    /**
     * Replaced by a new SessionRecord on every non-restart start, and kept across restarts. It is
     * null before the first start, so helpers such as getContext, getDeviceLink and logMetrics
     * check for null.
     */
    protected SessionRecord session;

    private BluetoothGattService gattService;
    private BluetoothGattCharacteristic commandCharacteristic;
    private BluetoothGattCharacteristic txBufferCharacteristic;
    private BluetoothGattCharacteristic ackCharacteristic;
    private BluetoothGattCharacteristic rxCharacteristic;
    private BluetoothGattCharacteristic messageTimeoutCharacteristic;
    protected BluetoothGattCharacteristic mtuCharacteristic;
    private BluetoothGattCharacteristic rtcCharacteristic;

    /**
     * Reassembly state for incoming messages. When receivedBytes is 0, the next packet allocates a
     * fresh incomingPayload. receivedPacketMask holds one bit per packet index already stored.
     * outgoingPayload keeps the frame being sent so that missing packets can be resent from it.
     */
    int receivedBytes;
    int receivedPacketMask;
    byte[] outgoingPayload;
    byte[] incomingPayload;

    /**
     * Packet mask last reported by the peripheral on the command characteristic. The throttled
     * resend timer passes it to sendNextBytes so that only the packets whose bits are clear are
     * sent again.
     */
    private int lastTxStatus;

    /**
     * sessionEnding stops endSession from running twice and is cleared on each connect attempt.
     * sessionStopped is set by the receive watchdog, connectTimedOut by the connect watchdog, and
     * sessionInterrupted by interrupt. adjustErrorCode lets the last three override any error
     * code.
     */
    private boolean sessionEnding;
    private boolean sessionInterrupted;
    private boolean sessionStopped;
    private boolean connectTimedOut;

    /**
     * Set to true on a fresh start and false when obtainKeyExecuteWithRetries sends its command.
     * interrupt disconnects the peripheral only while it is true, and returns it.
     */
    boolean commandPending;

    SessionStartedCallback sessionStartedDelegate;
    SessionAuthenticatedCallback sessionAuthenticatedDelegate;

    /**
     * Protocol and crypto state: mode, kPin, nonce, iv, keys, records and negotiation flags. It is
     * final and is not rebuilt on start. This class sets frameSizeNegotiated and messageTimeoutSet
     * but never clears them.
     */
    protected final SessionState sessionInfo = new SessionState();

    /**
     * Starts at Disconnected and changes through changeState, apart from two direct writes in
     * doStartSession. The entry points choose between start, resume and immediate action by
     * reading it.
     */
    ConnectionState sessionState = ConnectionState.Disconnected;

    /**
     * Target of every GATT call. Its getTimestamp value also keys all timer names, so timers of
     * different peripherals do not collide.
     */
    final AdvertisementFrame peripheral;

    /**
     * Private and only assigned false in the constructor, so doStartSession always passes false to
     * UuidUtil.connect.
     */
    private boolean sessionFlag;
    /**
     * Set to true by doBrokerSession and remoteUpdateRtc. Cleared by notifySessionEnded, and by
     * doStartSession when the peripheral turns out to be really disconnected. While it is true,
     * the quick connect and authenticate entry points return without doing anything.
     */
    boolean sessionLocked;

    protected BrokerSession(final AdvertisementFrame peripheral) {
        this.peripheral = peripheral;
        this.sessionFlag = false;
        this.sessionLocked = false;
    }

    /**
     * Static bridge to logDebug, used by the anonymous timer callbacks.
     */
    static void logDebugMessage(String method, String message, Object[] args) {
        logDebug(method, message, args);
    }

    /**
     * One step of the back-read loop. A non-zero error stops the loop and runs the done callback,
     * not the error callback. Success moves on to index + 1, until readActivityStep sees that the
     * index has reached count.
     */
    private void handleReadActivityStep(VoidCallback doneDelegate, int count, int index, ErrorCallback errorDelegate, int error) {
        if (error != 0) {
            notifyVoidDelegate(doneDelegate);
        } else {
            readActivityStep(count, index + 1, errorDelegate, doneDelegate);
        }
    }

    /**
     * True only when the device has tracking history and its last tracking entry is tethered.
     */
    private static boolean isTetheringTracked(AccessDevice device) {
        return device.hasTrackingHistory() && device.isLastTrackingTethered();
    }

    /**
     * Once the StartConnection command is built, sends it and waits for the raw reply frame,
     * because the reply must be parsed. A build error goes straight to the callback and nothing is
     * sent.
     */
    private void onStartConnectionPrepared(IntCallback callback, int error, BrokerCommand2 command) {
        if (error != 0) {
            notifyErrorDelegate(callback, error);
        } else {
            sendCommandForFrame(command, (result, frame) -> onStartConnectionReply(callback, result, frame));
        }
    }

    /**
     * Frame-size negotiation runs lazily before the first packets of a frame. negotiateFrameSize
     * returns at once once it has succeeded or fallen back.
     */
    private void beginTransmit() {
        negotiateFrameSize(() -> sendFirstPackets());
    }

    static void notifyVoid(VoidCallback callback) {
        notifyVoidDelegate(callback);
    }

    /**
     * Sets the frame size in two steps: the MTU that requestMtu grants is then written as one byte
     * to the MTU characteristic. For example, a granted 185 is written as 0xB9 and becomes
     * session.mtu only if that write succeeds. Any failure, or a null MTU, falls back to 23, so
     * negotiation always finishes and the done callback always runs.
     */
    private void onMtuNegotiated(VoidCallback doneDelegate, Peripheral rsp, OperationResult error) {
        if (error != null) {
            Logger.info(getClass(), "negotiateFrameSize", "Failed to set MTU size, using default");
            session.mtu = BLE_DEFAULT_MTU;
            sessionInfo.frameSizeNegotiated = true;
            notifyVoidDelegate(doneDelegate);
            return;
        }

        Integer negotiatedFrameSize = rsp.getMtu();
        if (negotiatedFrameSize == null) {
            Logger.info(getClass(), "negotiateFrameSize", "Negotiated MTU size is null, using default");
            session.mtu = BLE_DEFAULT_MTU;
            sessionInfo.frameSizeNegotiated = true;
            notifyVoidDelegate(doneDelegate);
            return;
        }

        int serializedFrameSize = negotiatedFrameSize;

        byte[] frameData = new byte[1];
        ByteUtils.writeUInt8(frameData, 0, serializedFrameSize);

        Logger.info(getClass(), "negotiateFrameSize", "Setting negotiated frame size: " + serializedFrameSize + ", data: " + StringCodec.toHex(frameData));

        // Uses commandTimeout, not bleTimeout, for this write. onFrameSizeWritten decides between
        // the written size and the default.
        peripheral.write(mtuCharacteristic, frameData, session.config.commandTimeout,
                (rsp2, characteristic, dataError) -> onFrameSizeWritten(serializedFrameSize, doneDelegate, rsp2, characteristic, dataError));
    }

    /**
     * Interrupts the session for the device's peripheral, creating a handler with a null request
     * if none exists. Returns false when the device has no peripheral; otherwise it returns
     * interrupt's result, which is the commandPending flag.
     */
    static boolean interruptDevice(AccessDevice device, InterruptCallback callback) {
        if (device.getPeripheral() == null) {
            logDebug("interrupt", "Device has no peripheral.");
            return false;
        }

        return MessageHandlerRegistry.getOrCreateHandler(device.getPeripheral(), null).interrupt(callback);
    }

    /**
     * Schedules a restart with linear backoff of 500 ms per attempt made so far. For example, 3
     * attempts give a 1500 ms delay. The restart calls doStartSession with isRestart true, so the
     * existing SessionRecord and its config are reused instead of being replaced.
     */
    private void restartSession(String caller) {
        changeState(ConnectionState.WaitForRestart);
        long delay = session.metrics.connectAttempts * 500L;
        logDebug("restartSession." + caller, "Kicking restart timer with delay %d", delay);
        ScanTimer.start(restartTimerName(), delay, null, new ScanTimer.TimerCallback() {
            @Override
            public void onTimer(ScanTimer timer, Object userData) {
                BrokerSession.logDebugMessage("restartSession." + caller, "Restarting session", new Object[0]);
                BrokerSession broker = BrokerSession.this;
                BrokerSession.doStartSessionFor(broker, broker.session.config, true);
            }
        });
    }

    /**
     * Catches every exception, because doBrokerSession calls it only for logging, on the path that
     * rejects a locked session.
     */
    private void logMetrics() {
        try {
            SessionRecord summary = session;
            if (summary != null) {
                ConnectionStats metrics = summary.metrics;
                if (metrics != null) {
                    metrics.log();
                }
            }
        } catch (Exception e) {
            logException("logMetrics", e);
        }
    }

    /**
     * Static entry that forwards a completed back-read step to handleReadActivityStep on the given
     * broker.
     */
    public static void onReadActivityStep(BrokerSession broker, VoidCallback doneDelegate, int count, int index, ErrorCallback errorDelegate, int error) {
        broker.handleReadActivityStep(doneDelegate, count, index, errorDelegate, error);
    }

    /**
     * Limits a message to 16 packets, because the packet index shares one header byte with four
     * length bits. The limit is 18 * 16 = 288 bytes at MTU 23 and 236 * 16 = 3776 bytes at MTU
     * 241.
     */
    private int maxPayloadSize() {
        return packetPayloadSize() * 16;
    }

    /**
     * Resets gattService and keeps the first service whose UUID matches. findCharacteristics
     * depends on this field, so this must run before it.
     */
    private boolean findService(List<BluetoothGattService> services) {
        gattService = null;
        for (BluetoothGattService s : services) {
            if (serviceUuid.equals(s.getUuid())) {
                gattService = s;
                break;
            }
        }

        if (gattService == null) return false;
        return true;
    }

    /**
     * Reads the 32-bit seed at bytes 2 to 5 of the reply, after the command id and status bytes,
     * and derives kPin from it through TRDatabase. In partially encrypted mode, encryption is
     * switched on only here, so every command after SendConfiguration is encrypted.
     */
    private int parseSendConfigurationReply(byte[] recv_frame) {

        if (recv_frame == null) {
            logDebug("parseSendConfigurationReply", " ******** frame IS NULL!!! This is a developer error! ******** ");
            return adjustErrorCode(39679);
        }

        if (EncryptionMode.PartiallyEncrypted == sessionInfo.encryptionMode) {
            sessionInfo.encryptionEnabled = true;
        }

        sessionInfo.kPinSeed = ByteUtils.readUInt32(1, recv_frame, 2);
        sessionInfo.kPin = TRDatabase.sharedInstance().makeKPin(sessionInfo.kPinSeed);

        return adjustErrorCode(0);
    }

    /**
     * Timer name built from the peripheral timestamp, so start and cancel refer to the same
     * per-peripheral timer.
     */
    private String missingPacketTimerName() {
        String deviceSerial = String.valueOf(peripheral.getTimestamp());
        String result = String.format(Locale.US, "%s_MissingPacketTimer", deviceSerial);
        return result;
    }

    /**
     * Last link of the release-shackle authentication chain: a failed SendConfiguration ends the
     * session, and success sends ReleaseShackle.
     */
    private void onConfigurationSentForRelease(IntCallback callback, int result) {
        if (result != 0) {
            endSessionWithErrorCode(result);
        } else {
            releaseShackle(callback);
        }
    }

    private void cancelMissingPacketTimer() {
        logDebug("cancelMissingPacketTimer", "Cancelling missing packet timer");

        String token = missingPacketTimerName();
        ScanTimer.cancel(token);
    }

    /**
     * Requires both a session state at or past Connected and a peripheral that reports Connected.
     * endSession uses it to decide whether a close command can still be sent before disconnecting.
     */
    private boolean isConnectionActive() {
        switch (sessionState) {
            case Connected:
            case Authenticating:
            case Authenticated:
                return isPeripheralConnected();
            default:
                return false;
        }
    }

    /**
     * Sends the command that carries the downloaded RTC cookie. onRtcCookieProgrammed adopts the
     * broker time only on success.
     */
    private void onRtcCookieCommandPrepared(IntCallback callback, int result, BrokerCommand2 command) {
        if (result != 0) {
            callback.onResult(result);
        } else {
            sendCommand(command, programResult -> onRtcCookieProgrammed(callback, programResult));
        }
    }

    /**
     * Authenticated action for remoteUpdateRtc: download the cookie, program it into the device,
     * then end the session with the result.
     */
    private void performRemoteRtcUpdate() {
        downloadDeviceRtcCookie(result -> onRtcCookieDownloaded(result));
    }

    /**
     * Either outcome ends the session, with the download error or with the programming result,
     * which is 0 on success.
     */
    private void onRtcCookieDownloaded(int result) {
        if (result != 0) {
            endSessionWithErrorCode(result);
        } else {
            programDeviceRtcCookie(programResult -> endSessionWithErrorCode(programResult));
        }
    }

    /**
     * Moves to Authenticated, stops the authenticate timer and fires the one-shot authenticated
     * delegate, clearing it before the call.
     */
    private void sessionAuthenticated() {
        changeState(ConnectionState.Authenticated);
        session.metrics.stopAuthenticateTimer();

        SessionAuthenticatedCallback callback = sessionAuthenticatedDelegate;
        sessionAuthenticatedDelegate = null;

        notifySessionAuthenticated(callback, this);
    }

    /**
     * Any transport or status error is reported unchanged. Otherwise the callback receives the
     * result of parsing and storing the activity record.
     */
    private void onReadActivityReply(IntCallback callback, int error, byte[] data) {
        if (error != 0) {
            notifyErrorDelegate(callback, error);
        } else {
            notifyErrorDelegate(callback, parseReadActivitySingle(data));
        }
    }

    /**
     * The broker reference time is optional. A reply of 8 or more bytes supplies a 6-byte time at
     * offset 2. A reply of 12 or more bytes replaces it with the RTC time at offset 8. For
     * example, a 10-byte reply uses only the first, and a 2-byte reply leaves the value at 0.
     */
    private int parseObtainKeyExecute(byte[] serial) {

        if (serial == null) {
            logDebug("parseObtainKeyExecute", " ******** frame IS NULL!!! This is a developer error! ******** ");
            return adjustErrorCode(39679);
        }

        SessionRecord summary = session;
        summary.brokerReferenceTime = 0L;

        if ((serial.length - 2) >= 6) {
            summary.brokerReferenceTime = ByteUtils.readTime48(serial, 2);

            if ((serial.length - 8) >= 4) {
                session.brokerReferenceTime = ByteUtils.readRtcTime(serial, 8);
            }
        }

        logDebug("parseObtainKeyExecute", "Broker Reference Time: %s", DateUtils.formatIso8601(session.brokerReferenceTime));

        return adjustErrorCode(0);
    }

    /**
     * Frame layout: keyPayload, the encoded keyParameters, then one byte of ticksToAdjust.
     * keyPayload is built lazily and is shared with ReleaseShackle, so it is computed at most once
     * while it stays set.
     */
    private void prepareObtainKeyCommand(CommandCallback callback) {
        if (sessionInfo.keyPayload == null) {
            int ret = prepareKeyPayload();
            if (ret != 0) {
                notifyCommandDelegate(callback, ret, null);
                return;
            }
        }

        BrokerCommand2 cmd = new BrokerCommand2(Command.ObtainKey);
        cmd.appendBytes(sessionInfo.keyPayload);
        cmd.appendBytes(KeyEncoder.encode(sessionInfo.keyParameters));
        cmd.appendByte(sessionInfo.ticksToAdjust);

        notifyCommandDelegate(callback, 0, cmd);
    }

    /**
     * On success, stores the cookie and broker time for programDeviceRtcCookie and
     * onRtcCookieProgrammed. Any server error is reported as 39461.
     */
    private void onRtcCookieDownloadComplete(IntCallback callback, FrameworkError error, byte[] rtcUpdateCookie, long brokerTime) {

        if (error == null) {
            sessionInfo.rtcCookie = rtcUpdateCookie;
            sessionInfo.rtcBrokerTime = brokerTime;

            logDebug("downloadDeviceRtcCookie.onComplete", "RTC Update Cookie: %s", HexFormatter.bytesToHex(rtcUpdateCookie));

            notifyErrorDelegate(callback, 0);
        } else {
            notifyErrorDelegate(callback, 39461);
        }
    }

    private void downloadDeviceRtcCookie(IntCallback callback) {
        // The decimal peripheral timestamp serves as the device serial. The nonce must already
        // hold the value from the StartConnection reply.
        String deviceSerial = String.format(Locale.US, "%d", peripheral.getTimestamp());
        TrServerClient.getInstance().downloadRtcCookie(sessionInfo.nonce, deviceSerial, (error, rtcUpdateCookie, brokerTime) -> {
            onRtcCookieDownloadComplete(callback, error, rtcUpdateCookie, brokerTime);
        });
    }

    /**
     * Marks the session as ObtainKey, starts the open-lock timer and sends ObtainKeyExecute with
     * retries. onObtainKeyComplete always ends the session with the outcome.
     */
    private void performObtainKey() {
        SessionRecord summary = session;
        summary.connectionMode = BrokerCommand.ObtainKey;

        summary.metrics.startOpenLockTimer();

        obtainKeyExecute(error -> {
            onObtainKeyComplete(error);
        });
    }

    /**
     * Any write error becomes 39429; success becomes 0.
     */
    private static void onRtcWriteComplete(IntCallback callback, Peripheral rsp, BluetoothGattCharacteristic characteristic, OperationResult error) {
        notifyErrorDelegate(callback, error != null ? 39429 : 0);
    }

    /**
     * The first caller to end the session decides its exit code. Once sessionEnding is set, later
     * errors are only logged and do not overwrite session.exitCode.
     */
    private void endSessionWithErrorCode(int error) {
        trace("endSessionWithErrorCode");
        if (sessionEnding) {
            logDebug("endSessionWithErrorCode", "Session is already ending, nothing to do, incoming errorCode: %X", error);
            return;
        }
        session.exitCode = error;
        endSession();
    }

    /**
     * Obtain-key chain, second step: SendIdentity has succeeded, so SendConfiguration follows. Any
     * failure ends the session.
     */
    private void onIdentitySentForAuthenticate(IntCallback callback, int result) {
        if (result != 0) {
            endSessionWithErrorCode(result);
        } else {
            sendConfiguration(configResult -> onConfigurationSent(callback, configResult));
        }
    }

    private BrokerCommand2 closeConnectionCommand() {
        return new BrokerCommand2(Command.CloseConnection);
    }

    /**
     * The message layer passes an Object. Anything other than a byte array reaches the frame
     * callback as null, together with the same result code.
     */
    private static void toFrameResponse(FrameCallback callback, int result, Object data) {
        notifyFrameDelegate(callback, result, (data instanceof byte[]) ? (byte[]) data : null);
    }

    /**
     * Appends the error, in hex, to a list stored in session.eventLists under the command id in
     * hex, so repeated retries of one command build up. For example, command 33 with error 36998
     * adds "9086" under key "21".
     */
    private void recordRetriedCommand(int command, int error) {
        // Retry bookkeeping is best effort only.
        try {
            Locale locale = Locale.US;
            String commandKey = String.format(locale, "%X", command);
            String errorKey = String.format(locale, "%X", error);
            ArrayList errors = (ArrayList) session.eventLists.getOrDefault(commandKey, null);
            if (errors == null) {
                errors = new ArrayList<>();
            }
            errors.add(errorKey);
            session.eventLists.put(commandKey, errors);
        } catch (Exception e) {
        }
    }

    /**
     * A restart is allowed only while fewer connect attempts than configured have been made, the
     * session was not interrupted, and the exit code maps to
     * TRFrameworkErrorDeviceConnectionFailure. Any other error ends the session for good.
     */
    private boolean shouldRestartSession(String caller) {
        SessionRecord summary = session;
        if (summary.metrics.connectAttempts >= summary.config.connectAttempts) {
            logDebug("shouldRestartSession." + caller, "Max connection attempts reached, skipping session restart, state %s", sessionState);
            return false;
        }

        if (sessionInterrupted) {
            logDebug("shouldRestartSession." + caller, "Session interrupted, restart not allowed");
            return false;
        }

        TrErrorCode errorCode = FrameworkError.toErrorCode(summary.exitCode);
        switch (errorCode) {
            case TRFrameworkErrorDeviceConnectionFailure:
                logDebug("shouldRestartSession." + caller, "Session failed to connect, allowing restart");
                return true;
            default:
                logDebug("shouldRestartSession." + caller, "Session ended with error: %X, restart not allowed", session.exitCode);
                return false;
        }
    }

    /**
     * Exceptions thrown by the callback are caught, so a faulty listener cannot break the BLE
     * callback chain. The same holds for the other notify helpers.
     */
    protected static void notifyFrameDelegate(FrameCallback callback, int result, byte[] frame) {
        if (callback != null) {
            try {
                callback.onFrame(result, frame);
            } catch (Exception e) {
                logException("safeNotify.brokerFrameResponseDelegate", e);
            }
        }
    }

    /**
     * A missing RTC characteristic counts as success and nothing is written. Otherwise the command
     * goes out as a single byte; closeViaRtc uses 255.
     */
    private void writeRtcCharacteristic(int command, IntCallback result) {
        if (rtcCharacteristic == null) {
            notifyErrorDelegate(result, 0);
            return;
        }

        byte[] frame = new byte[1];
        ByteUtils.writeUInt8(frame, 0, command);
        peripheral.write(rtcCharacteristic, frame, session.config.bleTimeout,
                (rsp, characteristic, error) -> onRtcWriteComplete(result, rsp, characteristic, error));
    }

    /**
     * Reply layout after the command id and status: byte 2 family, 3 product, 4 firmware, 5 to 8
     * serial, 9 to 12 owner, 13 to 14 flags, 15 to 16 status, 17 to 22 broker time, 23 to 33
     * eleven extra bytes, 34 to 49 the nonce. Bytes after offset 50 go to
     * parseStartConnectionExtra.
     */
    private int parseStartConnectionReply(byte[] r_frame) {

        int result = 0;

        if (r_frame == null) {
            logDebug("parseStartConnectionReply", " ******** frame IS NULL!!! This is a developer error! ******** ");
            return adjustErrorCode(39679);
        }

        // Keeps the whole raw reply in the session record before any field is parsed.
        session.rawPayload = ByteArrayUtils.copy(r_frame);

        SessionRecord summary = session;
        summary.connectionModeValue = sessionInfo.encryptionMode.code;
        summary.familyCode = (short) ByteUtils.readUnsignedByte(r_frame, 2);
        session.productCode = (short) ByteUtils.readUnsignedByte(r_frame, 3);
        session.firmwareVersion = (short) ByteUtils.readUnsignedByte(r_frame, 4);
        session.serialNumber = ByteUtils.readUInt32(1, r_frame, 5);
        session.ownerCode = ByteUtils.readUInt32(1, r_frame, 9);
        session.flags = ByteUtils.readUInt16(1, r_frame, 13);
        session.statusValue = ByteUtils.readUInt16(1, r_frame, 15);
        session.brokerTime = ByteUtils.readTime48(r_frame, 17);
        session.extraBytes = ByteArrayUtils.copyRange(r_frame, 23, 11);
        logDebug("parseStartConnectionReply", "SerialNumber: %d, FWVersion: %d", session.serialNumber, session.firmwareVersion);

        // When adjusted time applies, the RTC time at offset 7 of the extra bytes, which is byte
        // 30 of the frame, replaces the 48-bit broker time.
        if (usesAdjustedTime()) {
            long adjustedTime = ByteUtils.readRtcTime(session.extraBytes, 7);
            logDebug("parseStartConnectionReply", "\n\nOLD TIME: %s\n\nNEW TIME: %s\n\n", DateUtils.formatIso8601(session.brokerTime), DateUtils.formatIso8601(adjustedTime));
            session.brokerTime = adjustedTime;
        }

        // The nonce is reused as the cipher IV. The offset after it is 34 + 16 = 50, so for
        // example a 60-byte reply hands 10 extra bytes to parseStartConnectionExtra.
        sessionInfo.nonce = ByteArrayUtils.copyRange(r_frame, 34, 16);
        byte[] nonce = sessionInfo.nonce;
        int offset = 34 + nonce.length;
        sessionInfo.iv = ByteArrayUtils.copy(nonce);

        // Records the phone time at which the key was obtained. calculateTicksToAdjust compares
        // the broker time against it.
        session.keyTime = System.currentTimeMillis();

        // Clears any RTC cookie left from an earlier connection, so a stale cookie is never
        // programmed.
        sessionInfo.rtcCookie = null;
        sessionInfo.rtcBrokerTime = 0L;

        calculateTicksToAdjust(session.brokerTime);

        // In fully encrypted mode, encryption starts with the very next command. Partial mode
        // waits for the SendConfiguration reply instead.
        if (EncryptionMode.FullyEncrypted == sessionInfo.encryptionMode) {
            sessionInfo.encryptionEnabled = true;
        }

        int remaining_bytes = r_frame.length - offset;
        return adjustErrorCode(remaining_bytes > 0 ? parseStartConnectionExtra(ByteArrayUtils.copyRange(r_frame, offset, remaining_bytes)) : result);
    }

    /**
     * Sends the first entry of sessionInfo.records, the auth cookie data placed there by
     * authenticate or authenticateForRtcUpdate.
     */
    private BrokerCommand2 obtainKeyAuthorizeCommand() {
        BrokerCommand2 cmd = new BrokerCommand2(Command.ObtainKeyAuthorize);
        cmd.appendBytes((byte[]) sessionInfo.records.get(0));
        return cmd;
    }

    /**
     * With no delegate set, the response is only logged; exceptions from the delegate are caught.
     */
    private static void notifyBrokerResponse(BrokerResponseCallback callback, FrameworkError error, byte[] frame) {
        try {
            if (callback != null) {
                callback.onResponse(error, frame);
            } else {
                logDebug("safeNotify.brokerResponseDelegate",
                        " **** WARNING **** Broker response and no delegate set! Nobody will know!!! ");
            }
        } catch (Exception e) {
            logException("safeNotify.brokerResponseDelegate", e);
        }
    }

    /**
     * Enables notifications on the TX buffer and command characteristics. On success, after the
     * afterNotificationSetup hook, the session is reported as started. A failure records the error
     * on the session record and ends the session with 39468.
     */
    private void setupCharNotifications(long properCharNotificationTimeout) {
        changeState(ConnectionState.CharNotificationSetup);
        session.metrics.beginCharacteristicSetup();
        updateCharNotifyState(peripheral, properCharNotificationTimeout, true, new ResultCallback4() {
            // Runs only after the hook calls it back. Subclasses may override
            // afterNotificationSetup to add steps before the session is started.
            private void onSetupComplete() {
                BrokerSession.this.session.metrics.stopCharacteristicSetupTimer();
                BrokerSession.this.notifySessionStarted();
            }

            @Override
            public void onComplete(Peripheral rsp, OperationResult error) {
                if (error != null) {
                    BrokerSession.this.session.metrics.stopCharacteristicSetupTimer();
                    BrokerSession broker = BrokerSession.this;
                    broker.session.characteristicNotifyStateSetupError = error;
                    BrokerSession.endWithError(broker, 39468);
                } else {
                    BrokerSession.this.afterNotificationSetup(rsp, () -> onSetupComplete());
                }
            }
        });
    }

    /**
     * Called when a complete response arrives, so the watchdog fires only for a reply that never
     * completes.
     */
    private void cancelReceiveWatchdog() {
        ScanTimer.cancel(receiveWatchdogTimerName());
    }

    /**
     * Copies the session record onto the device and reports the outcome to the caller as a
     * FrameworkError derived from the session record.
     */
    private static void onRemoteRtcSessionEnded(DeviceActionCallback resultDelegate, BrokerSession s, SessionRecord ss) {

        logDebug("remoteUpdateRtc", "Session has ended");

        updateDeviceFromSession(ss);

        FrameworkError error = FrameworkError.fromSessionResult(ss);

        notifyDeviceAction(resultDelegate, ss.config.device, error);
    }

    /**
     * When back reads are requested, reads numBackReads activity records before reporting
     * authentication; otherwise it reports authentication at once.
     */
    private void onAuthenticationComplete(DeviceRequest request) {
        if (request.shouldDoBackReads) {
            readActivity(() -> finishAuthentication());
        } else {
            sessionAuthenticated();
        }
    }

    /**
     * Discards everything received for the current message and cancels the missing-packet timer.
     * Because the mask is cleared before sendNack, the NACK reports that nothing arrived, asking
     * the peripheral to resend every packet.
     */
    private void rejectReceivedPacket() {
        logDebug("rejectReceivedPacket",
                "\n\n\n\n ************ ERROR ERROR ****** Rejecting received packet ************ \n\n\n\n");
        receivedBytes = 0;
        receivedPacketMask = 0;
        cancelMissingPacketTimer();
        sendNack();
    }

    /**
     * Does nothing when no delegate is given; exceptions from the delegate are caught.
     */
    private static void notifyDeviceAction(DeviceActionCallback resultDelegate, AccessDevice d, FrameworkError error) {

        if (resultDelegate != null) {
            try {
                resultDelegate.onComplete(d, error);
            } catch (Exception e) {
                logException("safeNotify.deviceActionDelegate", e);
            }
        }
    }

    /**
     * Authentication, first step: once StartConnection succeeds, runs the credential's
     * authentication class. onConnectionAuthenticated continues or ends the session.
     */
    private void onStartConnectionForAuthenticate(DeviceRequest request, int result) {
        if (result != 0) {
            endSessionWithErrorCode(result);
        } else {
            authenticateConnection(authResult -> onConnectionAuthenticated(request, authResult));
        }
    }

    /**
     * Only a successful programming run moves session.brokerTime to the broker time that came with
     * the downloaded cookie.
     */
    private void onRtcCookieProgrammed(IntCallback callback, int result) {
        if (result == 0) {
            session.brokerTime = sessionInfo.rtcBrokerTime;
        }
        notifyErrorDelegate(callback, result);
    }

    /**
     * Writes the 16-bit mask of received packets to the ack characteristic without a response. One
     * bit per packet matches the 16-packet limit. onNackSent rearms the missing-packet timer only
     * if the write succeeds.
     */
    private void sendNack() {
        session.metrics.rxMissedPacketRequestCount++;
        byte[] frame = new byte[2];
        ByteUtils.writeUInt16(0, frame, 0, receivedPacketMask);
        peripheral.writeNoResponse(ackCharacteristic, frame, session.config.bleTimeout,
                (rsp, characteristic, error) -> onNackSent(rsp, characteristic, error));
    }

    /**
     * Only the first error argument is forwarded. The signature matches the SessionResultCallback
     * lambda used by remoteUpdateRtc.
     */
    private static void notifyMissingPeripheral(DeviceActionCallback resultDelegate, AccessDevice d, FrameworkError error0, FrameworkError error1, SessionRecord e) {
        notifyDeviceAction(resultDelegate, d, error0);
    }

    protected static void notifyMessageDelegate(MessageCallback callback, int result, Object data) {
        if (callback != null) {
            try {
                callback.onResponse(result, data);
            } catch (Exception e) {
                logException("safeNotify.brokerMessageResponseDelegate", e);
            }
        }
    }

    /**
     * Per-peripheral name. handleTxStatusCharChanged looks this timer up to drop repeated resend
     * requests while one is scheduled.
     */
    private String resendThrottleTimerName() {
        return String.format(Locale.US, "%s_ResendMissingPacketsThrottle", peripheral.getTimestamp());
    }

    private static void notifyInterruptComplete(InterruptCallback callback, BrokerSession s) {
        if (callback != null) {
            try {
                callback.onInterrupted(s);
            } catch (Exception e) {
                logException("safeNotify.interruptCompleteDelegate", e);
            }
        }
    }

    /**
     * Frame layout: the first type-1 legacy cookie, then pdaKey. With no cookie, the command fails
     * with 39435 and nothing is sent. When records are set, pdaKey is reloaded using the serial
     * number and owner code parsed from the StartConnection reply.
     */
    private void prepareSendConfigurationCommand(CommandCallback callback) {
        byte[] theKey = CookieCache.getInstance().getFirstRawLegacyCookieType1();
        if (null == theKey) {
            notifyCommandDelegate(callback, 39435, null);
            return;
        }
        if (null != sessionInfo.records) {
            int pdaKeyResult = loadPdaKey(session.serialNumber, session.ownerCode);
            if (pdaKeyResult != 0) {
                notifyCommandDelegate(callback, pdaKeyResult, null);
                return;
            }
        }

        BrokerCommand2 cmd = new BrokerCommand2(Command.SendConfiguration);
        cmd.appendBytes(theKey);
        cmd.appendBytes(sessionInfo.pdaKey);

        notifyCommandDelegate(callback, 0, cmd);
    }

    /**
     * Per-peripheral name of the backoff timer started by restartSession.
     */
    private String restartTimerName() {
        return String.format(Locale.US, "%s_RestartDelayTimer", peripheral.getTimestamp());
    }

    /**
     * A null session record yields a null key and list. This adapts the session result to the
     * DeviceOpenCallback shape used by requestOpen.
     */
    private static void onObtainKeyResult(DeviceOpenCallback resultCallback, ConnectionConfig config, FrameworkError error, SessionRecord ss) {
        KeyRecord key;
        ArrayList keyLosses;

        if (ss != null) {
            key = ss.key;
            keyLosses = ss.connectionListeners;
        } else {
            key = null;
            keyLosses = null;
        }

        DeviceOpenCallback.safeInvoke(resultCallback, config.device, error, key, keyLosses);
    }

    /**
     * Only one negotiation per instance. Without an MTU characteristic, the default of 23 is used
     * and no request is made.
     */
    private void negotiateFrameSize(VoidCallback doneRunning) {
        if (sessionInfo.frameSizeNegotiated) {
            notifyVoidDelegate(doneRunning);
            return;
        }

        if (null == mtuCharacteristic) {
            // This device does not support MTU frame size, use fallback
            session.mtu = BLE_DEFAULT_MTU;
            sessionInfo.frameSizeNegotiated = true;
            notifyVoidDelegate(doneRunning);
            return;
        }

        // The requested size is clamped by preferredFrameSize. onMtuNegotiated continues with
        // whatever the peripheral grants.
        int size = preferredFrameSize();
        peripheral.requestMtu(session.config.bleTimeout, size, (rsp, error) -> onMtuNegotiated(doneRunning, rsp, error));
    }

    private static void forwardResult(IntCallback callback, int result) {
        notifyErrorDelegate(callback, result);
    }

    /**
     * Subtracts the 3-byte ATT header from the MTU; for example, 23 gives 20 and 185 gives 182.
     */
    private int attPayloadSize() {
        return session.mtu - 3;
    }

    /**
     * Authenticated callback of the quick authenticate path; it only logs.
     */
    private static void onQuickAuthenticated(BrokerSession s) {
        logDebug("requestAuthenticate", "Session is authenticated");
    }

    /**
     * The ReducedInstructionSet and Ecc modes close by writing 255 to the RTC characteristic.
     * Other modes send a CloseConnection command and enter ClosingConnection.
     */
    private void closeConnection(IntCallback callback) {
        if (usesCharacteristicClose()) {
            closeViaRtc(callback);
        } else {
            sendCloseConnection(callback);
        }
    }

    /**
     * Without a context, the Bluetooth check is skipped and null is returned, which counts as no
     * error.
     */
    private FrameworkError checkEnvironment() {
        Context context = getContext();

        if (context != null) {
            FrameworkError error = FrameworkError.checkBluetooth(context);
            return error;
        }

        return null;
    }

    /**
     * The result callback is not used, because performObtainKey ends the session with the outcome
     * itself.
     */
    private static void startObtainKey(BrokerSession s, IntCallback result) {
        s.performObtainKey();
    }

    /**
     * Release chain, second step: SendIdentity has succeeded, so SendConfiguration follows.
     */
    private void onIdentitySentForRelease(IntCallback callback, int result) {
        if (result != 0) {
            endSessionWithErrorCode(result);
        } else {
            sendConfiguration(configResult -> onConfigurationSentForRelease(callback, configResult));
        }
    }

    /**
     * Reads all seven characteristics, but only five are required. The MTU and RTC characteristics
     * may be null: negotiateFrameSize and writeRtcCharacteristic treat null as unsupported and
     * fall back.
     */
    private boolean findCharacteristics() {
        BluetoothGattService service = gattService;
        if (service != null) {
            rxCharacteristic = service.getCharacteristic(rxCharUuid);
            ackCharacteristic = gattService.getCharacteristic(ackCharUuid);
            txBufferCharacteristic = gattService.getCharacteristic(txBufferCharUuid);
            commandCharacteristic = gattService.getCharacteristic(commandCharUuid);
            messageTimeoutCharacteristic = gattService.getCharacteristic(messageTimeoutCharUuid);
            mtuCharacteristic = gattService.getCharacteristic(mtuCharUuid);
            rtcCharacteristic = gattService.getCharacteristic(rtcCharUuid);
        }

        if (commandCharacteristic == null) return false;
        if (txBufferCharacteristic == null) return false;
        if (ackCharacteristic == null) return false;
        if (rxCharacteristic == null) return false;
        if (messageTimeoutCharacteristic == null) return false;

        return true;
    }

    /**
     * Shared driver for actions that need an authenticated session. It rejects a device that did
     * not come from scanning or a locked broker, and reports the error through reportSessionError
     * without connecting. Otherwise it locks the broker, merges credential and options, installs
     * the delegates, and then sends the action at once, starts a session, or re-fires started,
     * depending on the state.
     */
    static void doBrokerSession(AccessDevice d, ConnectionConfig config,
                                BrokerCommand command,
                                RequestType requestType,
                                SessionStartCallback startCallback,
                                SessionResultCallback resultCallback) {

        if (d.getPeripheral() == null) {
            reportSessionError(d, config, command, requestType, FrameworkError.invalidParam("device", "Must obtain device object from scanning."), resultCallback);
            return;
        }

        BrokerSession broker = MessageHandlerRegistry.getOrCreateHandler(d.getPeripheral(), config.request);
        broker.trace("doBrokerSession");

        // The lock has to be released by notifySessionEnded. A second caller arriving in between
        // gets 39464.
        if (broker.sessionLocked) {
            logDebug("doBrokerSession", "Session locked by another caller, cannot proceed with session");
            broker.logMetrics();

            FrameworkError error = FrameworkError.fromCode(39464);
            if (error != null) {
                reportSessionError(d, config, command, requestType, error, resultCallback);
            }
            return;
        }

        // When a session is already in progress, the device and request of that session replace
        // the caller's, so both refer to the same device object.
        ConnectionState state = broker.sessionState;
        if ((state == ConnectionState.Connecting) ||
                (state == ConnectionState.Connected) ||
                (state == ConnectionState.Authenticating) ||
                (state == ConnectionState.Authenticated)) {
            AccessDevice activeDevice = config.device = broker.getDeviceLink();
            config.request.device = activeDevice;
        }

        broker.sessionLocked = true;
        config.command = command;
        SessionRecord summary = broker.session;
        if (null != summary) {
            summary.connectionMode = command;
        }

        config.mode = requestType;

        // Only fills in a missing credential and copies intentType. The rest of the running
        // session's request stays as it is.
        broker.mergeCredential(config);
        broker.mergeOptions(config);

        logDebug("doBrokerSession", "Setting session started callback for %s for doBrokerSession", broker.peripheral.getDescription());
        // The started step authenticates with the request, the authenticated step runs the
        // caller's action, and the ended step turns the session record into the caller's result.
        broker.sessionStartedDelegate = s -> onDoBrokerSessionStarted(config, s);
        broker.sessionAuthenticatedDelegate = s -> startBrokerAction(startCallback, s);
        broker.sessionEndedDelegate = (s, ss) -> onBrokerSessionEnded(resultCallback, s, ss);

        broker.resetMetrics();

        // Records the state in which the request found the session, as its code, before any
        // transition.
        config.pairingCode = broker.sessionState.code;

        ConnectionState currentState = broker.sessionState;
        // In any state not handled below, nothing is started. The delegates just installed are
        // fired by the session already in progress when it reaches started, authenticated or
        // ended.
        if (currentState == ConnectionState.Authenticated) {

            // Send the command
            startCallback.invoke(broker, result -> broker.endSessionWithErrorCode(result));

        } else if (currentState == ConnectionState.Disconnected) {

            // Start a session to connect to the device
            broker.startSession(config);

        } else if (currentState == ConnectionState.Connected) {

            // Already connected but not yet authenticated, so the started step is run directly.
            // That step clears nothing, because notifySessionStarted is bypassed.
            broker.sessionStartedDelegate.onSessionStarted(broker);
        }
    }

    /**
     * Once the ReleaseShackle command is built, sends it; the reply content is not needed.
     */
    private void onReleaseShacklePrepared(IntCallback callback, int result, BrokerCommand2 command) {
        if (result != 0) {
            notifyErrorDelegate(callback, result);
        } else {
            sendCommand(command, callback);
        }
    }

    /**
     * Release chain, first step: a failed StartConnection ends the session; on success
     * SendIdentity follows.
     */
    private void onStartConnectionForRelease(IntCallback callback, int result) {
        if (result != 0) {
            endSessionWithErrorCode(result);
        } else {
            sendIdentityForRelease(callback);
        }
    }

    /**
     * When the advertised configuration is 0, firmware version 4 or later decides whether adjusted
     * time is used; otherwise the advertised extraFlag decides.
     */
    private boolean usesAdjustedTime() {
        DeviceCapabilities cap = DeviceCapabilities.fromMessage(peripheral);
        if (cap.configuration == 0) {
            return session.firmwareVersion >= 4;
        }
        return cap.extraFlag;
    }

    /**
     * Builds and finishes a SessionRecord for a request that never reached the radio. A tracking
     * record is still stored, and the result reaches the device and the caller. Its exit code is
     * 39465 unless the error carries an error code.
     */
    private static void reportSessionError(AccessDevice d, ConnectionConfig config, BrokerCommand command,
                                           RequestType requestType,
                                           FrameworkError error,
                                           SessionResultCallback resultCallback) {

        SessionRecord ss = new SessionRecord();

        ss.config = config;
        ss.connectionMode = command;

        AdvertisementFrame adv = d.getPeripheral();
        ss.scanResult = adv;
        if (adv != null) {
            ss.major = adv.major;
            ss.minor = adv.minor;
        }

        ss.deviceId = d.getSerialNumber();

        ss.resetMetrics();
        ss.metrics.startSessionTimer();

        ConnectionConfig summaryConfig = ss.config;
        summaryConfig.mode = requestType;
        summaryConfig.pairingCode = ConnectionState.Disconnected.code;

        ss.exitCode = 39465;
        ss.startSessionError = error;

        TrErrorCode errorCode = error.getErrorCode();
        if (errorCode != null) {
            ss.exitCode = errorCode.intVal();
        }

        ss.finishMetrics();

        // Without an advertisement, serial and owner come from the device. An owner code found in
        // the database for that serial replaces the device's code, and the current time stands in
        // for the broker time.
        if (adv == null) {
            ss.serialNumber = DataConverter.parseLongOrDefault(d.getSerialNumber(), 0L);
            ss.ownerCode = d.brokerSystemCode;

            TRDatabase db = TRDatabase.sharedInstance();
            if (db != null) {
                Long systemCode = db.lookupOwnerSystemCodeByModuleSerial(ss.serialNumber);
                if (systemCode != null) {
                    ss.ownerCode = systemCode;
                }
            }

            ss.brokerTime = System.currentTimeMillis();
        }

        TrackingRecord t = TRDatabase.sharedInstance().addTrackingFromBrokerAction(ss);
        if (t != null) {
            ss.key = new KeyRecord(t);
        }

        updateDeviceFromSession(ss);

        notifySessionResult(resultCallback, error, ss);
    }

    private static void notifyNoPermission(DeviceActionCallback resultDelegate, AccessDevice d, FrameworkError error0, FrameworkError error1, SessionRecord e) {
        notifyDeviceAction(resultDelegate, d, error0);
    }

    /**
     * Only 39474 counts; it is added to rxBadChecksumCount and makes onDecodedResponse ask for the
     * message again.
     */
    private boolean isOutOfRangeFrame(int errorCode) {
        if (errorCode != 39474) {
            return false;
        }
        session.metrics.rxBadChecksumCount++;
        return true;
    }

    /**
     * connectionModeValue is the encryption mode code stored by parseStartConnectionReply. An
     * unknown code means a normal close command.
     */
    private boolean usesCharacteristicClose() {
        EncryptionMode mode = EncryptionMode.fromCode(session.connectionModeValue);
        if (mode == null) {
            return false;
        }
        switch (mode) {
            case ReducedInstructionSet:
            case Ecc:
                return true;
            default:
                return false;
        }
    }

    /**
     * Cancels the receive watchdog and clears the delegate before notifying it, so the callback
     * may send the next command without being refused with 39462.
     */
    private void completeBrokerResponse(FrameworkError error, byte[] frame) {
        cancelReceiveWatchdog();
        BrokerResponseCallback callback = brokerResponseDelegate;
        brokerResponseDelegate = null;
        notifyBrokerResponse(callback, error, frame);
    }

    /**
     * Completion callback of the interrupt raised by the receive watchdog; it only logs.
     */
    private static void onReceiveWatchdogInterrupted(BrokerSession s) {
        logDebug("receiveWatchdogTimer.onTimer", "Interrupt has finished for a receive watchdog timeout.");
    }

    /**
     * Checks run in order, and the first failure is returned. The checks are: the app has
     * authorized with the server, Bluetooth is available, then request validation, but only when
     * the mode requires authentication and a device is linked.
     */
    private FrameworkError canStartSession() {

        if (!TRDatabase.sharedInstance().hasAuthorizedWithServer()) {
            return new FrameworkError(TrErrorCode.TRFrameworkErrorApiNotInitialized);
        }

        FrameworkError error = checkEnvironment();
        if (error != null) {
            return error;
        }

        AccessDevice device = getDeviceLink();

        if (requiresValidation() && device != null) {
            FrameworkError requestError = session.config.request.validate();
            if (requestError != null) {
                return requestError;
            }
        }

        return null;
    }

    /**
     * Changes notification on the TX buffer characteristic, then on the command characteristic.
     * The first error goes to the callback at once and the second characteristic is skipped. TX
     * buffer changes are routed to packet reassembly, and command characteristic changes to the
     * resend logic.
     */
    private void updateCharNotifyState(final Peripheral peripheral,
                                       long timeout,
                                       boolean set,
                                       ResultCallback4 callback) {
        System.currentTimeMillis();
        updateCharNotifyState(peripheral, txBufferCharacteristic, timeout, set, new CharacteristicListener() {
            @Override
            public void onCharacteristicResult(Peripheral rsp, BluetoothGattCharacteristic characteristic, OperationResult error) {
                BrokerSession.onTxBufferChanged(BrokerSession.this, rsp, characteristic, error);
            }
        }, new ResultCallback4() {
            @Override
            public void onComplete(Peripheral rsp, OperationResult error) {
                if (error != null) {
                    callback.onComplete(rsp, error);
                } else {
                    BrokerSession broker = BrokerSession.this;
                    BrokerSession.changeCharNotifyState(broker, rsp, BrokerSession.getCommandCharacteristic(broker), timeout, set, new CharacteristicListener() {
                        @Override
                        public void onCharacteristicResult(Peripheral rsp2, BluetoothGattCharacteristic characteristic, OperationResult error2) {
                            BrokerSession.onTxStatusChanged(BrokerSession.this, rsp2, characteristic, error2);
                        }
                    }, new ResultCallback4() {
                        @Override
                        public void onComplete(Peripheral rsp2, OperationResult error2) {
                            callback.onComplete(rsp2, error2);
                        }
                    });
                }
            }
        });
    }

    /**
     * The peripheral reports which packets it received. The first report starts a resend after
     * writeDelay, and later reports are ignored while that timer exists. onResendTimer then
     * resends using the latest mask saved here.
     */
    private void handleTxStatusCharChanged(Peripheral rsp, BluetoothGattCharacteristic characteristic, OperationResult error) {
        lastTxStatus = ByteUtils.readUInt16(0, characteristic.getValue(), 0);
        session.metrics.txMissedPacketRequestCount++;
        String timerName = resendThrottleTimerName();
        if (ScanTimer.find(timerName) == null) {
            logDebug("handleTxStatusCharChanged", "Kicking packet resend timer");
            ScanTimer.start(timerName, session.config.writeDelay, null, (timer, userData) -> onResendTimer(timer, userData));
        } else {
            logDebug("handleTxStatusCharChanged",
                    "Waiting for broker re-send, ignoring indication from broker for more packets.");
        }
    }

    /**
     * Two retries allow up to three attempts in all.
     */
    private void obtainKeyExecute(IntCallback callback) {
        obtainKeyExecuteWithRetries(2, callback);
    }

    /**
     * Runs for connectWatchdogTimeout. When it fires it marks connectTimedOut, which makes
     * adjustErrorCode return 39457, and interrupts the session. notifySessionStarted and
     * notifySessionEnded cancel it.
     */
    private void startConnectWatchdog() {
        connectTimedOut = false;

        ScanTimer.start(connectWatchdogTimerName(), session.config.connectWatchdogTimeout, null, new ScanTimer.TimerCallback() {
            @Override
            public void onTimer(ScanTimer timer, Object userData) {
                BrokerSession broker = BrokerSession.this;
                BrokerSession.setConnectTimedOut(broker, true);
                broker.interrupt(new InterruptCallback() {
                    @Override
                    public void onInterrupted(BrokerSession interrupted) {
                        BrokerSession.logDebugMessage("connectWatchdogTimer.onTimer",
                                "Interrupt has finished for a connect watchdog timeout.", new Object[0]);
                    }
                });
            }
        });
    }

    /**
     * A null characteristic is skipped and reported as success. An interrupted session is ended
     * instead, and then the callback is never called. A setNotification failure with
     * InsufficientResources is retried by onCharNotifyStateUpdated.
     */
    private void updateCharNotifyState(final Peripheral peripheral,
                                       BluetoothGattCharacteristic characteristic,
                                       long timeout,
                                       boolean set,
                                       CharacteristicListener callbackChanged,
                                       ResultCallback4 callback) {

        if (characteristic == null) {

            callback.onComplete(peripheral, null);

        } else {

            if (sessionInterrupted) {
                logDebug("updateCharNotifyState", "Session has been interrupted, aborting connection");
                endSession();
                return;
            }

            peripheral.setNotification(characteristic, set, timeout, callbackChanged,
                    (rsp, characteristic2, error) -> onCharNotifyStateUpdated(peripheral, characteristic, timeout, set,
                            callbackChanged, callback, rsp, characteristic2, error));
        }
    }

    /**
     * A missing-packet timeout sends a NACK with the current mask; onNackSent then rearms the
     * timer.
     */
    private void onMissingPacketTimer(ScanTimer timer, Object userData) {
        sendNack();
    }

    /**
     * Only 36998 triggers another ObtainKeyExecute attempt.
     */
    private boolean isRetryableError(int errorCode) {
        return errorCode == 36998;
    }

    /**
     * Clears sessionStopped, because this watchdog is the only code that sets it. It runs for
     * commandTimeout and is cancelled when a complete response arrives.
     */
    private void startReceiveWatchdog() {
        sessionStopped = false;
        ScanTimer.start(receiveWatchdogTimerName(), session.config.commandTimeout, null, (timer, userData) -> onReceiveWatchdogTimer(timer, userData));
    }

    /**
     * InsufficientResources retries the same characteristic after retryDelay, which is 200 ms by
     * default, unless the session is ending by then. Every other result, including success,
     * completes the step.
     */
    private void onCharNotifyStateUpdated(Peripheral peripheral, BluetoothGattCharacteristic characteristic, long timeout, boolean set,
                                          CharacteristicListener callbackChanged, ResultCallback4 callback,
                                          Peripheral rsp, BluetoothGattCharacteristic characteristic2, OperationResult error) {
        if (null != error && error.getCode() == OperationError.InsufficientResources) {
            ScanTimer.start("updateCharNotifyStateRetry", retryDelay(), null,
                    (timer, userData) -> onCharNotifyRetryTimer(peripheral, characteristic, timeout, set, callbackChanged, callback, timer, userData));
        } else {
            callback.onComplete(rsp, error);
        }
    }

    /**
     * Only fills in a missing credential. A credential already on the running request is never
     * replaced by the new caller's.
     */
    private synchronized void mergeCredential(ConnectionConfig config) {
        SessionRecord summary = session;
        if (summary != null) {
            ConnectionConfig current = summary.config;
            if (current != null) {
                DeviceRequest request = current.request;
                if (request != null && request.credential == null && config != null) {
                    DeviceRequest newRequest = config.request;
                    if (newRequest != null) {
                        AccessCredential credential = newRequest.credential;
                        if (credential != null) {
                            request.credential = credential;
                        }
                    }
                }
            }
        }
    }

    /**
     * Whether encryption is on is decided per session by the StartConnection or SendConfiguration
     * reply.
     */
    private byte[] encryptIfNeeded(byte[] frame) {
        if (!sessionInfo.encryptionEnabled) {
            return frame;
        }
        return encryptFrame(frame);
    }

    /**
     * Exit code 0 resets the shared counter. When SendIdentity keeps failing with 39427, the exit
     * code becomes 39472 once the count reaches retryCount. For example, with retryCount 3, the
     * third such session in a row reports 39472.
     */
    private void checkErrorCodeCounts() {
        SessionRecord summary = session;
        int exitCode = summary.exitCode;
        if (exitCode == 0) {
            wrongResponseCount = 0L;
            return;
        }
        if (exitCode == 39427 && summary.lastCommand == Command.SendIdentity.code
                && (wrongResponseCount += 1L) >= summary.config.retryCount) {
            summary.exitCode = 39472;
        }
    }

    /**
     * Skips the retry when the session started ending while the timer was pending.
     */
    private void onCharNotifyRetryTimer(Peripheral peripheral, BluetoothGattCharacteristic characteristic, long timeout, boolean set,
                                        CharacteristicListener callbackChanged, ResultCallback4 callback,
                                        ScanTimer timer, Object userData) {
        if (!sessionEnding) {
            updateCharNotifyState(peripheral, characteristic, timeout, set, callbackChanged, callback);
        }
    }

    /**
     * Attaches the finished record to the device only when the config and its device exist.
     */
    private static void updateDeviceFromSession(SessionRecord summary) {
        if (summary != null) {
            ConnectionConfig config = summary.config;
            if (config != null) {
                AccessDevice device = config.device;
                if (device != null) {
                    device.setSummary(summary);
                }
            }
        }
    }

    /**
     * Per-peripheral name of the connect watchdog, so cancelConnectWatchdog reaches the same
     * timer.
     */
    private String connectWatchdogTimerName() {
        String deviceSerial = String.valueOf(peripheral.getTimestamp());
        String result = String.format(Locale.US, "NoCancel_%s_ConnectWatchdog", deviceSerial);
        return result;
    }

    /**
     * A read error throws away the partial message and sends a NACK. Only values from the TX
     * buffer UUID are treated as packets.
     */
    private void handleTxBufferCharChanged(Peripheral rsp, BluetoothGattCharacteristic characteristic, OperationResult error) {
        logDebug("handleTxBufferCharChanged", "peripheral: %s, error: %s, state: %s", HexFormatter.toSafeString(rsp), HexFormatter.toSafeString(error), sessionState);
        if (error != null) {
            logDebug("handleTxBufferCharChanged", "Errors for read/update value for characteristic %s = %s",
                    HexFormatter.toSafeString(characteristic.getUuid()), HexFormatter.toSafeString(error));
            rejectReceivedPacket();
            return;
        }

        byte[] value = characteristic.getValue();
        logDebug("handleTxBufferCharDataChanged", "Characteristic %s contains data %s",
                HexFormatter.toSafeString(characteristic.getUuid()), HexFormatter.bytesToHex(value));
        if (txBufferCharUuid.equals(characteristic.getUuid())) {
            handleReceivedPacket(value);
        }
    }

    /**
     * Forwards the end of a quick-connect session to the scanner.
     */
    private static void onQuickConnectEnded(DeviceScanner scanner, BrokerSession broker, SessionRecord ss) {
        logDebug("requestConnection", "Session has ended");
        scanner.onSessionEnded(broker, ss);
    }

    /**
     * Connect-only entry point: it returns quietly when there is no peripheral or the broker is
     * locked, and it does not lock the broker itself. When already Connected, it reports to the
     * scanner at once; otherwise it installs the scanner callbacks and starts a session.
     */
    static void requestConnection(DeviceScanner scanner, ConnectionConfig config) {

        AccessDevice device = config.device;
        AdvertisementFrame adv;
        if (device != null) {
            adv = device.getPeripheral();
        } else {
            adv = null;
        }

        if (adv == null) {
            logDebug("requestConnection", "Device has no peripheral.");
            return;
        }

        BrokerSession broker = MessageHandlerRegistry.getOrCreateHandler(adv, config.request);

        if (broker.sessionLocked) {
            logDebug("requestConnection", "Skipping quick connect because session is locked.");
            return;
        }

        config.mode = RequestType.Connect;

        if (broker.sessionState == ConnectionState.Connected) {

            scanner.onSessionStarted(broker);

        } else {

            broker.sessionStartedDelegate = scanner::onSessionStarted;
            broker.sessionEndedDelegate = (s, r) -> onQuickConnectEnded(scanner, s, r);

            broker.startSession(config);
        }
    }

    /**
     * Does nothing with a null callback; exceptions from the callback are caught.
     */
    protected static void notifyErrorDelegate(IntCallback callback, int result) {
        if (callback != null) {
            try {
                callback.onResult(result);
            } catch (Exception e) {
                logException("safeNotify.brokerErrorDelegate", e);
            }
        }
    }

    /**
     * An owner code of 0 returns 39677, which prepareStartConnectionCommand treats as a reason to
     * fall back to partial encryption. No cached key returns 39459. Only success stores pdaKey.
     */
    private int loadPdaKey(long systemCode, long ownerCode) {

        if (ownerCode == 0L) {
            return adjustErrorCode(39677);
        }
        byte[] encryptedKPin = CookieCache.getInstance().getLegacyPdaEncryptionKey(ownerCode);

        if (null == encryptedKPin) {
            return adjustErrorCode(39459);
        }

        sessionInfo.pdaKey = encryptedKPin;

        return adjustErrorCode(0);
    }

    /**
     * Resends the packets whose bits are clear in the last mask reported by the peripheral.
     */
    private void onResendTimer(ScanTimer timer, Object userData) {
        logDebug("handleTxStatusCharChanged", "Resending missing packets after delay");
        sendNextBytes(true, lastTxStatus);
    }

    private void trace(String label) {
    }

    /**
     * Cancels the missing-packet timer of the previous message, then stores the frame in
     * outgoingPayload, so resends draw on it until the next frame. The message timeout is written
     * before transmission starts.
     */
    private void sendFrame(byte[] frame) {
        cancelMissingPacketTimer();

        outgoingPayload = ByteArrayUtils.copy(frame);
        setMessageTimeout(() -> beginTransmit());
    }

    /**
     * An exit code already set wins. Otherwise a drop once connected gives 39447. A drop during
     * connect, discovery or notification setup gives 39457 when the disconnect error was a timeout
     * and 39471 otherwise. Other states keep 0.
     */
    private int errorFromDisconnect(SessionRecord summary) {
        int exitCode = summary.exitCode;

        if (exitCode != 0) {
            logDebug("errorFromDisconnect", "Error code already set to 0x%X upon disconnect", exitCode);
            return exitCode;
        }

        switch (sessionState) {
            case Connected:
            case Authenticating:
            case Authenticated:
                exitCode = 39447;
                break;

            case Disconnected:
            case Connecting:
            case ServiceDiscovery:
            case CharNotificationSetup: {
                OperationResult error = summary.disconnectError;
                if (error != null && error.getCode() == OperationError.Timeout) {
                    exitCode = 39457;
                    break;
                }
                exitCode = 39471;
                break;
            }

            default:
                break;
        }

        return exitCode;
    }

    /**
     * Waits OBTAIN_KEY_WAIT_TIME_BETWEEN_RETRIES_MS, logs the retry in the session events, then
     * tries again with one retry fewer.
     */
    private void retryObtainKeyExecute(BrokerCommand2 command, int error, int retries, IntCallback result) {
        Sleeper.delay(
                "obtainKeyExecuteRetry",
                OBTAIN_KEY_WAIT_TIME_BETWEEN_RETRIES_MS);

        // Record retrying command
        recordRetriedCommand(command.commandId, error);

        obtainKeyExecuteWithRetries(retries - 1, result);
    }

    static void logDebug(String label, String message, Object... args) {
    }

    /**
     * Only FullyEncrypted and PartiallyEncrypted requests are kept. Any other requested mode, a
     * null request, or a missing config gives FullyEncrypted.
     */
    private EncryptionMode getPreferredEncryptionMode() {
        SessionRecord summary = session;
        EncryptionMode encryptionMode = null;
        if (summary != null) {
            ConnectionConfig config = summary.config;
            if (config != null) {
                DeviceRequest request = config.request;
                if (request != null) {
                    EncryptionMode requested = request.desiredConnectionMode;
                    if (requested != null) {
                        // Only fully or partially encrypted modes are accepted here.
                        switch (requested) {
                            case FullyEncrypted:
                            case PartiallyEncrypted:
                                encryptionMode = requested;
                                break;
                            default:
                                break;
                        }
                    } else {
                        encryptionMode = requested;
                    }
                }
            }
        }
        return encryptionMode == null ? EncryptionMode.FullyEncrypted : encryptionMode;
    }

    /**
     * Wraps a message callback so the raw reassembled frame is decrypted and checked before the
     * callback sees it.
     */
    private BrokerResponseCallback responseDelegateFor(MessageCallback callback) {
        return (error, data) -> onBrokerResponse(callback, error, data);
    }

    /**
     * Builds the command from the cookie bytes and sends it; the result goes to
     * onRtcCookieCommandPrepared.
     */
    private void programDeviceRtcCookie(IntCallback callback) {
        prepareProgramDeviceRtcCookie((result, command) -> onRtcCookieCommandPrepared(callback, result, command));
    }

    static BluetoothGattCharacteristic getCommandCharacteristic(BrokerSession s) {
        return s.commandCharacteristic;
    }

    /**
     * Appends three values: the protocol version, 1 on the first read and 0 afterwards, then 0.
     */
    private BrokerCommand2 readActivitySingleCommand(boolean reset) {
        BrokerCommand2 commandFrame;

        commandFrame = new BrokerCommand2(Command.ReadActivitySingle);
        commandFrame.appendInt(sessionInfo.protocolVersion);
        commandFrame.appendInt(reset ? 0x01 : 0x00);
        commandFrame.appendInt(0x00);
        return commandFrame;
    }

    /**
     * Sends a command when only the status code matters: the reply frame is dropped and only the
     * result is passed on.
     */
    private void sendCommand(BrokerCommand2 command, IntCallback callback) {
        sendCommandForFrame(command, new FrameCallback() {
            @Override
            public void onFrame(int result, byte[] data) {
                BrokerSession.notifyErrorDelegate(callback, result);
            }
        });
    }

    /**
     * Reads byte 2 as the system code, 3 to 6 as the owner, 7 as an RTC time and 11 as a C string.
     * The record offset is 108 for protocol 3 and id length + 12 otherwise. For example, a 5-byte
     * id gives offset 17, with the mission at 17, the event time at 21 and the activity at 25. The
     * record is stored and added to the session.
     */
    private int parseReadActivitySingle(byte[] recv_frame) {

        if (recv_frame == null) {
            logDebug("parseReadActivitySingle", " ******** frame IS NULL!!! This is a developer error! ******** ");
            return adjustErrorCode(39679);
        }

        int deviceSystemCode = ByteUtils.readUnsignedByte(recv_frame, 2);
        long deviceOwnerCode = ByteUtils.readUInt32(1, recv_frame, 3);
        long device_timestamp = ByteUtils.readRtcTime(recv_frame, 7);
        byte[] deviceIdBytes = ByteUtils.readCString(recv_frame, 11);
        String deviceId = StringCodec.toAsciiString(deviceIdBytes);

        int devId_plus_record_offset;
        if (sessionInfo.protocolVersion == FIRMWARE_VERSION_3) {
            devId_plus_record_offset = 108;
        } else {
            devId_plus_record_offset = deviceIdBytes.length + 12;
        }
        long missionId = ByteUtils.readUInt32(1, recv_frame, devId_plus_record_offset);
        long eventOffset = ByteUtils.readRtcTime(recv_frame, devId_plus_record_offset + 4);
        devId_plus_record_offset += 8;
        int activityValue = ByteUtils.readInt32(1, recv_frame, devId_plus_record_offset);

        TrackingRecord activity = new TrackingRecord();
        activity.setDeviceSystemCode((long) deviceSystemCode);
        activity.setKeySystemCode(deviceOwnerCode);
        activity.setKeyTimestamp(System.currentTimeMillis());
        activity.setKeyholderInfo(deviceId);
        activity.setDeviceSerial(session.serialNumber);
        activity.setActivityTimestamp(device_timestamp);
        activity.setDownloadType(TrackingType.Extra.getCode());
        activity.setOperationCode(activityValue);
        activity.setBrokerReferenceTime(eventOffset);
        activity.setKeySerial(missionId);

        TRDatabase.sharedInstance().addObject(TrackingRecord.class, activity);
        session.addCharacteristicCallback(new DeviceKeyRecord(activity));
        session.addConnectionListener(new KeyRecord(activity));

        return adjustErrorCode(0);
    }

    /**
     * Rejects a message longer than 16 packets. Otherwise it copies the data of each packet, after
     * the 2-byte header, to index * packet size, sets that packet's bit, and completes once every
     * bit is set. For example, 40 bytes at 18 per packet need 3 packets and mask 7.
     */
    private void handleReceivedPacket(byte[] packet) {
        int length = packet.length;
        int totalLength = ByteUtils.packetTotalLength(packet);
        int packetIndex = ByteUtils.packetIndex(packet);
        if (totalLength > maxPayloadSize()) {
            session.metrics.rxTotalPackets++;
            rejectReceivedPacket();
            return;
        }

        // One bit per packet of the complete message.
        int completeMask = (int) (Math.pow(2.0, divideRoundUp(totalLength, packetPayloadSize())) - 1.0);
        int mask = receivedPacketMask;
        // Tests whether this packet's bit was already set, so a resent packet does not count again
        // in rxTotalPackets.
        int duplicate = ((completeMask & mask) >> packetIndex & 1) == 1 ? 1 : 0;
        receivedPacketMask = mask | 1 << packetIndex;
        if (duplicate == 0) {
            session.metrics.rxTotalPackets++;
        }

        // A count of 0 marks the first packet of a new message, so the buffer is sized from that
        // packet's total-length field.
        if (receivedBytes == 0) {
            incomingPayload = new byte[totalLength];
        }

        int offset = packetIndex * packetPayloadSize();
        int dataLength = length - 2;
        // Rejects a packet whose data would overflow the buffer, for example index 2 at 18 bytes
        // per packet in a 40-byte message carrying more than 4 bytes.
        if (offset + dataLength > incomingPayload.length) {
            rejectReceivedPacket();
            return;
        }

        ByteUtils.copyBytes(ByteArrayUtils.copyRange(packet, 2, dataLength), 0, incomingPayload, offset, dataLength);
        receivedBytes += dataLength;
        cancelMissingPacketTimer();

        // Each packet stored restarts the missing-packet timer, so 10 seconds without progress
        // triggers a NACK.
        if (receivedPacketMask == completeMask) {
            completeBrokerResponse(null, incomingPayload);
        } else {
            startMissingPacketTimer();
        }
    }

    /**
     * Static accessors such as this one let the anonymous callbacks and other classes reach
     * private state and steps.
     */
    static boolean isInterrupted(BrokerSession s) {
        return s.sessionInterrupted;
    }

    /**
     * Authentication used for the RTC update: the device's auth cookie becomes the only record,
     * then StartConnection and SendIdentity run. No credential key data is loaded here.
     */
    private void authenticateForRtcUpdate() {
        changeState(ConnectionState.Authenticating);
        session.metrics.startAuthenticateTimer();

        sessionInfo.records = new ArrayList<>();
        sessionInfo.records.add(session.config.device.getAuthCookie().getData());

        startConnectionAndIdentify(result -> onRtcAuthenticated(result));
    }

    /**
     * The request's bleBusyTimeout is in seconds and is converted to milliseconds, so 0.5 gives
     * 500. Without it, 200 ms is used.
     */
    private long retryDelay() {
        SessionRecord summary = session;
        if (summary != null) {
            ConnectionConfig config = summary.config;
            if (config != null) {
                DeviceRequest request = config.request;
                if (request != null) {
                    Double delaySeconds = request.bleBusyTimeout;
                    if (delaySeconds != null) {
                        long total_time_ms = (long) (delaySeconds * 1000.0);
                        return total_time_ms;
                    }
                }
            }
        }

        return 200L;
    }

    /**
     * Needs kPin, the nonce from StartConnection and the credential key data set in authenticate.
     */
    private int prepareKeyPayload() {
        sessionInfo.keyPayload = CipherHelper.createKeyPayload(sessionInfo.kPin, sessionInfo.nonce, sessionInfo.keyData);
        return adjustErrorCode(0);
    }

    static void setConnectTimedOut(BrokerSession s, boolean timedOut) {
        s.connectTimedOut = timedOut;
    }

    /**
     * Reads records 0 to size - 1, one at a time. Each index after 0 is first passed to the error
     * callback, and the loop ends when the index reaches size. For example, with size 2, reads 0
     * and 1 are sent and index 2 runs the done callback. Only the first read asks for a reset.
     */
    private void readActivityStep(int size, int pending_response, ErrorCallback error, VoidCallback callback) {

        if (pending_response != 0) {
            ErrorCallback.safeInvoke(error, pending_response);
        }

        if (pending_response >= size) {
            notifyVoidDelegate(callback);
        } else {
            readActivitySingle(pending_response == 0, new ResultCallback2(this, callback, size, pending_response, error));
        }
    }

    /**
     * RTC authentication finishes with StartConnection and SendIdentity; a failure ends the
     * session.
     */
    private void onRtcAuthenticated(int result) {
        if (result != 0) {
            endSessionWithErrorCode(result);
        } else {
            sessionAuthenticated();
        }
    }

    /**
     * Byte 0 must match the command id or its ack-error id, else 39427. A frame shorter than 2
     * bytes gives 39426. An ack-error frame with non-zero status returns status + 0x9000,
     * bypassing adjustErrorCode; for example, status 5 gives 0x9005.
     */
    private int checkResponse(byte[] recv_frame) {
        if (recv_frame == null) {
            return adjustErrorCode(39441);
        }

        if (recv_frame.length < 2) {
            return adjustErrorCode(39426);
        }

        int response_command = ByteUtils.readUnsignedByte(recv_frame, 0);
        BrokerCommand2 command = sessionInfo.channel;
        if ((response_command != command.commandId) && (response_command != command.ackErrorId)) {
            return adjustErrorCode(39427);
        }

        int status = ByteUtils.readUnsignedByte(recv_frame, 1);
        if ((response_command == sessionInfo.channel.ackErrorId) && (status != 0)) {
            return status + 0x9000;
        }

        return adjustErrorCode(0);
    }

    static boolean hasCharacteristics(BrokerSession s) {
        return s.findCharacteristics();
    }

    /**
     * Starts the back-read loop at index 0, so the first read resets.
     */
    private void readActivityRecords(int size, ErrorCallback error, VoidCallback callback) {
        readActivityStep(size, 0, error, callback);
    }

    /**
     * Updates the device clock through the server-supplied cookie. It rejects a device with no
     * peripheral or no auth cookie, and a locked broker, through reportSessionError without
     * connecting. Otherwise it locks the broker, installs RTC-specific delegates and starts or
     * resumes as doBrokerSession does.
     */
    static void remoteUpdateRtc(ConnectionConfig config, DeviceActionCallback resultDelegate) {

        AccessDevice device = config.device;

        if (device.getPeripheral() == null) {
            FrameworkError error = FrameworkError.invalidParam("device", "Must obtain device object from scanning.");
            reportSessionError(device, config, BrokerCommand.RemoteRtcUpdate, RequestType.UpdateRtc, error, (ss, e) -> notifyMissingPeripheral(resultDelegate, device, error, ss, e));
            return;
        }
        if (!device.hasAuthCookie()) {
            FrameworkError error = FrameworkError.invalidParam("authCookie", "No permission for this device.");
            reportSessionError(device, config, BrokerCommand.RemoteRtcUpdate, RequestType.UpdateRtc, error, (ss, e) -> notifyNoPermission(resultDelegate, device, error, ss, e));
            return;
        }

        BrokerSession broker = MessageHandlerRegistry.getOrCreateHandler(device.getPeripheral(), config.request);
        broker.trace("remoteUpdateRtc");

        if (broker.sessionLocked) {
            logDebug("remoteUpdateRtc", "Session locked by another caller, cannot proceed with remoteUpdateRtc");
            FrameworkError error = FrameworkError.fromCode(39464);
            reportSessionError(device, config, BrokerCommand.RemoteRtcUpdate, RequestType.UpdateRtc, error, (ss, e) -> notifySessionLocked(resultDelegate, device, error, ss, e));
            return;
        }

        ConnectionState state = broker.sessionState;
        if ((state == ConnectionState.Connecting) ||
                (state == ConnectionState.Connected) ||
                (state == ConnectionState.Authenticating) ||
                (state == ConnectionState.Authenticated)) {
            AccessDevice activeDevice = config.device = broker.getDeviceLink();
            config.request.device = activeDevice;
        }

        broker.sessionLocked = true;
        BrokerCommand action = config.command = BrokerCommand.RemoteRtcUpdate;
        SessionRecord summary = broker.session;
        if (null != summary) {
            summary.connectionMode = action;
        }
        // Restores the caller's device after the in-progress check above may have replaced it. The
        // request's device keeps the replacement.
        config.device = device;
        config.mode = RequestType.UpdateRtc;

        logDebug("remoteUpdateRtc", "Setting session started callback for %s for updateRtc", broker.peripheral.getDescription());
        broker.sessionStartedDelegate = s -> s.authenticateForRtcUpdate();
        broker.sessionAuthenticatedDelegate = s -> s.performRemoteRtcUpdate();
        broker.sessionEndedDelegate = (s, ss) -> onRemoteRtcSessionEnded(resultDelegate, s, ss);

        broker.resetMetrics();

        config.pairingCode = broker.sessionState.code;

        ConnectionState currentState = broker.sessionState;
        if (currentState == ConnectionState.Authenticated) {

            // Send the command
            broker.performRemoteRtcUpdate();

        } else if (currentState == ConnectionState.Disconnected) {

            // Start a session to connect to the device
            broker.startSession(config);

        } else if (currentState == ConnectionState.Connected) {

            broker.sessionStartedDelegate.onSessionStarted(broker);
        }
    }

    /**
     * Failures end the session with distinct codes: 39466 when discovery fails, 39469 when the
     * service is missing and 39470 when a required characteristic is missing. An interrupt during
     * discovery ends the session before notifications are touched.
     */
    private void discoverServices(long bleTimeout) {
        changeState(ConnectionState.ServiceDiscovery);
        session.metrics.beginServiceDiscovery();

        this.peripheral.discoverServices(bleTimeout, new ResultCallback4() {
            @Override
            public void onComplete(Peripheral rsp, OperationResult error) {
                if (error != null) {
                    BrokerSession broker = BrokerSession.this;
                    broker.session.serviceDiscoveryError = error;
                    BrokerSession.endWithError(broker, 39466);
                } else if (!BrokerSession.hasService(BrokerSession.this, rsp.getServices())) {
                    BrokerSession.endWithError(BrokerSession.this, 39469);
                } else if (!BrokerSession.hasCharacteristics(BrokerSession.this)) {
                    BrokerSession.endWithError(BrokerSession.this, 39470);
                } else {
                    BrokerSession broker = BrokerSession.this;
                    if (BrokerSession.isInterrupted(broker)) {
                        BrokerSession.logDebugMessage("onConnected", "Session has been interrupted, aborting connection before char setup",
                                new Object[0]);
                        BrokerSession.this.endSession();
                        return;
                    }
                    BrokerSession.startCharNotificationSetup(broker, bleTimeout);
                }
            }
        });
    }

    /**
     * Static bridge to errorFromDisconnect for callers outside the class.
     */
    static int getErrorFromDisconnect(BrokerSession s, SessionRecord summary) {
        return s.errorFromDisconnect(summary);
    }

    /**
     * A failed write falls back to 23. Either way negotiation is marked finished and transmission
     * continues.
     */
    private void onFrameSizeWritten(int frame_size, VoidCallback doneRunning, Peripheral rsp, BluetoothGattCharacteristic characteristic, OperationResult error) {
        if (error == null) {
            session.mtu = frame_size;
        } else {
            session.mtu = BLE_DEFAULT_MTU;
        }

        sessionInfo.frameSizeNegotiated = true;
        notifyVoidDelegate(doneRunning);
    }

    /**
     * Open request: runs doBrokerSession with ObtainKeyExecute as the action and hands the
     * resulting key record and listeners to the caller.
     */
    static void requestOpen(ConnectionConfig config, DeviceOpenCallback callback) {
        doBrokerSession(config.device, config, BrokerCommand.ObtainKey, RequestType.RequestOpen, (s, e) -> startObtainKey(s, e), (e, s) -> onObtainKeyResult(callback, config, e, s));
    }

    /**
     * A frame of just the first type-0 legacy cookie. Without that cookie, the command fails with
     * 39435 and nothing is sent.
     */
    private void prepareSendIdentityCommand(CommandCallback callback) {
        byte[] keyParams = CookieCache.getInstance().getFirstRawLegacyCookieType0();
        if (null == keyParams) {
            notifyCommandDelegate(callback, 39435, null);
            return;
        }
        BrokerCommand2 cmd = new BrokerCommand2(Command.SendIdentity);
        cmd.appendBytes(keyParams);

        notifyCommandDelegate(callback, 0, cmd);
    }

    /**
     * Sends SendConfiguration and parses the reply, which sets kPin and, in partial mode, turns
     * encryption on. Build and transport errors skip parsing.
     */
    private void sendConfiguration(IntCallback callback) {
        prepareSendConfigurationCommand(new CommandCallback() {
            @Override
            public void onPrepared(int result, BrokerCommand2 command) {
                if (result != 0) {
                    BrokerSession.notifyErrorDelegate(callback, result);
                } else {
                    BrokerSession.this.sendCommandForFrame(command, new FrameCallback() {
                        @Override
                        public void onFrame(int error, byte[] frame) {
                            if (error != 0) {
                                BrokerSession.notifyErrorDelegate(callback, error);
                            } else {
                                int parseResult = BrokerSession.handleSendConfigurationReply(BrokerSession.this, frame);
                                BrokerSession.notifyErrorDelegate(callback, parseResult);
                            }
                        }
                    });
                }
            }
        });
    }

    static void changeCharNotifyState(BrokerSession s, Peripheral peripheral, BluetoothGattCharacteristic characteristic, long timeout, boolean set,
                                      CharacteristicListener callbackChanged, ResultCallback4 callback) {
        s.updateCharNotifyState(peripheral, characteristic, timeout, set, callbackChanged, callback);
    }

    /**
     * Clearing commandPending here means that from this point an interrupt no longer forces a
     * disconnect. Each retry rebuilds the command.
     */
    private void obtainKeyExecuteWithRetries(int retries, IntCallback callback) {
        BrokerCommand2 cmd = obtainKeyExecuteCommand();
        commandPending = false;

        sendCommandForFrame(cmd, (error, data) -> onObtainKeyExecuteReply(retries, cmd, callback, error, data));
    }

    /**
     * Started step of doBrokerSession: authenticate with the request stored in the config.
     */
    private static void onDoBrokerSessionStarted(ConnectionConfig config, BrokerSession s) {
        s.authenticate(config.request);
    }

    /**
     * Does nothing with a null callback; exceptions from the callback are caught.
     */
    private static void notifySessionResult(SessionResultCallback resultCallback, FrameworkError error, SessionRecord ss) {

        if (resultCallback != null) {
            try {
                resultCallback.onResult(error, ss);
            } catch (Exception e) {
                logException("safeNotify.errorDelegate", e);
            }
        }
    }

    /**
     * Returns null without a context, which isPeripheralConnected treats as not connected.
     */
    private Peripheral.ConnectionState getPeripheralConnectionState() {
        Context context = getContext();
        if (context != null) {
            return peripheral.getConnectionState(context);
        }
        return null;
    }

    static void onTxBufferChanged(BrokerSession s, Peripheral rsp, BluetoothGattCharacteristic characteristic, OperationResult error) {
        s.handleTxBufferCharChanged(rsp, characteristic, error);
    }

    /**
     * Retries only error 36998 while retries remain, scheduling through Sleeper.runAfterDelay. Any
     * other error, or none left, is reported. Success reports the result of parsing the reference
     * time.
     */
    private void onObtainKeyExecuteReply(int i, BrokerCommand2 time_cmd, IntCallback callback, int error, byte[] data) {
        if (error != 0) {
            if (isRetryableError(error) && i > 0) {
                Sleeper.runAfterDelay(() -> retryObtainKeyExecute(time_cmd, error, i, callback));
            } else {
                notifyErrorDelegate(callback, error);
            }
        } else {
            notifyErrorDelegate(callback, parseObtainKeyExecute(data));
        }
    }

    /**
     * A restart forces the state to Disconnected through the argument expression of the log call,
     * and keeps the existing SessionRecord. A fresh start builds a new record, clears the
     * interrupt flag, checks preconditions, acquires the peripheral and arms the connect watchdog.
     * Both then move to Connecting and connect.
     */
    private void doStartSession(ConnectionConfig config, boolean isRestart) {
        if (isRestart) {
            logDebug("doStartSession", "This is restart, forcing session state to disconnected.", sessionState = ConnectionState.Disconnected);
        }

        // If the radio reports Disconnected while the state says otherwise, the state is trusted
        // no further: it is reset and the lock is dropped so the new start can proceed.
        if (getPeripheralConnectionState() == Peripheral.ConnectionState.Disconnected) {
            if (sessionState != ConnectionState.Disconnected) {
                sessionState = ConnectionState.Disconnected;
                sessionLocked = false;
                logDebug("doStartSession", "Session State is not idle (%s), but actual device state is disconnected, forcing session state to Disconnected",
                        ConnectionState.Disconnected);
            }
        }

        if (sessionState != ConnectionState.Disconnected) {
            logDebug("doStartSession", "Session State is not idle, can't start now, state: %s", sessionState);
            return;
        }

        if (!isRestart) {

            session = new SessionRecord();

            session.config = config;
            session.connectionMode = config.command;

            session.major = peripheral.major;
            session.minor = peripheral.minor;
            session.scanResult = peripheral;
            AccessDevice d = getDeviceLink();
            if (d != null) {
                session.deviceId = d.getSerialNumber();
            }

            session.resetMetrics();

            sessionInterrupted = false;

            commandPending = true;

            // A failed precondition still goes through endSession, so the ended delegate fires
            // with exit code 39465 and the recorded error.
            FrameworkError error = canStartSession();
            if (error != null) {
                logWarning("doStartSession", "Start Session Error: " + HexFormatter.toSafeString(error));
                session.exitCode = 39465;
                session.startSessionError = error;
                endSession();
                return;
            }

            peripheral.acquire();

            startConnectWatchdog();
        } else {
            // On a restart, the errors of the previous attempt are kept in the session record
            // before the new attempt begins.
            session.recordErrors();
        }

        changeState(ConnectionState.Connecting);
        // Cleared on each attempt, so a restarted session can be ended again.
        sessionEnding = false;

        SessionRecord summary = session;
        ConnectionConfig summaryConfig = summary.config;
        long bleTimeout = summaryConfig.bleTimeout;
        long connectTimeout = summaryConfig.connectionTimeout;

        // Counts the attempt; restartSession's delay and shouldRestartSession's limit both use
        // this counter.
        summary.metrics.onConnectAttempt();

        long charNotificationTimeout = session.config.postConnectSleep;

        // postConnectSleep is what SessionConnectListener receives as its notification timeout.
        UuidUtil.connect(config.context, peripheral, sessionFlag, bleTimeout,
                connectTimeout, new SessionConnectListener(this, charNotificationTimeout, bleTimeout));
    }

    private static void notifyVoidDelegate(VoidCallback callback) {
        if (callback != null) {
            try {
                callback.run();
            } catch (Exception e) {
                logException("safeNotify.voidDelegate", e);
            }
        }
    }

    /**
     * Builds SendIdentity and sends it; build errors reach the callback without sending.
     */
    private void sendIdentity(IntCallback callback) {
        prepareSendIdentityCommand(new CommandCallback() {
            @Override
            public void onPrepared(int result, BrokerCommand2 command) {
                if (result != 0) {
                    BrokerSession.notifyErrorDelegate(callback, result);
                } else {
                    BrokerSession.sendSessionCommand(BrokerSession.this, command, callback);
                }
            }
        });
    }

    static void sendSessionCommand(BrokerSession s, BrokerCommand2 command, IntCallback callback) {
        s.sendCommand(command, callback);
    }

    /**
     * Only a real change writes the state.
     */
    private void changeState(ConnectionState state) {
        ConnectionState prev = sessionState;
        if (prev != state) {
            sessionState = state;
            logDebug("changeState", "Broker session state changed from %s to %s", prev, state);
        }
    }

    /**
     * Enters ClosingConnection before sending, so isConnectionActive returns false from now on.
     */
    private void sendCloseConnection(IntCallback callback) {
        changeState(ConnectionState.ClosingConnection);
        sendCommand(closeConnectionCommand(), callback);
    }

    /**
     * Follows session, then config, then context; any missing link gives null.
     */
    private Context getContext() {
        SessionRecord summary = session;
        if (summary != null) {
            ConnectionConfig config = summary.config;
            if (config != null) {
                Context context = config.context;
                if (context != null) {
                    return context;
                }
            }
        }
        return null;
    }

    static void doStartSessionFor(BrokerSession s, ConnectionConfig config, boolean isRestart) {
        s.doStartSession(config, isRestart);
    }

    /**
     * Tells the scanner the session started, then authenticates with the quick request.
     */
    private static void onQuickAuthenticateStarted(DeviceScanner scanner, BrokerSession broker, ConnectionConfig config, BrokerSession ss) {
        scanner.onSessionStarted(broker);
        ss.authenticate(config.request);
    }

    /**
     * Obtain-key chain, fourth step: ObtainKey has succeeded, so ObtainKeyAuthorize is sent with
     * the auth cookie record.
     */
    private void onObtainKeySent(IntCallback callback, int result) {
        if (result != 0) {
            endSessionWithErrorCode(result);
        } else {
            sendObtainKeyAuthorize(callback);
        }
    }

    static void setSessionState(BrokerSession s, ConnectionState state) {
        s.changeState(state);
    }

    private static void onQuickAuthenticateEnded(DeviceScanner scanner, BrokerSession s, SessionRecord ss) {
        logDebug("requestAuthenticate", "Session has ended");
        scanner.onSessionEnded(s, ss);
    }

    /**
     * Once the ObtainKey command is built, sends it; only the status matters.
     */
    private void onObtainKeyPrepared(IntCallback callback, int result, BrokerCommand2 command) {
        if (result != 0) {
            notifyErrorDelegate(callback, result);
        } else {
            sendCommand(command, callback);
        }
    }

    /**
     * Defaults to 241. A requested size of 241 or less is used, but never below 23; anything
     * larger keeps 241. For example, 100 gives 100, 10 gives 23, 300 gives 241, and null gives
     * 241.
     */
    private Integer preferredFrameSize() {
        SessionRecord summary = session;
        int frameSize = 241;
        if (summary != null) {
            ConnectionConfig config = summary.config;
            if (config != null) {
                DeviceRequest request = config.request;
                if (request != null) {
                    Integer requested = request.desiredMtuSize;
                    if (requested != null) {
                        int value = requested;
                        if (value <= 241) {
                            frameSize = BLE_DEFAULT_MTU;
                            if (value >= BLE_DEFAULT_MTU) {
                                frameSize = value;
                            }
                        }
                    }
                }
            }
        }
        return frameSize;
    }

    static void disconnect(BrokerSession s, String caller) {
        s.disconnectFromBroker(caller);
    }

    /**
     * Authentication chain done: continue with back reads or report authentication; any failure
     * ends the session.
     */
    private void onConnectionAuthenticated(DeviceRequest request, int result) {
        if (result != 0) {
            endSessionWithErrorCode(result);
        } else {
            onAuthenticationComplete(request);
        }
    }

    /**
     * Quick authenticate from the scanner: it skips tethered devices and locked brokers. On the
     * StartConnectionCommand subtype, the request's tethering flag is taken from the device
     * history, and that flag switches the mode to RequestTether. When connected, the started
     * delegate fires directly; otherwise a session is started.
     */
    static void requestAuthenticate(DeviceScanner scanner, ConnectionConfig config) {

        if (config.device.getPeripheral() == null) {
            logDebug("requestAuthenticate", "Device has no peripheral.");
            return;
        }

        if (config.device.getConnectionState() == AccessDevice.ConnectionState.Tethered) {
            logDebug("requestAuthenticate", "Device is tethered, do not attempt a direct connection.");
            return;
        }

        BrokerSession broker = MessageHandlerRegistry.getOrCreateHandler(config.device.getPeripheral(), config.request);

        // The tethering flag is only evaluated for this session type.
        if (broker instanceof StartConnectionCommand) {
            config.request.useTethering = isTetheringTracked(config.device);
        }

        if (broker.sessionLocked) {
            logDebug("requestAuthenticate", "Skipping quick authenticate because session is locked.");
            return;
        }

        config.mode = RequestType.Authenticate;
        if (config.request.useTethering) {
            config.mode = RequestType.RequestTether;
        }

        broker.sessionStartedDelegate = s -> onQuickAuthenticateStarted(scanner, broker, config, s);
        broker.sessionAuthenticatedDelegate = s -> onQuickAuthenticated(s);
        broker.sessionEndedDelegate = (s, r) -> onQuickAuthenticateEnded(scanner, s, r);

        ConnectionState state = broker.sessionState;
        if (state == ConnectionState.Connected) {

            logDebug("requestAuthenticate", "Session already active, proceeding to authentication");
            scanner.onSessionStarted(broker);
            // The running session keeps its own request, so only the tethering decision is copied
            // into it before authenticating.
            broker.session.config.request.useTethering = config.request.useTethering;
            broker.sessionStartedDelegate.onSessionStarted(broker);

        } else {
            // For a session already in progress, the scanner hears about it now, because
            // startSession will return early on a non-Disconnected state.
            if (state != ConnectionState.Disconnected) {
                scanner.onSessionStarted(broker);
            }

            broker.startSession(config);
        }
    }

    /**
     * Parses the StartConnection reply only after a clean transport result.
     */
    private void onStartConnectionReply(IntCallback callback, int error, byte[] data) {
        if (error != 0) {
            notifyErrorDelegate(callback, error);
        } else {
            notifyErrorDelegate(callback, parseStartConnectionReply(data));
        }
    }

    /**
     * Builds the ReleaseShackle command and sends it; the result goes to onReleaseShacklePrepared.
     */
    private void releaseShackle(IntCallback callback) {
        prepareReleaseShackleCommand((result, releaseShackle) -> onReleaseShacklePrepared(callback, result, releaseShackle));
    }

    /**
     * Static bridge that lets the write callback in transmitPackets send the next slice.
     */
    static void transmitRemaining(BrokerSession s, ArrayList<byte[]> theSlices) {
        s.transmitPackets(theSlices);
    }

    /**
     * A message flagged with 39474 is discarded: the response delegate is restored, because
     * completeBrokerResponse has already cleared it, and a NACK asks for the whole message again.
     */
    private void onDecodedResponse(MessageCallback callback, int error, Object values) {
        if (isOutOfRangeFrame(error)) {
            // Re-arm the response delegate and ask the broker to resend.
            brokerResponseDelegate = responseDelegateFor(callback);
            rejectReceivedPacket();
            return;
        }

        session.metrics.stopLastBrokerCommand();
        notifyMessageDelegate(callback, error, values);
    }

    /**
     * When the radio is connected, notifications are switched off first and the disconnect is
     * issued from that callback. That branch does not call notifySessionEnded itself. Otherwise it
     * disconnects at once, then restarts or finishes the session depending on
     * shouldRestartSession.
     */
    private void disconnectFromBroker(String caller) {
        trace("disconnectFromBroker");
        if (getPeripheralConnectionState() == Peripheral.ConnectionState.Connected) {
            session.metrics.startDisconnectTimer();
            changeState(ConnectionState.CharNotificationTeardown);
            updateCharNotifyState(peripheral, session.config.bleTimeout, false, new ResultCallback4() {
                @Override
                public void onComplete(Peripheral rsp, OperationResult error) {
                    SessionRecord summary = BrokerSession.this.session;
                    // The teardown error is recorded but does not stop the disconnect.
                    summary.characteristicNotifyStateTeardownError = error;
                    summary.metrics.startDisconnectTimer();
                    BrokerSession.setSessionState(BrokerSession.this, ConnectionState.Disconnecting);
                    UuidUtil.disconnect(rsp);
                }
            });
        } else {
            UuidUtil.disconnect(peripheral);
            if (shouldRestartSession("disconnectFromBroker")) {
                restartSession("disconnectFromBroker");
            } else {
                notifySessionEnded("disconnectFromBroker");
            }
        }
    }

    /**
     * Only the first error argument is forwarded, matching the lambda shape that remoteUpdateRtc
     * uses.
     */
    private static void notifySessionLocked(DeviceActionCallback resultDelegate, AccessDevice d, FrameworkError error0, FrameworkError error1, SessionRecord e) {
        notifyDeviceAction(resultDelegate, d, error0);
    }

    /**
     * Static bridge to resetConnection.
     */
    static void resetPeripheralConnection(BrokerSession s, boolean reset, VoidCallback callback) {
        s.resetConnection(reset, callback);
    }

    /**
     * A decryption error reaches the callback with no data. A bad response header reaches it with
     * the raw frame and the checkResponse code. Only a valid frame goes to the handleResponseFrame
     * hook.
     */
    private void onDecryptedFrame(MessageCallback callback, int error, byte[] frame) {
        if (error != 0) {
            notifyMessageDelegate(callback, error, null);
            return;
        }

        int r_frame_decode = checkResponse(frame);
        if (r_frame_decode != 0) {
            notifyMessageDelegate(callback, r_frame_decode, frame);
        } else {
            handleResponseFrame(frame, callback);
        }
    }

    private static void logException(String label, Exception e) {
    }

    /**
     * Rearms the missing-packet timer only when the NACK was written.
     */
    private void onNackSent(Peripheral rsp, BluetoothGattCharacteristic characteristic, OperationResult error) {
        if (error == null) {
            startMissingPacketTimer();
        }
    }

    private void sendObtainKeyAuthorize(IntCallback callback) {
        sendCommand(obtainKeyAuthorizeCommand(), callback);
    }

    static boolean hasService(BrokerSession s, List<BluetoothGattService> services) {
        return s.findService(services);
    }

    /**
     * Any transport error is reported as 39428 with no data, and the command timer is stopped.
     * Otherwise the frame is decoded.
     */
    private void onBrokerResponse(MessageCallback callback, FrameworkError error, byte[] data) {
        if (error != null) {
            session.metrics.stopLastBrokerCommand();
            notifyMessageDelegate(callback, 39428, null);
        } else {
            receiveFrame(data, (result, values) -> onDecodedResponse(callback, result, values));
        }
    }

    /**
     * The only logger here that passes messages on, to TRFramework.logFramework.
     */
    private static void logWarning(String label, String message, Object... args) {
        TRFramework.logFramework(BrokerSession.class, label, message, args);
    }

    /**
     * Marks the session stopped, so adjustErrorCode returns 39442, and interrupts it.
     */
    private void onReceiveWatchdogTimer(ScanTimer timer, Object userData) {
        sessionStopped = true;

        interrupt(s -> onReceiveWatchdogInterrupted(s));
    }

    /**
     * Static bridge to endSessionWithErrorCode, used by the anonymous callbacks.
     */
    static void endWithError(BrokerSession s, int error) {
        s.endSessionWithErrorCode(error);
    }

    /**
     * Writes the slices one at a time without response, removing each one only after a successful
     * write. A failed write leaves the rest unsent, and the receive watchdog started by
     * transmitFrame then bounds the wait. An interrupt ends the session instead.
     */
    private void transmitPackets(ArrayList<byte[]> theSlices) {

        if (sessionInterrupted) {
            logDebug("transmitPackets", "Session has been interrupted, aborting send.");
            endSession();
            return;
        }

        if (theSlices.size() > 0) {
            this.peripheral.writeNoResponse(rxCharacteristic, theSlices.get(0), session.config.bleTimeout, new CharacteristicListener() {
                @Override
                public void onCharacteristicResult(Peripheral rsp, BluetoothGattCharacteristic characteristic, OperationResult error) {
                    if (error == null) {
                        theSlices.remove(0);
                        BrokerSession.transmitRemaining(BrokerSession.this, theSlices);
                    }
                }
            });
        }
    }

    /**
     * Copies only intentType from the new request onto the running one.
     */
    private synchronized void mergeOptions(ConnectionConfig config) {
        SessionRecord summary = session;
        if (summary != null) {
            ConnectionConfig current = summary.config;
            if (current != null) {
                DeviceRequest request = current.request;
                if (request != null && config != null) {
                    DeviceRequest newRequest = config.request;
                    if (newRequest != null) {
                        request.intentType = newRequest.intentType;
                    }
                }
            }
        }
    }

    /**
     * Builds ObtainKey and sends it; the result goes to onObtainKeyPrepared.
     */
    private void sendObtainKey(IntCallback callback) {
        prepareObtainKeyCommand((result, command) -> onObtainKeyPrepared(callback, result, command));
    }

    /**
     * Static bridge to setupCharNotifications.
     */
    static void startCharNotificationSetup(BrokerSession s, long timeout) {
        s.setupCharNotifications(timeout);
    }

    /**
     * Does nothing with a null callback; exceptions from the callback are caught.
     */
    protected static void notifyCommandDelegate(CommandCallback callback, int errorCode, BrokerCommand2 command) {
        if (callback != null) {
            try {
                callback.onPrepared(errorCode, command);
            } catch (Exception e) {
                logException("safeNotify.prepareCommandDelegate", e);
            }
        }
    }

    /**
     * Splits outgoingPayload into packets of packet-size bytes, each with a 2-byte header. On a
     * resend, only the indices whose bit in receivedMask is clear are rebuilt. The receive state
     * is cleared before transmission so the reply starts a fresh buffer.
     */
    private void sendNextBytes(boolean resend, int receivedMask) {
        int payloadSize = packetPayloadSize();
        int packetCount = divideRoundUp(outgoingPayload.length, payloadSize);
        if (resend) {
            logDebug("sendNextBytes", "Re-sending over packets due to packets lost. Packets received by box: %d (%s)", receivedMask,
                    StringCodec.toBinaryString(receivedMask));
        }

        ArrayList<byte[]> packets = new ArrayList<>();
        for (int index = 0; index < packetCount; index++) {
            if (!resend || (1 << index & receivedMask) == 0) {
                // Header: low byte of total length, then high length bits with the packet index in the upper nibble.
                int length = outgoingPayload.length;
                int lengthLow = length & 0xff;
                // For example, a 300-byte payload at index 2 gives a low byte of 44 and a second
                // byte of 1 | 32 = 33.
                int header = length >> 8 & 0xf | index << 4;
                int offset = packetPayloadSize() * index;
                byte[] payload = outgoingPayload;
                int chunkLength;
                // Full packets carry packet-size bytes and the last carries the rest. For example,
                // 40 bytes at 18 per packet give 18, 18 and 4.
                if (payload.length > (index + 1) * payloadSize) {
                    chunkLength = packetPayloadSize();
                } else {
                    chunkLength = payload.length - index * payloadSize;
                }

                byte[] packet = new byte[chunkLength + 2];
                ByteUtils.writeUInt8(packet, 0, lengthLow);
                ByteUtils.writeUInt8(packet, 1, header);
                ByteUtils.copyBytes(outgoingPayload, offset, packet, 2, chunkLength);
                logDebug("sendNextBytes", "Sending next bytes: %s", HexFormatter.bytesToHex(packet));
                packets.add(packet);
                if (resend) {
                    session.metrics.txRetryPackets++;
                } else {
                    session.metrics.txTotalPackets++;
                }
            }
        }

        receivedBytes = 0;
        receivedPacketMask = 0;
        startMissingPacketTimer();
        transmitPackets(packets);
    }

    /**
     * Finishes a session once. It cancels the missing-packet and connect timers, then settles the
     * exit code through adjustErrorCode and checkErrorCodeCounts. It finishes and reports metrics,
     * then either stores the session for later or saves a tracking record. Finally it unregisters,
     * unlocks, and fires the ended delegate followed by the interrupt delegate.
     */
    private void notifySessionEnded(String caller) {

        // Make sure there is actually a real session present.
        if (MessageHandlerRegistry.getHandler(peripheral) == null) {
            logDebug("notifySessionEnded." + caller, "Session has already ended, nothing to do.");
            return;
        }

        cancelMissingPacketTimer();

        cancelConnectWatchdog();

        SessionRecord summary = session;
        int originalExitCode = summary.exitCode;
        summary.exitCode = adjustErrorCode(originalExitCode);
        logDebug("notifySessionEnded." + caller, "Session summary exit code changed from %X to %X", originalExitCode, session.exitCode);

        originalExitCode = session.exitCode;
        checkErrorCodeCounts();
        logDebug("notifySessionEnded." + caller, "Session summary exit code changed from %X to %X after checking error code counts", originalExitCode, session.exitCode);

        session.finishMetrics();

        logDebug("notifySessionEnded." + caller, "Session Ended for %s, currentState: %s, exitCode: 0x%X, disconnectError: %s",
                peripheral.getDescription(), sessionState, session.exitCode, HexFormatter.toSafeString(session.disconnectError));

        // A session without a label is recorded as EndHostSession with no reference time.
        if (HexFormatter.isEmptyString(session.label)) {
            session.connectionMode = BrokerCommand.EndHostSession;
            session.brokerReferenceTime = 0L;
        }

        // A session that never started, with exit code 39465, reports fresh metrics, not the
        // partial ones.
        if (session.exitCode == 39465) {
            session.metrics = new ConnectionStats();
        }

        session.reportMetrics();

        // Exit code 39676 hands the whole session to PendingTracking, and no tracking record is
        // written now.
        if (session.exitCode == 39676) {

            PendingTracking.store(this);

        } else {

            TrackingRecord t = TRDatabase.sharedInstance().addTrackingFromBrokerAction(session);
            if (t != null) {
                session.key = new KeyRecord(t);
            }
        }

        // Unregistering makes the guard at the top of this method stop any second call.
        MessageHandlerRegistry.unregister(this);

        SessionEndedCallback callback = sessionEndedDelegate;
        sessionEndedDelegate = null;

        // The lock is dropped before the ended delegate runs, so the delegate can start a new
        // request on this broker.
        sessionLocked = false;

        peripheral.acquire();

        notifySessionEndedDelegate(callback, this, session);

        InterruptCallback interruptCallback = interruptDelegate;
        interruptDelegate = null;

        notifyInterruptComplete(interruptCallback, this);
    }

    /**
     * Static bridge that routes command characteristic notifications to the resend logic.
     */
    static void onTxStatusChanged(BrokerSession s, Peripheral rsp, BluetoothGattCharacteristic characteristic, OperationResult error) {
        s.handleTxStatusCharChanged(rsp, characteristic, error);
    }

    /**
     * Runs the caller's action with endSessionWithErrorCode as its completion, so the action's
     * result becomes the exit code.
     */
    private static void startBrokerAction(SessionStartCallback callback, BrokerSession s) {
        SessionStartCallback.safeInvoke(callback, s, s::endSessionWithErrorCode);
    }

    /**
     * With disconnect true, resets the peripheral and completes once the reset reports, whatever
     * its success; otherwise it completes at once.
     */
    private void resetConnection(boolean disconnect, VoidCallback completionCallback) {

        if (disconnect) {
            this.peripheral.reset(new ResetCallback() {
                @Override
                public void onReset(Peripheral rsp, boolean success) {
                    BrokerSession.notifyVoid(completionCallback);
                }
            });
        } else {
            notifyVoidDelegate(completionCallback);
        }
    }

    /**
     * Cancels the connect watchdog by its per-peripheral name.
     */
    private void cancelConnectWatchdog() {
        String token = connectWatchdogTimerName();
        ScanTimer.cancel(token);
    }

    /**
     * True only when a context exists and the peripheral reports Connected.
     */
    private boolean isPeripheralConnected() {
        Peripheral.ConnectionState connectionState = getPeripheralConnectionState();
        return connectionState != null && connectionState == Peripheral.ConnectionState.Connected;
    }

    /**
     * Static bridge to discoverServices.
     */
    static void startServiceDiscovery(BrokerSession s, long timeout) {
        s.discoverServices(timeout);
    }

    /**
     * Needs both a delegate and a session; otherwise it only logs. Exceptions are caught.
     */
    private static void notifySessionAuthenticated(SessionAuthenticatedCallback delegate, BrokerSession s) {

        try {

            if (delegate != null && s != null) {
                delegate.onAuthenticated(s);
            } else {
                logDebug("safeNotify.sessionAuthenticatedDelegate", " **** WARNING **** Session Authenticated and no delegate set! Nobody will know!!! ");
            }

        } catch (Exception e) {
            logException("safeNotify.sessionStartDelegate", e);
        }
    }

    /**
     * Sends one ReadActivitySingle command; the reply is parsed and stored before the callback
     * runs.
     */
    private void readActivitySingle(boolean reset, IntCallback callback) {
        sendCommandForFrame(readActivitySingleCommand(reset), (error, data) -> onReadActivityReply(callback, error, data));
    }

    /**
     * Stops the open-lock timer and ends the session with the obtain-key result, where 0 means
     * success.
     */
    private void onObtainKeyComplete(int result) {
        session.metrics.stopOpenLockTimer();
        endSessionWithErrorCode(result);
    }

    /**
     * Static bridge to notifySessionEnded.
     */
    static void finishSession(BrokerSession s, String caller) {
        s.notifySessionEnded(caller);
    }

    /**
     * Ended step of doBrokerSession: attaches the record to the device and reports the error
     * derived from it with the record.
     */
    private static void onBrokerSessionEnded(SessionResultCallback resultCallback, BrokerSession s, SessionRecord ss) {
        logDebug("doBrokerSession", "Session has ended");

        updateDeviceFromSession(ss);

        notifySessionResult(resultCallback, FrameworkError.fromSessionResult(ss), ss);
    }

    /**
     * Frame: just keyPayload, built lazily from kPin, nonce and key data as for ObtainKey.
     */
    private void prepareReleaseShackleCommand(CommandCallback callback) {
        if (sessionInfo.keyPayload == null) {
            int ret = prepareKeyPayload();
            if (ret != 0) {
                notifyCommandDelegate(callback, ret, null);
                return;
            }
        }

        BrokerCommand2 cmd = new BrokerCommand2(Command.ReleaseShackle);
        cmd.appendBytes(sessionInfo.keyPayload);

        notifyCommandDelegate(callback, 0, cmd);
    }

    /**
     * Static bridge to restartSession.
     */
    static void scheduleRestart(BrokerSession s, String caller) {
        s.restartSession(caller);
    }

    /**
     * Needs both a delegate and a session; each missing one is logged separately. Exceptions are
     * caught.
     */
    private static void notifySessionEndedDelegate(SessionEndedCallback resultDelegate, BrokerSession s, SessionRecord ss) {

        try {

            if (resultDelegate != null && s != null) {
                logDebug("safeNotify.sessionEndedDelegate", "Notifying session end, delegate: " + resultDelegate.getClass().getName());
                resultDelegate.onSessionEnded(s, ss);
            } else {
                if (resultDelegate == null) {
                    logDebug("safeNotify.sessionEndedDelegate", " **** WARNING **** Session Ended and no delegate set! Nobody will know!!! ");
                }
                if (s == null) {
                    logDebug("safeNotify.sessionEndedDelegate", " **** WARNING **** Session Ended and session is null! How did this happen? ");
                }
            }

        } catch (Exception e) {
            logException("safeNotify.sessionEndedDelegate", e);
        }
    }

    /**
     * Writes the database's message timeout as a 16-bit value before the first frame, once per
     * instance. A timeout of 0 or less skips the write. The write callback marks it done even when
     * the write failed, so it is never retried. An interrupt ends the session instead.
     */
    private void setMessageTimeout(VoidCallback callback) {

        if (sessionInterrupted) {
            logDebug("setMessageTimeout", "Session has been interrupted, aborting connection");
            endSession();
            return;
        }

        int timeout = TRDatabase.sharedInstance().getBtleMessageTimeout();

        if (0 < timeout && !sessionInfo.messageTimeoutSet) {
            byte[] frame = new byte[2];
            ByteUtils.writeUInt16(0, frame, 0, timeout);

            Logger.info(this.getClass(), "setMessageTimeout", "Sending Message Timeout: " + timeout + ", data: " + StringCodec.toHex(frame));

            this.peripheral.write(messageTimeoutCharacteristic, frame, session.config.commandTimeout, new CharacteristicListener() {
                @Override
                public void onCharacteristicResult(Peripheral rsp, BluetoothGattCharacteristic characteristic, OperationResult error) {
                    BrokerSession.this.sessionInfo.messageTimeoutSet = true;
                    BrokerSession.notifyVoid(callback);
                }
            });
        } else {
            notifyVoidDelegate(callback);
        }
    }

    /**
     * Runs for 10 seconds. Each packet stored or NACK sent restarts it, and each new frame or
     * rejected packet cancels it.
     */
    private void startMissingPacketTimer() {
        ScanTimer.start(missingPacketTimerName(), 10000L, null, (timer, userData) -> onMissingPacketTimer(timer, userData));
    }

    /**
     * Static bridge to parseSendConfigurationReply.
     */
    static int handleSendConfigurationReply(BrokerSession s, byte[] frame) {
        return s.parseSendConfigurationReply(frame);
    }

    /**
     * Needs both a callback and a session; otherwise it only logs. Exceptions are caught.
     */
    private static void notifySessionStartedDelegate(SessionStartedCallback callback, BrokerSession s) {

        try {

            if (callback != null && s != null) {
                callback.onSessionStarted(s);
            } else {
                logDebug("safeNotify.sessionStartDelegate", " **** WARNING **** Session Started and no delegate set! Nobody will know!!! ");
            }

        } catch (Exception e) {
            logException("safeNotify.sessionStartDelegate", e);
        }
    }

    /**
     * The delegate must be set before sending, because the reply can complete only through it. The
     * receive watchdog starts after the send is begun.
     */
    private void transmitFrame(byte[] frame, BrokerResponseCallback delegate) {
        brokerResponseDelegate = delegate;
        sendFrame(frame);
        startReceiveWatchdog();
    }

    /**
     * Close frame on the RTC characteristic for the modes that do not use a CloseConnection
     * command.
     */
    private void closeViaRtc(IntCallback callback) {
        writeRtcCharacteristic(255, callback);
    }

    /**
     * Back reads done; report authentication.
     */
    private void finishAuthentication() {
        sessionAuthenticated();
    }

    /**
     * Static bridge to shouldRestartSession.
     */
    static boolean canRestartSession(BrokerSession s, String caller) {
        return s.shouldRestartSession(caller);
    }

    /**
     * The loop receives no error callback, so step indexes go nowhere.
     */
    private void readActivity(VoidCallback callback) {
        readActivityRecords(sessionInfo.numBackReads, null, callback);
    }

    /**
     * Obtain-key chain, third step: SendConfiguration has succeeded, so ObtainKey follows.
     */
    private void onConfigurationSent(IntCallback callback, int result) {
        if (result != 0) {
            endSessionWithErrorCode(result);
        } else {
            sendObtainKey(obtainKeyResult -> onObtainKeySent(callback, obtainKeyResult));
        }
    }

    /**
     * First transmission: every packet is sent, since the resend flag is false.
     */
    private void sendFirstPackets() {
        sendNextBytes(false, 0);
    }

    /**
     * Authentication class 0 uses the obtain-key chain and class 2 the release-shackle chain. Any
     * other class only logs, and the callback is never called.
     */
    protected void authenticateConnection(IntCallback callback) {
        int authenticationClass = session.config.request.credential.authenticationClass;
        if (authenticationClass == 0) {
            authenticateWithObtainKey(callback);
        } else if (authenticationClass == 2) {
            authenticateWithReleaseShackle(callback);
        } else {
            logDebug("AuthenticateConnection", "WARNING! Unknown Authentication Class!");
        }
    }

    /**
     * Partially encrypted mode uses legacy block processing, and fully encrypted mode the
     * non-legacy variant. Both use kPin and the nonce-derived IV.
     */
    protected byte[] encryptFrame(byte[] frame) {
        boolean legacy_encrypt = EncryptionMode.PartiallyEncrypted == sessionInfo.encryptionMode;
        return CipherHelper.processBlocks(sessionInfo.kPin, sessionInfo.iv, legacy_encrypt, frame);
    }

    /**
     * Called after notification setup. An interrupt ends the session instead. Otherwise it cancels
     * the connect watchdog, moves to Connected, and registers the instance before firing the
     * one-shot started delegate.
     */
    void notifySessionStarted() {
        if (sessionInterrupted) {
            logDebug("notifySessionStarted", "Session has been interrupted, aborting connection");
            endSession();
            return;
        }

        logDebug("notifySessionStarted", "Session Started for %s", peripheral.getDescription());

        cancelConnectWatchdog();

        changeState(ConnectionState.Connected);

        MessageHandlerRegistry.register(this);

        SessionStartedCallback callback = sessionStartedDelegate;
        sessionStartedDelegate = null;
        notifySessionStartedDelegate(callback, this);
    }

    /**
     * Restarts the session timer and records the current state code in the config. The entry
     * points call this after locking.
     */
    void resetMetrics() {
        SessionRecord summary = session;
        if (summary != null) {
            ConnectionStats metrics = summary.metrics;
            if (metrics != null) {
                metrics.startSessionTimer();
            }
        }

        SessionRecord current = session;
        if (current != null) {
            current.config.pairingCode = sessionState.code;
        }
    }

    /**
     * Overridable hook: the base command carries no payload.
     */
    protected BrokerCommand2 obtainKeyExecuteCommand() {
        return new BrokerCommand2(Command.ObtainKeyExecute);
    }

    /**
     * Per-peripheral name of the watchdog armed for each command.
     */
    String receiveWatchdogTimerName() {
        return String.format(Locale.US, "%s_ReceiveWatchdog", peripheral.getTimestamp());
    }

    /**
     * Loads pdaKey from the advertisement. Missing owner code, a kPin that is not 16 bytes, a
     * pdaKey that is not 18 bytes, or an encrypted kPin that is not 16 bytes downgrades to partial
     * encryption and clears kPin. Other load errors fail the command. Frame: the mode code, then
     * in full mode the encrypted kPin and pdaKey.
     */
    protected void prepareStartConnectionCommand(CommandCallback callback) {

        int result = loadPdaKey(peripheral.getTimestamp(), peripheral.getSequence());
        if (result == 39677) {
            logWarning("prepareStartConnectionCommand", "System code not available from advertisement, can't use fully encrypted mode");
            sessionInfo.encryptionMode = EncryptionMode.PartiallyEncrypted;
            sessionInfo.kPin = null;
        } else if (result != 0) {
            notifyCommandDelegate(callback, result, null);
            return;
        }

        if (EncryptionMode.FullyEncrypted == sessionInfo.encryptionMode) {
            sessionInfo.kPin = CookieCache.getInstance().getKPinToken();
            if (sessionInfo.kPin.length != 16) {
                logWarning("prepareStartConnectionCommand", "KPin is not 16 bytes, can't use fully encrypted mode");
                sessionInfo.encryptionMode = EncryptionMode.PartiallyEncrypted;
                sessionInfo.kPin = null;
            }
            if (sessionInfo.pdaKey.length != 18) {
                logWarning("prepareStartConnectionCommand", "PDA Encryption key is not 18 bytes, can't use fully encrypted mode");
                sessionInfo.encryptionMode = EncryptionMode.PartiallyEncrypted;
                sessionInfo.kPin = null;
            }
            if (EncryptionMode.FullyEncrypted == sessionInfo.encryptionMode) {
                sessionInfo.encryptedKPin = CookieCache.getInstance().getKPinEncrypted();
                if (sessionInfo.encryptedKPin != null && sessionInfo.encryptedKPin.length != 16) {
                    logWarning("prepareStartConnectionCommand", "Encrypted KPin is not 16 bytes, can't use fully encrypted mode");
                    sessionInfo.encryptionMode = EncryptionMode.PartiallyEncrypted;
                    sessionInfo.kPin = null;
                }
            }
        }

        BrokerCommand2 cmd = new BrokerCommand2(Command.StartConnection);
        cmd.appendInt(sessionInfo.encryptionMode.code);
        if (EncryptionMode.FullyEncrypted == sessionInfo.encryptionMode) {
            cmd.appendBytes(sessionInfo.encryptedKPin);
            cmd.appendBytes(sessionInfo.pdaKey);
        }

        notifyCommandDelegate(callback, 0, cmd);
    }

    /**
     * Hook for the bytes after the nonce in the StartConnection reply; the base version accepts
     * them with 0.
     */
    protected int parseStartConnectionExtra(byte[] frame) {
        return 0;
    }

    void disposeTransport() {
        peripheral.close();
    }

    /**
     * Two bytes of every packet are header, so, for example, MTU 23 gives 18 and MTU 185 gives
     * 180.
     */
    int packetPayloadSize() {
        return attPayloadSize() - 2;
    }

    /**
     * Release chain starts with SendIdentity.
     */
    protected void authenticateWithReleaseShackle(IntCallback callback) {
        sendIdentity(result -> onIdentitySentForRelease(callback, result));
    }

    /**
     * Only modes that require authentication validate the request in canStartSession.
     */
    protected boolean requiresValidation() {
        return session.config.mode.requiresAuthentication();
    }

    /**
     * Precedence: connect timeout (39457) over receive watchdog stop (39442) over interrupt
     * (39678), and otherwise the code passes through. For example, a timed-out connect that was
     * also interrupted reports 39457.
     */
    protected int adjustErrorCode(int exitCode) {

        if (connectTimedOut) {
            return 39457;
        }

        if (sessionStopped) {
            return 39442;
        }

        if (sessionInterrupted) {
            return 39678;
        }

        return exitCode;
    }

    /**
     * Obtain-key chain starts with SendIdentity.
     */
    protected void authenticateWithObtainKey(IntCallback callback) {
        sendIdentity(result -> onIdentitySentForAuthenticate(callback, result));
    }

    /**
     * Integer ceiling division, for example 40 and 18 give 3 and 36 and 18 give 2.
     */
    int divideRoundUp(int total, int chunk) {
        int v = total / chunk;
        return total % chunk != 0 ? v + 1 : v;
    }

    /**
     * Default hook runs the continuation at once; subclasses may run extra steps first.
     */
    protected void afterNotificationSetup(Peripheral rsp, VoidCallback executor) {
        executor.run();
    }

    /**
     * Refuses a null command with 39679 and a second command with 39462 while a reply is pending.
     * It stores the command so checkResponse can match the reply, records it as last command
     * unless it is CloseConnection, and encrypts when enabled before sending.
     */
    protected void sendBrokerCommand(BrokerCommand2 command, MessageCallback callback) {
        if (command == null) {
            logDebug("sendBrokerCommand", " ******** COMMAND IS NULL!!! This is a developer error! ******** ");
            notifyMessageDelegate(callback, 39679, null);
            return;
        }

        if (null != brokerResponseDelegate) {
            notifyMessageDelegate(callback, 39462, null);
            return;
        }

        session.metrics.startBrokerCommand();
        sessionInfo.channel = command;
        int commandType = command.command;
        if (commandType != Command.CloseConnection.code) {
            session.lastCommand = commandType;
        }

        transmitFrame(encryptIfNeeded(command.getData()), responseDelegateFor(callback));
    }

    /**
     * Frames with at least one byte are decrypted, then header-checked. A null or empty frame
     * gives 39426.
     */
    void receiveFrame(byte[] frame, MessageCallback callback) {
        if (frame != null && frame.length >= 1) {
            decryptFrame(frame, (error, values) -> onDecryptedFrame(callback, error, values));
            return;
        }

        notifyMessageDelegate(callback, 39426, frame);
    }

    /**
     * Adapts the message layer to a byte-array callback.
     */
    protected void sendCommandForFrame(BrokerCommand2 command, FrameCallback listener) {
        sendBrokerCommand(command, (error, data) -> toFrameResponse(listener, error, data));
    }

    /**
     * Fresh start, not a restart: builds a new SessionRecord and arms the connect watchdog.
     */
    void startSession(ConnectionConfig config) {
        doStartSession(config, false);
    }

    /**
     * Runs once per attempt. An active connection is closed first and disconnected from the close
     * callback whatever its result. Otherwise it disconnects directly.
     */
    void endSession() {
        trace("endSession");
        if (sessionEnding) {
            logDebug("endSession", "Session is already ending, nothing to do, existing errorCode: %X", session.exitCode);
            return;
        }

        sessionEnding = true;

        logDebug("endSession", "Session is ending now");

        if (isConnectionActive()) {
            logDebug("endSession", "closing connection to broker");

            closeConnection(new IntCallback() {
                @Override
                public void onResult(int results) {
                    BrokerSession.disconnect(BrokerSession.this, "endSession.closeConnection.onComplete");
                }
            });

        } else {

            disconnectFromBroker("endSession");
        }
    }

    /**
     * Only when phone time is trusted. The tick count from DateUtils is stored in seconds at 60/16
     * per tick, and as a byte for the ObtainKey frame. For example, 8 ticks give 30.0. Otherwise
     * adjustedTicks stays 0.
     */
    void calculateTicksToAdjust(long currentBrokerTime) {
        SessionRecord summary = session;
        summary.adjustedTicks = 0.0;
        if (sessionInfo.phoneTimeTrusted) {

            int ticks_to_adjust = DateUtils.ticksToAdjust(currentBrokerTime, summary.keyTime);

            session.adjustedTicks = ticks_to_adjust * 60.0f / 16.0f;
            sessionInfo.ticksToAdjust = (byte) ticks_to_adjust;
        }
        logDebug("calculateTicksToAdjust", "TrustKeyTime: %d, ClockTicksToAdjust: %d, self.sessionSummary.adjustedTicks %f", sessionInfo.phoneTimeTrusted ? 1 : 0, sessionInfo.ticksToAdjust, session.adjustedTicks);
    }

    /**
     * Passes the info request straight to the peripheral.
     */
    void requestSessionInfo(Context context, long wait_time, ResultCallback3 callback) {
        peripheral.requestInfo(context, wait_time, callback);
    }

    /**
     * SendIdentity with its result forwarded unchanged.
     */
    protected void sendIdentityForRelease(IntCallback callback) {
        sendIdentity(result -> forwardResult(callback, result));
    }

    /**
     * An invalid request ends the session with 39465. Otherwise it stores key data, key parameters
     * and the device auth cookie as the only record, starts the authenticate timer and sends
     * StartConnection.
     */
    void authenticate(DeviceRequest requestParameters) {
        FrameworkError error = requestParameters.validate();
        if (error != null) {
            session.exitCode = 39465;
            session.startSessionError = error;
            endSession();
            return;
        }

        changeState(ConnectionState.Authenticating);

        sessionInfo.keyData = requestParameters.credential.getKeyData();

        sessionInfo.records = new ArrayList<>();
        sessionInfo.records.add(requestParameters.device.getAuthCookie().getData());

        sessionInfo.keyParameters = requestParameters.credential.getKeyParameters();

        session.metrics.startAuthenticateTimer();

        sendStartConnection(result -> onStartConnectionForAuthenticate(requestParameters, result));
    }

    /**
     * Follows session, then config, to the device; null when either is missing.
     */
    AccessDevice getDeviceLink() {
        SessionRecord summary = session;
        if (summary != null) {
            ConnectionConfig config = summary.config;
            if (config != null) {
                return config.device;
            }
        }
        return null;
    }

    /**
     * Selects protocol version 4 for BrokerSessionV4 instances and 3 for the rest.
     */
    void initialize() {
        if (this instanceof BrokerSessionV4) {
            this.sessionInfo.protocolVersion = FIRMWARE_VERSION_4;
        } else {
            this.sessionInfo.protocolVersion = FIRMWARE_VERSION_3;
        }
    }

    /**
     * The downloaded cookie bytes are the whole command frame.
     */
    protected void prepareProgramDeviceRtcCookie(CommandCallback callback) {
        logDebug("prepareProgramDeviceRtcCookie", "Time in session: %d", System.currentTimeMillis() - session.brokerTime);
        callback.onPrepared(0, new BrokerCommand2(sessionInfo.rtcCookie));
    }

    /**
     * Chooses the encryption mode before building the frame; prepareStartConnectionCommand may
     * still downgrade it.
     */
    protected void sendStartConnection(IntCallback callback) {
        sessionInfo.encryptionMode = getPreferredEncryptionMode();

        prepareStartConnectionCommand((error, cmd) -> onStartConnectionPrepared(callback, error, cmd));
    }

    /**
     * StartConnection then SendIdentity, as used by the RTC update.
     */
    protected void startConnectionAndIdentify(IntCallback callback) {
        sendStartConnection(result -> onStartConnectionForRelease(callback, result));
    }

    /**
     * Default hook passes the validated frame through as the message data.
     */
    protected void handleResponseFrame(byte[] frame, MessageCallback callback) {
        notifyMessageDelegate(callback, 0, frame);
    }

    /**
     * Read-only view of the lock flag.
     */
    boolean isSessionLocked() {
        return sessionLocked;
    }

    /**
     * Unencrypted sessions pass the frame through. Partial mode reverses with legacy block
     * processing, and full mode with decryptWithKey.
     */
    protected void decryptFrame(byte[] frame, FrameCallback callback) {
        SessionState state = sessionInfo;
        if (!state.encryptionEnabled) {
            notifyFrameDelegate(callback, 0, frame);
            return;
        }

        notifyFrameDelegate(callback, 0, EncryptionMode.PartiallyEncrypted == state.encryptionMode
                ? CipherHelper.processBlocks(state.kPin, state.iv, true, frame)
                : CipherHelper.decryptWithKey(state.kPin, state.iv, frame));
    }

    /**
     * Stores the callback. While a command is pending, marks the session interrupted and
     * disconnects, so later steps end it. When disconnected with no started or ended delegate
     * waiting, nothing would call back later, so the callback fires at once and is cleared.
     */
    boolean interrupt(InterruptCallback callback) {
        logDebug("interrupt", " **** INTERRUPTING SESSION **** ");
        trace("interrupt");

        interruptDelegate = callback;

        if (commandPending) {
            sessionInterrupted = true;
            UuidUtil.disconnect(peripheral);
        }

        if (sessionState == ConnectionState.Disconnected && sessionStartedDelegate == null && sessionEndedDelegate == null) {
            interruptDelegate = null;

            logDebug("interrupt", "State is disconnected and no session end delegate, immediately notify interrupted.");

            notifyInterruptComplete(callback, this);
        }

        return commandPending;
    }

    /**
     * Continuation with no result, used between chained steps.
     */
    interface VoidCallback {
        void run();
    }

    /**
     * Action run once the session is authenticated. Its IntCallback must receive the final result,
     * because doBrokerSession ends the session with it.
     */
    private interface SessionStartCallback {

        static void safeInvoke(SessionStartCallback callback, BrokerSession session, IntCallback result) {
            try {
                callback.invoke(session, result);
            } catch (Exception e) {
                Logger.logError(SessionStartCallback.class, "safeInvoke", e);
            }
        }

        void invoke(BrokerSession session, IntCallback callback);
    }

    /**
     * Receives a built command, or a non-zero code with a null command.
     */
    protected interface CommandCallback {
        void onPrepared(int result, BrokerCommand2 cmd);
    }

    /**
     * Receives a result code and decoded data; the data may be null or the raw frame on errors.
     */
    protected interface MessageCallback {
        void onResponse(int result, Object data);
    }

    /**
     * Receives a result code and the raw reply frame.
     */
    interface FrameCallback {
        void onFrame(int result, byte[] frame);
    }

    /**
     * Receives a result code, where 0 means success.
     */
    interface IntCallback {

        static void safeInvoke(IntCallback callback, int result) {
            try {
                callback.onResult(result);
            } catch (Exception e) {
                Logger.logError(IntCallback.class, "safeInvoke", e);
            }
        }

        void onResult(int result);
    }

    interface DeviceOpenCallback {

        static void safeInvoke(DeviceOpenCallback callback, AccessDevice device, FrameworkError error, KeyRecord key, ArrayList keyLosses) {
            try {
                callback.invoke(device, error, key, keyLosses);
            } catch (Exception e) {
                Logger.logError(DeviceOpenCallback.class, "safeInvoke", e);
            }
        }

        void invoke(AccessDevice device, FrameworkError error, KeyRecord key, ArrayList keyLosses);
    }

    /**
     * Receives back-read step indexes from readActivityStep; safeInvoke ignores a null callback.
     */
    interface ErrorCallback {

        static void safeInvoke(ErrorCallback callback, int message) {
            if (callback != null) {
                try {
                    callback.invoke(message);
                } catch (Exception e) {
                    Logger.logError(ErrorCallback.class, "safeInvoke", e);
                }
            }
        }

        void invoke(int pending_message);
    }

    /**
     * Fired once the interrupt requested through interrupt has completed.
     */
    interface InterruptCallback {
        void onInterrupted(BrokerSession s);
    }

    interface SessionResultCallback {
        void onResult(FrameworkError error, SessionRecord ss);
    }

    interface DeviceActionCallback {
        void onComplete(AccessDevice device, FrameworkError error);
    }

    interface BrokerResponseCallback {
        void onResponse(FrameworkError error, byte[] frame);
    }

    /**
     * Fired once at session end, with the finished session record.
     */
    interface SessionEndedCallback {
        void onSessionEnded(BrokerSession sender, SessionRecord sessionSummary);
    }

    interface SessionAuthenticatedCallback {
        void onAuthenticated(BrokerSession s);
    }

    interface SessionStartedCallback {
        void onSessionStarted(BrokerSession session);
    }
}
