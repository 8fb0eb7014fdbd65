package com.brivono.fs.trframework;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reply to provisioning a device with a new payload; no field is read by the framework.
 */
public final class NextGenProtocol$ProvisionDeviceWithNewPayloadResponse extends
        GeneratedMessageLite<NextGenProtocol$ProvisionDeviceWithNewPayloadResponse, NextGenProtocol$ProvisionDeviceWithNewPayloadResponse.Builder> implements
        MessageLiteOrBuilder {
    private NextGenProtocol$ProvisionDeviceWithNewPayloadResponse() {
    }

    public static NextGenProtocol$ProvisionDeviceWithNewPayloadResponse parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NextGenProtocol$ProvisionDeviceWithNewPayloadResponse parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenProtocol$ProvisionDeviceWithNewPayloadResponse parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NextGenProtocol$ProvisionDeviceWithNewPayloadResponse parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenProtocol$ProvisionDeviceWithNewPayloadResponse parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NextGenProtocol$ProvisionDeviceWithNewPayloadResponse parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenProtocol$ProvisionDeviceWithNewPayloadResponse parseFrom(
            InputStream input)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NextGenProtocol$ProvisionDeviceWithNewPayloadResponse parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NextGenProtocol$ProvisionDeviceWithNewPayloadResponse parseFrom(
            CodedInputStream input)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NextGenProtocol$ProvisionDeviceWithNewPayloadResponse parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NextGenProtocol$ProvisionDeviceWithNewPayloadResponse parseDelimitedFrom(InputStream input)
            throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static NextGenProtocol$ProvisionDeviceWithNewPayloadResponse parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(NextGenProtocol$ProvisionDeviceWithNewPayloadResponse prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<NextGenProtocol$ProvisionDeviceWithNewPayloadResponse, Builder> implements
            MessageLiteOrBuilder {
        // Construct using NextGenProtocol$ProvisionDeviceWithNewPayloadResponse.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

    }

    @Override
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new NextGenProtocol$ProvisionDeviceWithNewPayloadResponse();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = null;
                String info =
                        "\u0000\u0000";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<NextGenProtocol$ProvisionDeviceWithNewPayloadResponse> parser = PARSER;
                if (parser == null) {
                    synchronized (NextGenProtocol$ProvisionDeviceWithNewPayloadResponse.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new GeneratedMessageLite.DefaultInstanceBasedParser<NextGenProtocol$ProvisionDeviceWithNewPayloadResponse>(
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


    private static final NextGenProtocol$ProvisionDeviceWithNewPayloadResponse DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new NextGenProtocol$ProvisionDeviceWithNewPayloadResponse();
        GeneratedMessageLite.registerDefaultInstance(NextGenProtocol$ProvisionDeviceWithNewPayloadResponse.class, DEFAULT_INSTANCE);
    }

    public static NextGenProtocol$ProvisionDeviceWithNewPayloadResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<NextGenProtocol$ProvisionDeviceWithNewPayloadResponse> PARSER;

    public static Parser<NextGenProtocol$ProvisionDeviceWithNewPayloadResponse> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
