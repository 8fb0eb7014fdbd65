package com.brivono.fs.trframework;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * Protobuf type
 * {@code NextGenProtocol.AuthorizeWithDeviceModuleCodeCommandInEccMode}
 */
public final class NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode extends
        GeneratedMessageLite<
                NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode,
                NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode.Builder> implements
        MessageLiteOrBuilder {
    private NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode() {
        encryptedDeviceCodeByKUserDeviceSecretKeyMethodECB_ = com.google.protobuf.ByteString.EMPTY;
    }

    public static final int IDENTITY_FIELD_NUMBER = 1;
    private NextGenCredential$KeyIdentityCredential identity_;
    /**
     * <code>.NextGenCredential.KeyIdentityCredential identity = 1;</code>
     */
    public boolean hasIdentity() {
        return identity_ != null;
    }

    /**
     * <code>.NextGenCredential.KeyIdentityCredential identity = 1;</code>
     */
    public NextGenCredential$KeyIdentityCredential getIdentity() {
        return identity_ == null ? NextGenCredential$KeyIdentityCredential.getDefaultInstance() : identity_;
    }

    /**
     * <code>.NextGenCredential.KeyIdentityCredential identity = 1;</code>
     */
    private void setIdentity(NextGenCredential$KeyIdentityCredential value) {
        value.getClass();
        identity_ = value;

    }

    /**
     * <code>.NextGenCredential.KeyIdentityCredential identity = 1;</code>
     */
    private void mergeIdentity(NextGenCredential$KeyIdentityCredential value) {
        value.getClass();
        if (identity_ != null &&
                identity_ != NextGenCredential$KeyIdentityCredential.getDefaultInstance()) {
            identity_ =
                    NextGenCredential$KeyIdentityCredential.newBuilder(identity_).mergeFrom(value).buildPartial();
        } else {
            identity_ = value;
        }

    }

    /**
     * <code>.NextGenCredential.KeyIdentityCredential identity = 1;</code>
     */
    private void clearIdentity() {
        identity_ = null;
    }

    public static final int CONFIGURATION_FIELD_NUMBER = 2;
    private NextGenCredential$KeyConfigurationCredential configuration_;
    /**
     * <code>.NextGenCredential.KeyConfigurationCredential configuration = 2;</code>
     */
    public boolean hasConfiguration() {
        return configuration_ != null;
    }

    /**
     * <code>.NextGenCredential.KeyConfigurationCredential configuration = 2;</code>
     */
    public NextGenCredential$KeyConfigurationCredential getConfiguration() {
        return configuration_ == null ? NextGenCredential$KeyConfigurationCredential.getDefaultInstance() : configuration_;
    }

    /**
     * <code>.NextGenCredential.KeyConfigurationCredential configuration = 2;</code>
     */
    private void setConfiguration(NextGenCredential$KeyConfigurationCredential value) {
        value.getClass();
        configuration_ = value;

    }

    /**
     * <code>.NextGenCredential.KeyConfigurationCredential configuration = 2;</code>
     */
    private void mergeConfiguration(NextGenCredential$KeyConfigurationCredential value) {
        value.getClass();
        if (configuration_ != null &&
                configuration_ != NextGenCredential$KeyConfigurationCredential.getDefaultInstance()) {
            configuration_ =
                    NextGenCredential$KeyConfigurationCredential.newBuilder(configuration_).mergeFrom(value).buildPartial();
        } else {
            configuration_ = value;
        }

    }

    /**
     * <code>.NextGenCredential.KeyConfigurationCredential configuration = 2;</code>
     */
    private void clearConfiguration() {
        configuration_ = null;
    }

    public static final int AUTHORIZATION_FIELD_NUMBER = 3;
    private NextGenCredential$KeyAuthorizationCredentialWithSignature authorization_;
    /**
     * <code>.NextGenCredential.KeyAuthorizationCredentialWithSignature authorization = 3;</code>
     */
    public boolean hasAuthorization() {
        return authorization_ != null;
    }

    /**
     * <code>.NextGenCredential.KeyAuthorizationCredentialWithSignature authorization = 3;</code>
     */
    public NextGenCredential$KeyAuthorizationCredentialWithSignature getAuthorization() {
        return authorization_ == null ? NextGenCredential$KeyAuthorizationCredentialWithSignature.getDefaultInstance() : authorization_;
    }

    /**
     * <code>.NextGenCredential.KeyAuthorizationCredentialWithSignature authorization = 3;</code>
     */
    private void setAuthorization(NextGenCredential$KeyAuthorizationCredentialWithSignature value) {
        value.getClass();
        authorization_ = value;

    }

    /**
     * <code>.NextGenCredential.KeyAuthorizationCredentialWithSignature authorization = 3;</code>
     */
    private void mergeAuthorization(NextGenCredential$KeyAuthorizationCredentialWithSignature value) {
        value.getClass();
        if (authorization_ != null &&
                authorization_ != NextGenCredential$KeyAuthorizationCredentialWithSignature.getDefaultInstance()) {
            authorization_ =
                    NextGenCredential$KeyAuthorizationCredentialWithSignature.newBuilder(authorization_).mergeFrom(value).buildPartial();
        } else {
            authorization_ = value;
        }

    }

    /**
     * <code>.NextGenCredential.KeyAuthorizationCredentialWithSignature authorization = 3;</code>
     */
    private void clearAuthorization() {
        authorization_ = null;
    }

    public static final int ENCRYPTEDDEVICECODEBYKUSERDEVICESECRETKEYMETHODECB_FIELD_NUMBER = 4;
    private com.google.protobuf.ByteString encryptedDeviceCodeByKUserDeviceSecretKeyMethodECB_;
    /**
     * <p>
     * The device code encrypted with the k_user_device_secret_key in
     * Electronic Code Book (ECB) mode.
     * </p>
     *
     * <code>bytes encryptedDeviceCodeByKUserDeviceSecretKeyMethodECB = 4;</code>
     */
    public com.google.protobuf.ByteString getEncryptedDeviceCodeByKUserDeviceSecretKeyMethodECB() {
        return encryptedDeviceCodeByKUserDeviceSecretKeyMethodECB_;
    }

    /**
     * <p>
     * The device code encrypted with the k_user_device_secret_key in
     * Electronic Code Book (ECB) mode.
     * </p>
     *
     * <code>bytes encryptedDeviceCodeByKUserDeviceSecretKeyMethodECB = 4;</code>
     */
    private void setEncryptedDeviceCodeByKUserDeviceSecretKeyMethodECB(com.google.protobuf.ByteString value) {
        value.getClass();
        encryptedDeviceCodeByKUserDeviceSecretKeyMethodECB_ = value;
    }

    /**
     * <p>
     * The device code encrypted with the k_user_device_secret_key in
     * Electronic Code Book (ECB) mode.
     * </p>
     *
     * <code>bytes encryptedDeviceCodeByKUserDeviceSecretKeyMethodECB = 4;</code>
     */
    private void clearEncryptedDeviceCodeByKUserDeviceSecretKeyMethodECB() {

        encryptedDeviceCodeByKUserDeviceSecretKeyMethodECB_ = getDefaultInstance().getEncryptedDeviceCodeByKUserDeviceSecretKeyMethodECB();
    }

    public static final int KEYDATETIME_FIELD_NUMBER = 5;
    private NextGenCredential$DeviceDateTime keyDateTime_;
    /**
     * <code>.NextGenCredential.DeviceDateTime keyDateTime = 5;</code>
     */
    public boolean hasKeyDateTime() {
        return keyDateTime_ != null;
    }

    /**
     * <code>.NextGenCredential.DeviceDateTime keyDateTime = 5;</code>
     */
    public NextGenCredential$DeviceDateTime getKeyDateTime() {
        return keyDateTime_ == null ? NextGenCredential$DeviceDateTime.getDefaultInstance() : keyDateTime_;
    }

    /**
     * <code>.NextGenCredential.DeviceDateTime keyDateTime = 5;</code>
     */
    private void setKeyDateTime(NextGenCredential$DeviceDateTime value) {
        value.getClass();
        keyDateTime_ = value;

    }

    /**
     * <code>.NextGenCredential.DeviceDateTime keyDateTime = 5;</code>
     */
    private void mergeKeyDateTime(NextGenCredential$DeviceDateTime value) {
        value.getClass();
        if (keyDateTime_ != null &&
                keyDateTime_ != NextGenCredential$DeviceDateTime.getDefaultInstance()) {
            keyDateTime_ =
                    NextGenCredential$DeviceDateTime.newBuilder(keyDateTime_).mergeFrom(value).buildPartial();
        } else {
            keyDateTime_ = value;
        }

    }

    /**
     * <code>.NextGenCredential.DeviceDateTime keyDateTime = 5;</code>
     */
    private void clearKeyDateTime() {
        keyDateTime_ = null;
    }


    public static NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode parseFrom(java.io.InputStream input)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode parseDelimitedFrom(java.io.InputStream input)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type
     * {@code NextGenProtocol.AuthorizeWithDeviceModuleCodeCommandInEccMode}
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode, Builder>
            implements
            MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <code>.NextGenCredential.KeyIdentityCredential identity = 1;</code>
         */
        public Builder setIdentity(NextGenCredential$KeyIdentityCredential value) {
            copyOnWrite();
            instance.setIdentity(value);
            return this;
        }

        /**
         * <code>.NextGenCredential.KeyConfigurationCredential configuration = 2;</code>
         */
        public Builder setConfiguration(NextGenCredential$KeyConfigurationCredential value) {
            copyOnWrite();
            instance.setConfiguration(value);
            return this;
        }

        /**
         * <code>.NextGenCredential.KeyAuthorizationCredentialWithSignature authorization = 3;</code>
         */
        public Builder setAuthorization(NextGenCredential$KeyAuthorizationCredentialWithSignature value) {
            copyOnWrite();
            instance.setAuthorization(value);
            return this;
        }

        /**
         * <p>
         * The device code encrypted with the k_user_device_secret_key in
         * Electronic Code Book (ECB) mode.
         * </p>
         *
         * <code>bytes encryptedDeviceCodeByKUserDeviceSecretKeyMethodECB = 4;</code>
         */
        public Builder setEncryptedDeviceCode(com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setEncryptedDeviceCodeByKUserDeviceSecretKeyMethodECB(value);
            return this;
        }

        /**
         * <code>.NextGenCredential.DeviceDateTime keyDateTime = 5;</code>
         */
        public Builder setKeyDateTime(NextGenCredential$DeviceDateTime value) {
            copyOnWrite();
            instance.setKeyDateTime(value);
            return this;
        }

    }
    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "identity_",
                        "configuration_",
                        "authorization_",
                        "encryptedDeviceCodeByKUserDeviceSecretKeyMethodECB_",
                        "keyDateTime_",
                };
                String info =
                        "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\t\u0002\t\u0003\t"
                                + "\u0004\n\u0005\t";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode> parser = PARSER;
                if (parser == null) {
                    synchronized (NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }


    private static final NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode DEFAULT_INSTANCE;
    static {
        // New instances are implicitly initialized to their default values, so we don't need to do anything.
        NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode defaultInstance = new NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode.class, defaultInstance);
    }

    public static NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode> PARSER;

    public static Parser<NextGenProtocol$AuthorizeWithDeviceModuleCodeCommandInEccMode> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
