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
 * An environment public key update credential with the signature over it.
 */
public final class NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature extends
        GeneratedMessageLite<NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature, NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature.Builder> implements
        MessageLiteOrBuilder {
    private NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature() {
        signature_ = ByteString.EMPTY;
    }

    private NextGenCredential$KeyEnvironmentPublicKeyUpdateCredential credential_;
    public static final int CREDENTIAL_FIELD_NUMBER = 1;
    /**
     * <code>.NextGenCredential.KeyEnvironmentPublicKeyUpdateCredential credential = 1;</code>
     */
    public boolean hasCredential() {
        return credential_ != null;
    }
    /**
     * <code>.NextGenCredential.KeyEnvironmentPublicKeyUpdateCredential credential = 1;</code>
     */
    public NextGenCredential$KeyEnvironmentPublicKeyUpdateCredential getCredential() {
        return credential_ == null ? NextGenCredential$KeyEnvironmentPublicKeyUpdateCredential.getDefaultInstance() : credential_;
    }
    /**
     * <code>.NextGenCredential.KeyEnvironmentPublicKeyUpdateCredential credential = 1;</code>
     */
    private void setCredential(NextGenCredential$KeyEnvironmentPublicKeyUpdateCredential value) {
        value.getClass();
        credential_ = value;
    }
    /**
     * <code>.NextGenCredential.KeyEnvironmentPublicKeyUpdateCredential credential = 1;</code>
     */
    private void clearCredential() {
        credential_ = null;

    }

    private ByteString signature_;
    public static final int SIGNATURE_FIELD_NUMBER = 2;
    /**
     * <code>bytes signature = 2;</code>
     */
    public ByteString getSignature() {
        return signature_;
    }
    /**
     * <code>bytes signature = 2;</code>
     */
    private void setSignature(ByteString value) {
        value.getClass();

        signature_ = value;
    }
    /**
     * <code>bytes signature = 2;</code>
     */
    private void clearSignature() {

        signature_ = getDefaultInstance().getSignature();
    }

    public static NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature parseFrom(
            InputStream input)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature parseFrom(
            CodedInputStream input)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature parseDelimitedFrom(InputStream input)
            throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature, Builder> implements
            MessageLiteOrBuilder {
        // Construct using NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature.newBuilder()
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
                return new NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "credential_",
                        "signature_",
                };
                String info =
                        "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\t\u0002\n";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature> parser = PARSER;
                if (parser == null) {
                    synchronized (NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new GeneratedMessageLite.DefaultInstanceBasedParser<NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature>(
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


    private static final NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature();
        GeneratedMessageLite.registerDefaultInstance(NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature.class, DEFAULT_INSTANCE);
    }

    public static NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature> PARSER;

    public static Parser<NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
