/*
 * Runs an ECC-mode broker session. The connect step sends the phone's public key and a random
 * nonce, then uses the device's reply to derive a session key and an ECDH shared secret and to
 * check the signature on the device key. Each step builds a BrokerCommand2 and hands it to a
 * CommandCallback. sendBrokerCommand then passes the decoded reply to a handler, which reports a
 * status code on the caller's IntCallback or FrameCallback. sendStartConnection has to run first,
 * because it stores the sendKey and token in sessionInfo that the reply handler and both authorize
 * commands read. Later commands are wrapped as legacy-device messages, and the overrides encrypt,
 * decrypt and strip the header of each frame.
 */
package com.brivono.fs.trframework;

import com.google.protobuf.ByteString;

/**
 * Broker session that connects and authorizes using ECC keys.
 */
class EccSessionProtocol extends BrokerSession {

    /**
     * Holds no state of its own; all session data sits in the inherited session and sessionInfo
     * fields.
     */
    protected EccSessionProtocol(AdvertisementFrame deviceLink) {
        super(deviceLink);
    }

    // connection response
    private int applyConnectResponse(NextGenProtocol$ConnectResponseInEccMode response) {

        // Keeps the whole serialized reply in session.rawPayload before any of its fields are
        // read.
        session.rawPayload = response.toByteArray();

        // save info about connection
        session.connectionModeValue = sessionInfo.encryptionMode.code;
        // Family, product and firmware numbers are narrowed to short, so values above 32767 wrap
        // around; for example 40000 becomes -25536.
        session.familyCode = (short)response.getFamilyCode();
        session.productCode = (short)response.getProductCode();
        session.firmwareVersion = (short)response.getFWVersion();
        session.serialNumber = response.getSerialNumber();
        session.ownerCode = response.getSystemCode();
        session.brokerTime = ProtoConverter.toTimestampMillis(response.getSessionTime());
        session.rawBatteryStatus = response.getBatteryStatus().toByteArray();
        sessionInfo.payload = response.getDeviceRandomNonce().toByteArray();

        // Records the local time at which this session's keys were set up.
        session.keyTime = System.currentTimeMillis();

        // Clears the packet iv and counter left from any earlier exchange, so the keys derived
        // below start from a fresh state.
        sessionInfo.iv = null;
        sessionInfo.counter = 0L;

        // Reads the device clock from brokerTime, so it has to come after brokerTime is filled in
        // above.
        calculateTicksToAdjust(session.brokerTime);

        sessionInfo.verified = true;

        //
        // Device-generated salt value.
        //
        sessionInfo.salt = response.getDeviceRandomNonce().toByteArray();

        //
        // Save session key.
        //
        sessionInfo.keyBuffer = deriveSessionKey();

        //
        // Save shared secret.
        //
        sessionInfo.secretBuffer = deriveSharedKey(response.getDeviceCommPublicKey().toByteArray());

        // The salt, session key and shared secret are stored before this check runs, so they stay
        // set even when the signature fails; only the returned status tells the caller whether the
        // device was verified.
        return verifyDeviceSignature(response);
    }

    /**
     * Used for the user-PIN reply. Success there depends only on the transport status, not on what
     * the reply contains.
     */
    private static void relayStatus(BrokerSession.IntCallback statusCallback, int statusCode, Object result) {

        notifyErrorDelegate(statusCallback, statusCode);

    }

    //
    // Validate the signature of the device's public key.
    //
    private int verifyDeviceSignature(NextGenProtocol$ConnectResponseInEccMode response) {

        //
        // Obtain environment key for the credential key version.
        //
        byte[] panKey = TRDatabase.sharedInstance().fetchEnvironmentKey(response.getCredentialSecretKeyVersionNumber());
        // The signature can't be checked without the environment key for the reply's credential
        // key version, so the connect ends with 39459, passed through adjustErrorCode.
        if (panKey == null) {
            return adjustErrorCode(39459);
        }

        // The signature is checked over the device's comm public key bytes with the environment
        // key. A valid signature gives status 0 and an invalid one gives 39473, and both go
        // through adjustErrorCode.
        byte[] deviceCommPublicKey = response.getDeviceCommPublicKey().toByteArray();

        //
        // Return error if authentication failed.
        //
        return adjustErrorCode(EcdhUtil.verifySignature(panKey, response.getDeviceCommPublicKeySignature().toByteArray(), deviceCommPublicKey) ? 0 : 39473);

    }

