package com.brivono.fs.trframework;

public final class NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode extends
        com.google.protobuf.GeneratedMessageLite<
                NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode, NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode.Builder> implements
        com.google.protobuf.MessageLiteOrBuilder {
    private NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode() {
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode parseFrom(
            java.io.InputStream input)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode parseDelimitedFrom(java.io.InputStream input)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode();
            }
            case NEW_BUILDER: {
                return new NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode.Builder();
            }
            case BUILD_MESSAGE_INFO: {
                String info =
                        "\u0000\u0000";
                return newMessageInfo(DEFAULT_INSTANCE, info, null);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode> parser = PARSER;
                if (parser == null) {
                    synchronized (NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode>(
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

    private static final NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode DEFAULT_INSTANCE;

    static {
        NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode defaultInstance = new NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode();
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode.class, defaultInstance);
    }

    public static NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode, Builder> implements
            com.google.protobuf.MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

    }


    private static volatile com.google.protobuf.Parser<NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode> PARSER;

    public static com.google.protobuf.Parser<NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
