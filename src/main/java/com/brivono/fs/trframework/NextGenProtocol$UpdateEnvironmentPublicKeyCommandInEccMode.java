package com.brivono.fs.trframework;

public final class NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode extends
        com.google.protobuf.GeneratedMessageLite<
                NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode, NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode.Builder> implements
        com.google.protobuf.MessageLiteOrBuilder {
    private NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode() {
    }

    public static final int IDENTITY_FIELD_NUMBER = 1;
    private NextGenCredential$KeyIdentityCredential identity_;

    public NextGenCredential$KeyIdentityCredential getIdentity() {
        return identity_ == null ? NextGenCredential$KeyIdentityCredential.getDefaultInstance() : identity_;
    }

    public boolean hasIdentity() {
        return identity_ != null;
    }

    private void setIdentity(NextGenCredential$KeyIdentityCredential value) {
        value.getClass();
        identity_ = value;
    }

    private void mergeIdentity(NextGenCredential$KeyIdentityCredential value) {
        value.getClass();
        if (identity_ != null && identity_ != NextGenCredential$KeyIdentityCredential.getDefaultInstance()) {
            identity_ = (NextGenCredential$KeyIdentityCredential) ((NextGenCredential$KeyIdentityCredential.Builder) NextGenCredential$KeyIdentityCredential.newBuilder(identity_)
                    .mergeFrom(value)).buildPartial();
        } else {
            identity_ = value;
        }
    }

    private void clearIdentity() {
        identity_ = null;
    }

    public static final int CONFIGURATION_FIELD_NUMBER = 2;
    private NextGenCredential$KeyConfigurationCredential configuration_;

    public NextGenCredential$KeyConfigurationCredential getConfiguration() {
        return configuration_ == null ? NextGenCredential$KeyConfigurationCredential.getDefaultInstance() : configuration_;
    }

    public boolean hasConfiguration() {
        return configuration_ != null;
    }

    private void setConfiguration(NextGenCredential$KeyConfigurationCredential value) {
        value.getClass();
        configuration_ = value;
    }

    private void mergeConfiguration(NextGenCredential$KeyConfigurationCredential value) {
        value.getClass();
        if (configuration_ != null
                && configuration_ != NextGenCredential$KeyConfigurationCredential.getDefaultInstance()) {
            configuration_ = (NextGenCredential$KeyConfigurationCredential) ((NextGenCredential$KeyConfigurationCredential.Builder) NextGenCredential$KeyConfigurationCredential.newBuilder(configuration_)
                    .mergeFrom(value)).buildPartial();
        } else {
            configuration_ = value;
        }
    }

    private void clearConfiguration() {
        configuration_ = null;
    }

    public static final int UPDATEENVIRONMENTPUBLICKEYCREDENTIAL_FIELD_NUMBER = 3;
    private NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature updateEnvironmentPublicKeyCredential_;

    public NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature getUpdateEnvironmentPublicKeyCredential() {
        return updateEnvironmentPublicKeyCredential_ == null ? NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature.getDefaultInstance() : updateEnvironmentPublicKeyCredential_;
    }

    public boolean hasUpdateEnvironmentPublicKeyCredential() {
        return updateEnvironmentPublicKeyCredential_ != null;
    }

    private void setUpdateEnvironmentPublicKeyCredential(NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature value) {
        value.getClass();
        updateEnvironmentPublicKeyCredential_ = value;
    }

    private void mergeUpdateEnvironmentPublicKeyCredential(NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature value) {
        value.getClass();
        if (updateEnvironmentPublicKeyCredential_ != null && updateEnvironmentPublicKeyCredential_
                != NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature.getDefaultInstance()) {
            updateEnvironmentPublicKeyCredential_ = (NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature) ((NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature.Builder) NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature.newBuilder(updateEnvironmentPublicKeyCredential_)
                    .mergeFrom(value)).buildPartial();
        } else {
            updateEnvironmentPublicKeyCredential_ = value;
        }
    }

    private void clearUpdateEnvironmentPublicKeyCredential() {
        updateEnvironmentPublicKeyCredential_ = null;
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode parseFrom(
            java.io.InputStream input)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode parseDelimitedFrom(java.io.InputStream input)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode();
            }
            case NEW_BUILDER: {
                return new NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode.Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "identity_",
                        "configuration_",
                        "updateEnvironmentPublicKeyCredential_",
                };
                String info =
                        "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\t\u0002\t\u0003\t";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode> parser = PARSER;
                if (parser == null) {
                    synchronized (NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode>(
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

    private static final NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode DEFAULT_INSTANCE;

    static {
        NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode defaultInstance = new NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode();
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode.class, defaultInstance);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode, Builder> implements
            com.google.protobuf.MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

    }


    private static volatile com.google.protobuf.Parser<NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode> PARSER;

    public static com.google.protobuf.Parser<NextGenProtocol$UpdateEnvironmentPublicKeyCommandInEccMode> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