    /**
     * Last step of the connect. A transport error is passed on unchanged. A reply of the ECC
     * connect type is applied and its verification status reported. Any other decoded value,
     * including null, reports 39426.
     */
    private void handleConnectResult(BrokerSession.IntCallback statusCallback, int statusCode, Object decoded) {

        if (statusCode != 0) {

            notifyErrorDelegate(statusCallback, statusCode);

        } else if (decoded instanceof NextGenProtocol$ConnectResponseInEccMode) {

            int status = applyConnectResponse((NextGenProtocol$ConnectResponseInEccMode)decoded);

            notifyErrorDelegate(statusCallback, status);

        } else {

            notifyErrorDelegate(statusCallback, 39426);
        }

    }

    /**
     * Unwraps a legacy-device reply into its raw legacy response bytes with status 0. A transport
     * error or an unexpected reply type delivers null data.
     */
    private static void handleLegacyResult(BrokerSession.FrameCallback callback, int statusCode, Object decoded) {

        if (statusCode != 0) {

            notifyFrameDelegate(callback, statusCode, null);

        } else if (!(decoded instanceof NextGenProtocol$ProcessLegacyDeviceResponseInEccMode)) {

            notifyFrameDelegate(callback, 39426, null);

        } else {

            byte[] response = ((NextGenProtocol$ProcessLegacyDeviceResponseInEccMode)decoded).getLegacyResponse().toByteArray();

            notifyFrameDelegate(callback, 0, response);
        }

    }

    //
    // Authorization credential from the device link's cookie, if it has one.
    //
    private NextGenCredential$KeyAuthorizationCredentialWithSignature findKeyAuthorizationCredential() {

        // Returns null at the first missing piece: no device link, no auth cookie, a cookie whose
        // protobuf type isn't 5, or data that doesn't parse to this credential class. Both
        // authorize builders turn null into 39443.
        AccessDevice deviceLink = getDeviceLink();
        if (deviceLink == null) {
            return null;
        }

        TrCookieRecord record = deviceLink.getAuthCookie();
        if (record == null) {
            return null;
        }

        if (record.getProtobufType().intValue() != 5) {
            return null;
        }

        Object credential = ProtoConverter.parseCredentialData(record.getData(), 5);

        if (credential instanceof NextGenCredential$KeyAuthorizationCredentialWithSignature) {

            return (NextGenCredential$KeyAuthorizationCredentialWithSignature)credential;
        }

        return null;
    }

    //
    // Generate KeyBuffer session key.
    //
    private byte[] deriveSessionKey() {

        //
        // Convert Phone Token to key.
        //
        byte[] key1 = new byte[16];
        // Takes the first 16 bytes of the 32-byte phone nonce and XORs them byte by byte with the
        // first 16 bytes of the device salt; a token byte 0x0F against a salt byte 0xF0 gives
        // 0xFF. The token comes from sendConnectCommand and the salt from applyConnectResponse, so
        // both must have run before this.
        ByteUtils.copyBytes(sessionInfo.token, 0, key1, 0, key1.length);

        //
        // Convert device salt to key.
        //
        byte[] key2 = new byte[16];
        ByteUtils.copyBytes(sessionInfo.salt, 0, key2, 0, key2.length);

        //
        // Derive session key.
        //
        return ByteUtils.xorBytes(key1, key2);
    }

    //
    // Generate SecretBuffer shared secret.
    //
    private byte[] deriveSharedKey(byte[] nodeCommPublicKey) {

        //
        // Phone-Private-Key.
        //
        byte[] phonePrivateKey = TRDatabase.sharedInstance().getPhonePrivateKey();

        //
        // Derive shared key.
        //
        return EcdhUtil.deriveKeyMaterial(phonePrivateKey, nodeCommPublicKey, sessionInfo.token, sessionInfo.salt);
    }

