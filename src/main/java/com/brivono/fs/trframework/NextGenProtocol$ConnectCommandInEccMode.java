package com.brivono.fs.trframework;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class NextGenProtocol$ConnectCommandInEccMode extends GeneratedMessageLite<NextGenProtocol$ConnectCommandInEccMode, NextGenProtocol$ConnectCommandInEccMode.Builder> implements MessageLiteOrBuilder {
    private static final NextGenProtocol$ConnectCommandInEccMode DEFAULT_INSTANCE;
    public static final int PHONEORBASERANDOMNONCE_FIELD_NUMBER = 3;
    private static volatile Parser PARSER;
    public static final int COMMPHONEORBASEPUBLICKEY_FIELD_NUMBER = 2;
    private com.google.protobuf.ByteString commPhoneOrBasePublicKey_ = com.google.protobuf.ByteString.EMPTY;
    public static final int CONNECTMODE_FIELD_NUMBER = 1;
    private int connectMode_;
    private com.google.protobuf.ByteString phoneOrBaseRandomNonce_ = com.google.protobuf.ByteString.EMPTY;

    public static final class Builder extends GeneratedMessageLite.Builder<NextGenProtocol$ConnectCommandInEccMode, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(NextGenProtocol$ConnectCommandInEccMode.getInstance());
        }

        public Builder setCommPhoneOrBasePublicKey(com.google.protobuf.ByteString value) {
            copyOnWrite();
            NextGenProtocol$ConnectCommandInEccMode.updateCommPhoneOrBasePublicKey(instance, value);
            return this;
        }

        public Builder setConnectMode(EccConnectMode value) {
            copyOnWrite();
            NextGenProtocol$ConnectCommandInEccMode.updateConnectMode(instance, value);
            return this;
        }

        public Builder setPhoneOrBaseRandomNonce(com.google.protobuf.ByteString value) {
            copyOnWrite();
            NextGenProtocol$ConnectCommandInEccMode.updatePhoneOrBaseRandomNonce(instance, value);
            return this;
        }
    }

    static {
        NextGenProtocol$ConnectCommandInEccMode nextGenProtocol$ConnectCommandInEccMode = new NextGenProtocol$ConnectCommandInEccMode();
        DEFAULT_INSTANCE = nextGenProtocol$ConnectCommandInEccMode;
        GeneratedMessageLite.registerDefaultInstance(NextGenProtocol$ConnectCommandInEccMode.class, nextGenProtocol$ConnectCommandInEccMode);
    }

    private NextGenProtocol$ConnectCommandInEccMode() {
    }

    private void clearCommPhoneOrBasePublicKey() {
        this.commPhoneOrBasePublicKey_ = getDefaultInstance().getCommPhoneOrBasePublicKey();
    }

    private void clearConnectMode() {
        this.connectMode_ = 0;
    }

    private void clearPhoneOrBaseRandomNonce() {
        this.phoneOrBaseRandomNonce_ = getDefaultInstance().getPhoneOrBaseRandomNonce();
    }

    public static NextGenProtocol$ConnectCommandInEccMode getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static NextGenProtocol$ConnectCommandInEccMode parseDelimitedFrom(InputStream input) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$ConnectCommandInEccMode) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static NextGenProtocol$ConnectCommandInEccMode parseFrom(ByteBuffer data) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$ConnectCommandInEccMode) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    private void setCommPhoneOrBasePublicKey(com.google.protobuf.ByteString value) {
        value.getClass();
        this.commPhoneOrBasePublicKey_ = value;
    }

    private void setConnectMode(EccConnectMode value) {
        this.connectMode_ = value.getNumber();
    }

    private void setConnectModeValue(int value) {
        this.connectMode_ = value;
    }

    private void setPhoneOrBaseRandomNonce(com.google.protobuf.ByteString value) {
        value.getClass();
        this.phoneOrBaseRandomNonce_ = value;
    }

    public static Builder newBuilder(NextGenProtocol$ConnectCommandInEccMode prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static NextGenProtocol$ConnectCommandInEccMode parseDelimitedFrom(InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$ConnectCommandInEccMode) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NextGenProtocol$ConnectCommandInEccMode parseFrom(ByteBuffer data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$ConnectCommandInEccMode) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NextGenProtocol$ConnectCommandInEccMode parseFrom(com.google.protobuf.ByteString data) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$ConnectCommandInEccMode) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NextGenProtocol$ConnectCommandInEccMode parseFrom(com.google.protobuf.ByteString data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$ConnectCommandInEccMode) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NextGenProtocol$ConnectCommandInEccMode parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$ConnectCommandInEccMode) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NextGenProtocol$ConnectCommandInEccMode parseFrom(byte[] data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$ConnectCommandInEccMode) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NextGenProtocol$ConnectCommandInEccMode parseFrom(InputStream input) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$ConnectCommandInEccMode) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NextGenProtocol$ConnectCommandInEccMode parseFrom(InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$ConnectCommandInEccMode) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NextGenProtocol$ConnectCommandInEccMode parseFrom(com.google.protobuf.CodedInputStream input) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$ConnectCommandInEccMode) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NextGenProtocol$ConnectCommandInEccMode parseFrom(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$ConnectCommandInEccMode) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new NextGenProtocol$ConnectCommandInEccMode();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\f\u0002\n\u0003\n", new Object[]{"connectMode_", "commPhoneOrBasePublicKey_", "phoneOrBaseRandomNonce_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (NextGenProtocol$ConnectCommandInEccMode.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public com.google.protobuf.ByteString getCommPhoneOrBasePublicKey() {
        return this.commPhoneOrBasePublicKey_;
    }

    public EccConnectMode getConnectMode() {
        EccConnectMode forNumber = EccConnectMode.forNumber(this.connectMode_);
        return forNumber == null ? EccConnectMode.UNRECOGNIZED : forNumber;
    }

    public int getConnectModeValue() {
        return this.connectMode_;
    }

    public com.google.protobuf.ByteString getPhoneOrBaseRandomNonce() {
        return this.phoneOrBaseRandomNonce_;
    }

    static void updateCommPhoneOrBasePublicKey(NextGenProtocol$ConnectCommandInEccMode message, com.google.protobuf.ByteString value) {
        message.setCommPhoneOrBasePublicKey(value);
    }

    static void updateConnectMode(NextGenProtocol$ConnectCommandInEccMode message, EccConnectMode value) {
        message.setConnectMode(value);
    }

    static void updatePhoneOrBaseRandomNonce(NextGenProtocol$ConnectCommandInEccMode message, com.google.protobuf.ByteString value) {
        message.setPhoneOrBaseRandomNonce(value);
    }

    static NextGenProtocol$ConnectCommandInEccMode getInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<NextGenProtocol$ConnectCommandInEccMode> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
