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

public final class NextGenCredential$KeyConfigurationOptions extends
        GeneratedMessageLite<NextGenCredential$KeyConfigurationOptions, NextGenCredential$KeyConfigurationOptions.Builder> implements
        MessageLiteOrBuilder {
    private NextGenCredential$KeyConfigurationOptions() {
    }

    /**
     * <pre>
     * Indicates suite will be enabled to and from date
     * </pre>
     *
     * <code>bool enableExpiration = 1;</code>
     */
    private boolean enableExpiration_;
    public static final int ENABLEEXPIRATION_FIELD_NUMBER = 1;
    /**
     * <pre>
     * Indicates suite will be enabled to and from date
     * </pre>
     *
     * <code>bool enableExpiration = 1;</code>
     */
    public boolean getEnableExpiration() {
        return enableExpiration_;
    }
    /**
     * <pre>
     * Indicates suite will be enabled to and from date
     * </pre>
     *
     * <code>bool enableExpiration = 1;</code>
     */
    private void setEnableExpiration(boolean value) {

        enableExpiration_ = value;
    }
    /**
     * <pre>
     * Indicates suite will be enabled to and from date
     * </pre>
     *
     * <code>bool enableExpiration = 1;</code>
     */
    private void clearEnableExpiration() {

        enableExpiration_ = false;
    }

    /**
     * <pre>
     * Determines whether access code is required
     * </pre>
     *
     * <code>bool accessCodeRequired = 2;</code>
     */
    private boolean accessCodeRequired_;
    public static final int ACCESSCODEREQUIRED_FIELD_NUMBER = 2;
    /**
     * <pre>
     * Determines whether access code is required
     * </pre>
     *
     * <code>bool accessCodeRequired = 2;</code>
     */
    public boolean getAccessCodeRequired() {
        return accessCodeRequired_;
    }
    /**
     * <pre>
     * Determines whether access code is required
     * </pre>
     *
     * <code>bool accessCodeRequired = 2;</code>
     */
    private void setAccessCodeRequired(boolean value) {

        accessCodeRequired_ = value;
    }
    /**
     * <pre>
     * Determines whether access code is required
     * </pre>
     *
     * <code>bool accessCodeRequired = 2;</code>
     */
    private void clearAccessCodeRequired() {

        accessCodeRequired_ = false;
    }

    /**
     * <pre>
     * Determines if the PIN should be used to release the shackle
     * </pre>
     *
     * <code>bool allowPINReleaseShackle = 3;</code>
     */
    private boolean allowPINReleaseShackle_;
    public static final int ALLOWPINRELEASESHACKLE_FIELD_NUMBER = 3;
    /**
     * <pre>
     * Determines if the PIN should be used to release the shackle
     * </pre>
     *
     * <code>bool allowPINReleaseShackle = 3;</code>
     */
    public boolean getAllowPINReleaseShackle() {
        return allowPINReleaseShackle_;
    }
    /**
     * <pre>
     * Determines if the PIN should be used to release the shackle
     * </pre>
     *
     * <code>bool allowPINReleaseShackle = 3;</code>
     */
    private void setAllowPINReleaseShackle(boolean value) {

        allowPINReleaseShackle_ = value;
    }
    /**
     * <pre>
     * Determines if the PIN should be used to release the shackle
     * </pre>
     *
     * <code>bool allowPINReleaseShackle = 3;</code>
     */
    private void clearAllowPINReleaseShackle() {

        allowPINReleaseShackle_ = false;
    }

    public static NextGenCredential$KeyConfigurationOptions parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NextGenCredential$KeyConfigurationOptions parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenCredential$KeyConfigurationOptions parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NextGenCredential$KeyConfigurationOptions parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenCredential$KeyConfigurationOptions parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NextGenCredential$KeyConfigurationOptions parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenCredential$KeyConfigurationOptions parseFrom(InputStream input)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NextGenCredential$KeyConfigurationOptions parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NextGenCredential$KeyConfigurationOptions parseDelimitedFrom(InputStream input)
            throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static NextGenCredential$KeyConfigurationOptions parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NextGenCredential$KeyConfigurationOptions parseFrom(
            CodedInputStream input)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NextGenCredential$KeyConfigurationOptions parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(NextGenCredential$KeyConfigurationOptions prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<NextGenCredential$KeyConfigurationOptions, Builder> implements
            MessageLiteOrBuilder {
        // Construct using NextGenCredential$KeyConfigurationOptions.newBuilder()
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
                return new NextGenCredential$KeyConfigurationOptions();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "enableExpiration_",
                        "accessCodeRequired_",
                        "allowPINReleaseShackle_",
                };
                String info =
                        "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0007\u0002" +
                                "\u0007\u0003\u0007";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<NextGenCredential$KeyConfigurationOptions> parser = PARSER;
                if (parser == null) {
                    synchronized (NextGenCredential$KeyConfigurationOptions.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new GeneratedMessageLite.DefaultInstanceBasedParser<NextGenCredential$KeyConfigurationOptions>(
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


    private static final NextGenCredential$KeyConfigurationOptions DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new NextGenCredential$KeyConfigurationOptions();
        GeneratedMessageLite.registerDefaultInstance(NextGenCredential$KeyConfigurationOptions.class, DEFAULT_INSTANCE);
    }

    public static NextGenCredential$KeyConfigurationOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<NextGenCredential$KeyConfigurationOptions> PARSER;

    public static Parser<NextGenCredential$KeyConfigurationOptions> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