    /**
     * Second stage of device-module authorization. If the build succeeded, the command is sent and
     * the reply's transport status is reported. Otherwise the build error, such as 39435 or 39443,
     * goes straight to the callback.
     */
    private void handleIdentityResponse(BrokerSession.IntCallback statusCallback, int statusCode, BrokerCommand2 request) {

        if (statusCode != 0) {

            notifyErrorDelegate(statusCallback, statusCode);

        } else {

            sendBrokerCommand(request, (status, decoded) -> notifyErrorDelegate(statusCallback, status));
        }

    }

    /**
     * Same two stages for the user-PIN command, with the reply handled by relayStatus.
     */
    private void handleUserPinResponse(BrokerSession.IntCallback statusCallback, int statusCode, BrokerCommand2 request) {

        if (statusCode != 0) {

            notifyErrorDelegate(statusCallback, statusCode);

        } else {

            sendBrokerCommand(request, (status, decoded) -> relayStatus(statusCallback, status, decoded));
        }

    }

    /**
     * Second stage of the connect: sends the built connect command and lets handleConnectResult
     * apply the reply.
     */
    private void handleDeviceModuleResponse(BrokerSession.IntCallback statusCallback, int statusCode, BrokerCommand2 request) {

        if (statusCode != 0) {

            notifyErrorDelegate(statusCallback, statusCode);

        } else {

            sendBrokerCommand(request, (status, decoded) -> handleConnectResult(statusCallback, status, decoded));
        }

    }

    //
    // Build AuthorizeDeviceModuleCode command.
    //
    private void sendAuthorizeDeviceModuleCode(BrokerSession.CommandCallback buildCallback) {

        // Needs the identity and configuration credentials from CookieCache, where either one
        // missing gives 39435, and the authorization credential from the link's cookie, where a
        // missing one gives 39443. Each failure reports a null command and stops before any digest
        // is computed.
        NextGenCredential$KeyIdentityCredential identityCredential = CookieCache.getInstance().getKeyIdentityCredential();

        //
        // Obtain Identity Credential.
        //
        if (identityCredential == null) {

            notifyCommandDelegate(buildCallback, 39435, null);
            return;
        }

        //
        // Obtain Configuration Credential.
        //
        NextGenCredential$KeyConfigurationCredential configurationCredential = CookieCache.getInstance().getKeyConfigurationCredential();
        if (configurationCredential == null) {

            notifyCommandDelegate(buildCallback, 39435, null);
            return;
        }

        //
        // Obtain Authorization Credential.
        //
        NextGenCredential$KeyAuthorizationCredentialWithSignature authorizationCredential = findKeyAuthorizationCredential();
        if (authorizationCredential == null) {

            notifyCommandDelegate(buildCallback, 39443, null);
            return;
        }

        //
        // Obtain KeySerialNumber.
        //
        long keySerialNumber = TRDatabase.sharedInstance().getKeySerialNumber();

        //
        // Obtain Digest sent to device.
        //
        sessionInfo.digest = CipherHelper.encryptCounter(sessionInfo.sendKey, keySerialNumber, sessionInfo.label);

        // The encrypted device code is the digest of sendKey, the key serial number and the label.
        // It depends on sendKey being set by the connect command. The key date-time is the phone's
        // current clock.
        NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode request = NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode.newBuilder()
                .setIdentity(identityCredential)
                .setConfiguration(configurationCredential)
                .setAuthorization(authorizationCredential)
                .setEncryptedDeviceCode(ProtoConverter.wrapBytes(sessionInfo.digest))
                .setKeyDateTime(ProtoConverter.toDateTime(System.currentTimeMillis()))
                .build();

        // The command and expected-response ids are fixed, and the third argument reuses the
        // command id's number.
        BrokerCommand2 built = new BrokerCommand2(
                CommandId.AuthorizeWithDeviceModuleCodeCommandInEccModeTypeMsg,
                CommandId.AuthorizeWithDeviceModuleCodeResponseInEccModeTypeMsg,
                CommandId.AuthorizeWithDeviceModuleCodeCommandInEccModeTypeMsg.getNumber());

        // The serialized protobuf message forms the body appended to the command.
        built.appendBytes(request.toByteArray());

        // Status 0 with the built command lets the matching response handler send it.
        notifyCommandDelegate(buildCallback, 0, built);
    }

