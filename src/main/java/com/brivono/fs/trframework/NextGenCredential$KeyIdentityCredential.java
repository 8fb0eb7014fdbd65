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
 * Identity of the key (phone): its serial number and system code.
 */
public final class NextGenCredential$KeyIdentityCredential extends
        GeneratedMessageLite<NextGenCredential$KeyIdentityCredential, NextGenCredential$KeyIdentityCredential.Builder> implements
        MessageLiteOrBuilder {
    private NextGenCredential$KeyIdentityCredential() {
    }

    private int serialNumber_;
    public static final int SERIALNUMBER_FIELD_NUMBER = 1;
    /**
     * <code>uint32 serialNumber = 1;</code>
     */
    public int getSerialNumber() {
        return serialNumber_;
    }
    /**
     * <code>uint32 serialNumber = 1;</code>
     */
    private void setSerialNumber(int value) {

        serialNumber_ = value;
    }
    /**
     * <code>uint32 serialNumber = 1;</code>
     */
    private void clearSerialNumber() {

        serialNumber_ = 0;
    }

    private int systemCode_;
    public static final int SYSTEMCODE_FIELD_NUMBER = 2;
    /**
     * <code>uint32 systemCode = 2;</code>
     */
    public int getSystemCode() {
        return systemCode_;
    }
    /**
     * <code>uint32 systemCode = 2;</code>
     */
    private void setSystemCode(int value) {

        systemCode_ = value;
    }
    /**
     * <code>uint32 systemCode = 2;</code>
     */
    private void clearSystemCode() {

        systemCode_ = 0;
    }

    public static NextGenCredential$KeyIdentityCredential parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NextGenCredential$KeyIdentityCredential parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenCredential$KeyIdentityCredential parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NextGenCredential$KeyIdentityCredential parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenCredential$KeyIdentityCredential parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NextGenCredential$KeyIdentityCredential parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenCredential$KeyIdentityCredential parseFrom(
            InputStream input)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NextGenCredential$KeyIdentityCredential parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NextGenCredential$KeyIdentityCredential parseFrom(
            CodedInputStream input)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NextGenCredential$KeyIdentityCredential parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NextGenCredential$KeyIdentityCredential parseDelimitedFrom(InputStream input)
            throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static NextGenCredential$KeyIdentityCredential parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(NextGenCredential$KeyIdentityCredential prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<NextGenCredential$KeyIdentityCredential, Builder> implements
            MessageLiteOrBuilder {
        // Construct using NextGenCredential$KeyIdentityCredential.newBuilder()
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
                return new NextGenCredential$KeyIdentityCredential();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "serialNumber_",
                        "systemCode_",
                };
                String info =
                        "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u000b\u0002\u000b";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<NextGenCredential$KeyIdentityCredential> parser = PARSER;
                if (parser == null) {
                    synchronized (NextGenCredential$KeyIdentityCredential.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new GeneratedMessageLite.DefaultInstanceBasedParser<NextGenCredential$KeyIdentityCredential>(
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


    private static final NextGenCredential$KeyIdentityCredential DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new NextGenCredential$KeyIdentityCredential();
        GeneratedMessageLite.registerDefaultInstance(NextGenCredential$KeyIdentityCredential.class, DEFAULT_INSTANCE);
    }

    public static NextGenCredential$KeyIdentityCredential getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<NextGenCredential$KeyIdentityCredential> PARSER;

    public static Parser<NextGenCredential$KeyIdentityCredential> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
