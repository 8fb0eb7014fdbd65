package com.brivono.fs.trframework;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode extends GeneratedMessageLite<NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode, NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode.Builder> implements MessageLiteOrBuilder {
    private static final NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode DEFAULT_INSTANCE;
    private static volatile Parser PARSER;

    public static final class Builder extends GeneratedMessageLite.Builder<NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode.getInstance());
        }
    }

    static {
        NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode nextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode = new NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode();
        DEFAULT_INSTANCE = nextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode;
        GeneratedMessageLite.registerDefaultInstance(NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode.class, nextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode);
    }

    private NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode() {
    }

    public static NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode parseDelimitedFrom(InputStream input) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode parseFrom(ByteBuffer data) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Builder newBuilder(NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode parseDelimitedFrom(InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode parseFrom(ByteBuffer data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode parseFrom(com.google.protobuf.ByteString data) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode parseFrom(com.google.protobuf.ByteString data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode parseFrom(byte[] data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode parseFrom(InputStream input) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode parseFrom(InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode parseFrom(com.google.protobuf.CodedInputStream input) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode parseFrom(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
        return (NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", (Object[]) null);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode.class) {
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

    static NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode getInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