    //
    // Build AuthorizeWithUserPin command.
    //
    private void sendAuthorizeWithUserPin(BrokerSession.CommandCallback convertCallback) {

        // Makes the same credential checks, with the same error codes, as the device-module
        // builder.
        NextGenCredential$KeyIdentityCredential identityCredential = CookieCache.getInstance().getKeyIdentityCredential();

        //
        // Obtain Identity Credential.
        //
        if (identityCredential == null) {

            notifyCommandDelegate(convertCallback, 39435, null);
            return;
        }

        //
        // Obtain Configuration Credential.
        //
        NextGenCredential$KeyConfigurationCredential configurationCredential = CookieCache.getInstance().getKeyConfigurationCredential();
        if (configurationCredential == null) {

            notifyCommandDelegate(convertCallback, 39435, null);
            return;
        }

        //
        // Obtain Authorization Credential.
        //
        NextGenCredential$KeyAuthorizationCredentialWithSignature authorizationCredential = findKeyAuthorizationCredential();
        if (authorizationCredential == null) {

            notifyCommandDelegate(convertCallback, 39443, null);
            return;
        }

        //
        // Obtain KeySerialNumber.
        //
        long keySerialNumber = TRDatabase.sharedInstance().getKeySerialNumber();

        //
        // Obtain Digest sent to device.
        //
        sessionInfo.digest = CipherHelper.encryptCounter(sessionInfo.sendKey, keySerialNumber, sessionInfo.label);

        // deviceName is read as the numeric access code, with 0 passed as the default.
        int userPin = StringParser.parseIntOrDefault(sessionInfo.deviceName, 0);

        // Alongside the credentials and encrypted PIN, the message carries the access code, and
        // sessionInfo.flags goes into the clock-adjustment field.
        NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode request = (NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode) NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode.newBuilder()
                .setIdentity(identityCredential)
                .setConfiguration(configurationCredential)
                .setAuthorization(authorizationCredential)
                .setEncryptedPIN(ProtoConverter.wrapBytes(sessionInfo.digest))
                .setAccessCode(userPin)
                .setClockAjustment(sessionInfo.flags)
                .build();

        BrokerCommand2 built = new BrokerCommand2(
                CommandId.AuthorizeWithUserPinCodeCommandInEccModeTypeMsg,
                CommandId.AuthorizeWithUserPinCodeResponseInEccModeTypeMsg,
                CommandId.AuthorizeWithUserPinCodeCommandInEccModeTypeMsg.getNumber());

        built.appendBytes(request.toByteArray());

        notifyCommandDelegate(convertCallback, 0, built);
    }

    //
    // Build Connect command.
    //
    private void sendConnectCommand(BrokerSession.CommandCallback buildCallback) {

        //
        // Obtain k-pin-token.
        //
        sessionInfo.sendKey = TRDatabase.sharedInstance().getKPinToken();

        // Without a stored k-pin token there is no send key, so the connect stops with 39431
        // before any nonce is generated.
        if (sessionInfo.sendKey == null) {

            notifyCommandDelegate(buildCallback, 39431, null);
            return;
        }

        // Set here for the outgoing connect and set again once the device reply has been applied.
        sessionInfo.verified = true;

        //
        // Phone-generated nonce.
        //
        sessionInfo.token = CipherHelper.randomBytes(32);

        // Asks for Key connect mode and sends the phone's public key and the fresh 32-byte nonce;
        // the reply carries the device's own nonce and comm public key.
        NextGenProtocol$ConnectCommandInEccMode command = NextGenProtocol$ConnectCommandInEccMode.newBuilder()
                .setConnectMode(EccConnectMode.Key)
                .setCommPhoneOrBasePublicKey(ByteString.copyFrom(TRDatabase.sharedInstance().getPhonePublicKey()))
                .setPhoneOrBaseRandomNonce(ByteString.copyFrom(sessionInfo.token))
                .build();

        BrokerCommand2 built = new BrokerCommand2(CommandId.ConnectCommandInEccModeTypeMsg,
                CommandId.ConnectResponseInEccModeTypeMsg, CommandId.ConnectCommandInEccModeTypeMsg.getNumber());

        // The serialized connect message forms the command body.
        built.appendBytes(command.toByteArray());

        notifyCommandDelegate(buildCallback, 0, built);
    }

    @Override
    protected byte[] encryptFrame(byte[] data) {

        // Passes the whole sessionInfo to the cipher, so the keys, iv and counter prepared during
        // the connect decide the result.
        byte[] encrypted = CipherHelper.encryptPacket(sessionInfo, data);

        return encrypted;
    }

    // authorize via device module code
    @Override
    protected void authenticateWithObtainKey(BrokerSession.IntCallback callback) {

        // Builds the device-module-code command, then handleIdentityResponse sends it and reports
        // back.
        sendAuthorizeDeviceModuleCode((status, built) -> handleIdentityResponse(callback, status, built));

    }

    // authorize via user pin
    @Override
    protected void authenticateWithReleaseShackle(BrokerSession.IntCallback callback) {

        // Builds the user-PIN command, then handleUserPinResponse sends it and reports back.
        sendAuthorizeWithUserPin((status, built) -> handleUserPinResponse(callback, status, built));

    }

    // wrap command
    @Override
    protected void sendCommandForFrame(BrokerCommand2 command, BrokerSession.FrameCallback frameCallback) {

        // A null command reports 39679 and nothing is sent.
        if (command == null) {

            notifyFrameDelegate(frameCallback, 39679, null);
            return;
        }

        NextGenProtocol$ProcessLegacyDeviceCommandInEccMode commandMsg = NextGenProtocol$ProcessLegacyDeviceCommandInEccMode.newBuilder()
                .setLegacyCommand(ProtoConverter.extractByteString(command))
                .build();

        // Unlike the authorize commands, the third argument here is the wrapped command's own id.
        BrokerCommand2 built = new BrokerCommand2(CommandId.ProcessLegacyDeviceCommandTypeMsg,
                CommandId.ProcessLegacyDeviceResponseTypeMsg, command.commandId);

        built.appendBytes(commandMsg.toByteArray());

        // The reply is unwrapped by handleLegacyResult back into legacy bytes.
        sendBrokerCommand(built, (status, decoded) -> handleLegacyResult(frameCallback, status, decoded));
    }

    @Override
    protected void sendIdentityForRelease(BrokerSession.IntCallback callback) {

        // Reports success at once without sending anything to the device.
        BrokerSession.IntCallback.safeInvoke(callback, 0);
    }

    // connect to device
    @Override
    protected void sendStartConnection(BrokerSession.IntCallback callback) {

        // Sets the mode before the connect, because applyConnectResponse copies its code into
        // session.connectionModeValue.
        sessionInfo.encryptionMode = EncryptionMode.Ecc;

        sendConnectCommand((status, built) -> handleDeviceModuleResponse(callback, status, built));

    }

    //
    // Parse the protobuf payload that follows the 2-byte header.
    //
    @Override
    protected void handleResponseFrame(byte[] frame, BrokerSession.MessageCallback callback) {

        if (frame == null) {

            // A null frame reports 39441, passed through adjustErrorCode, with no message.
            callback.onResponse(adjustErrorCode(39441), null);
            return;
        }

        //
        // Strip the 2-byte header.
        //
        byte[] protoStream = new byte[frame.length - 2];

        // Copies everything after the first 2 bytes, so a 10-byte frame gives an 8-byte protobuf
        // stream.
        ByteUtils.copyBytes(frame, 2, protoStream, 0, protoStream.length);

        // Which message class the bytes are parsed as depends on sessionInfo.channel.command.
        Object message = ProtoConverter.parseBrokerMessage(sessionInfo.channel.command, protoStream);

        // Reports status 0 even if parsing yields null; the reply handlers above then treat a null
        // or unexpected value as 39426.
        callback.onResponse(0, message);

    }

    //
    // Decrypt frame using the session keys.
    //
    @Override
    protected void decryptFrame(byte[] frame, BrokerSession.FrameCallback callback) {

        CipherHelper.CryptoResult result = CipherHelper.decryptPacket(sessionInfo, frame);

        // The status and data of the decrypted result are passed on together.
        notifyFrameDelegate(callback, result.status, result.data);
    }

}
