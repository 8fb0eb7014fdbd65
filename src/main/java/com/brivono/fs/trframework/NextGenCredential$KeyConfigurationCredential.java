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
 * <pre>
 * Represents the credential, and options related to key based access
 * </pre>
 */
public final class NextGenCredential$KeyConfigurationCredential extends
        GeneratedMessageLite<NextGenCredential$KeyConfigurationCredential, NextGenCredential$KeyConfigurationCredential.Builder> implements
        MessageLiteOrBuilder {
    private NextGenCredential$KeyConfigurationCredential() {
        encryptedKUserDeviceSecretKeyByKCredentialSecretKeyMethodECB_ = ByteString.EMPTY;
    }

    /**
     * <pre>
     * PIN/CMAC encrypted with key
     * </pre>
     *
     * <code>uint32 encryptedPINCMACByKCredentialSecretKeyMethodECBMAC = 1;</code>
     */
    private int encryptedPINCMACByKCredentialSecretKeyMethodECBMAC_;
    public static final int ENCRYPTEDPINCMACBYKCREDENTIALSECRETKEYMETHODECBMAC_FIELD_NUMBER = 1;
    /**
     * <pre>
     * PIN/CMAC encrypted with key
     * </pre>
     *
     * <code>uint32 encryptedPINCMACByKCredentialSecretKeyMethodECBMAC = 1;</code>
     */
    public int getEncryptedPINCMACByKCredentialSecretKeyMethodECBMAC() {
        return encryptedPINCMACByKCredentialSecretKeyMethodECBMAC_;
    }
    /**
     * <pre>
     * PIN/CMAC encrypted with key
     * </pre>
     *
     * <code>uint32 encryptedPINCMACByKCredentialSecretKeyMethodECBMAC = 1;</code>
     */
    private void setEncryptedPINCMACByKCredentialSecretKeyMethodECBMAC(int value) {

        encryptedPINCMACByKCredentialSecretKeyMethodECBMAC_ = value;
    }
    /**
     * <pre>
     * PIN/CMAC encrypted with key
     * </pre>
     *
     * <code>uint32 encryptedPINCMACByKCredentialSecretKeyMethodECBMAC = 1;</code>
     */
    private void clearEncryptedPINCMACByKCredentialSecretKeyMethodECBMAC() {

        encryptedPINCMACByKCredentialSecretKeyMethodECBMAC_ = 0;
    }

    /**
     * <pre>
     * K_User_Device_Secret encrypted with key
     * </pre>
     *
     * <code>bytes encryptedKUserDeviceSecretKeyByKCredentialSecretKeyMethodECB = 2;</code>
     */
    private ByteString encryptedKUserDeviceSecretKeyByKCredentialSecretKeyMethodECB_;
    public static final int ENCRYPTEDKUSERDEVICESECRETKEYBYKCREDENTIALSECRETKEYMETHODECB_FIELD_NUMBER = 2;
    /**
     * <pre>
     * K_User_Device_Secret encrypted with key
     * </pre>
     *
     * <code>bytes encryptedKUserDeviceSecretKeyByKCredentialSecretKeyMethodECB = 2;</code>
     */
    public ByteString getEncryptedKUserDeviceSecretKeyByKCredentialSecretKeyMethodECB() {
        return encryptedKUserDeviceSecretKeyByKCredentialSecretKeyMethodECB_;
    }
    /**
     * <pre>
     * K_User_Device_Secret encrypted with key
     * </pre>
     *
     * <code>bytes encryptedKUserDeviceSecretKeyByKCredentialSecretKeyMethodECB = 2;</code>
     */
    private void setEncryptedKUserDeviceSecretKeyByKCredentialSecretKeyMethodECB(ByteString value) {
        value.getClass();
        encryptedKUserDeviceSecretKeyByKCredentialSecretKeyMethodECB_ = value;
    }
    /**
     * <pre>
     * K_User_Device_Secret encrypted with key
     * </pre>
     *
     * <code>bytes encryptedKUserDeviceSecretKeyByKCredentialSecretKeyMethodECB = 2;</code>
     */
    private void clearEncryptedKUserDeviceSecretKeyByKCredentialSecretKeyMethodECB() {

        encryptedKUserDeviceSecretKeyByKCredentialSecretKeyMethodECB_ = getDefaultInstance()
                .getEncryptedKUserDeviceSecretKeyByKCredentialSecretKeyMethodECB();
    }

    /**
     * <code>KeyConfigurationOptions options = 3;</code>
     */
    private NextGenCredential$KeyConfigurationOptions options_;
    public static final int OPTIONS_FIELD_NUMBER = 3;
    /**
     * <code>KeyConfigurationOptions options = 3;</code>
     */
    public boolean hasOptions() {
        return options_ != null;
    }
    /**
     * <code>KeyConfigurationOptions options = 3;</code>
     */
    public NextGenCredential$KeyConfigurationOptions getOptions() {
        return options_ == null ? NextGenCredential$KeyConfigurationOptions.getDefaultInstance() : options_;
    }
    /**
     * <code>KeyConfigurationOptions options = 3;</code>
     */
    private void setOptions(
            NextGenCredential$KeyConfigurationOptions value) {
        value.getClass();
        options_ = value;
    }
    /**
     * <code>KeyConfigurationOptions options = 3;</code>
     */
    private void mergeOptions(NextGenCredential$KeyConfigurationOptions value) {
        value.getClass();
        if (options_ != null &&
                options_ != NextGenCredential$KeyConfigurationOptions.getDefaultInstance()) {
            options_ =
                    NextGenCredential$KeyConfigurationOptions.newBuilder(options_).mergeFrom(value).buildPartial();
        } else {
            options_ = value;
        }

    }
    /**
     * <code>KeyConfigurationOptions options = 3;</code>
     */
    private void clearOptions() {  options_ = null;

    }

    /**
     * <pre>
     * Time zone offset from GMT
     * </pre>
     *
     * <code>sint32 timezoneOffsetInMinutesFromGMT = 4;</code>
     */
    private int timezoneOffsetInMinutesFromGMT_;
    public static final int TIMEZONEOFFSETINMINUTESFROMGMT_FIELD_NUMBER = 4;
    /**
     * <pre>
     * Time zone offset from GMT
     * </pre>
     *
     * <code>sint32 timezoneOffsetInMinutesFromGMT = 4;</code>
     */
    public int getTimezoneOffsetInMinutesFromGMT() {
        return timezoneOffsetInMinutesFromGMT_;
    }
    /**
     * <pre>
     * Time zone offset from GMT
     * </pre>
     *
     * <code>sint32 timezoneOffsetInMinutesFromGMT = 4;</code>
     */
    private void setTimezoneOffsetInMinutesFromGMT(int value) {

        timezoneOffsetInMinutesFromGMT_ = value;
    }
    /**
     * <pre>
     * Time zone offset from GMT
     * </pre>
     *
     * <code>sint32 timezoneOffsetInMinutesFromGMT = 4;</code>
     */
    private void clearTimezoneOffsetInMinutesFromGMT() {

        timezoneOffsetInMinutesFromGMT_ = 0;
    }

    /**
     * <code>DeviceDateTime expirationStartTime = 5;</code>
     */
    private NextGenCredential$DeviceDateTime expirationStartTime_;
    public static final int EXPIRATIONSTARTTIME_FIELD_NUMBER = 5;
    /**
     * <code>DeviceDateTime expirationStartTime = 5;</code>
     */
    public boolean hasExpirationStartTime() {
        return expirationStartTime_ != null;
    }
    /**
     * <code>DeviceDateTime expirationStartTime = 5;</code>
     */
    public NextGenCredential$DeviceDateTime getExpirationStartTime() {
        return expirationStartTime_ == null ? NextGenCredential$DeviceDateTime.getDefaultInstance() : expirationStartTime_;
    }
    /**
     * <code>DeviceDateTime expirationStartTime = 5;</code>
     */
    private void setExpirationStartTime(
            NextGenCredential$DeviceDateTime value) {
        value.getClass();
        expirationStartTime_ = value;
    }
    /**
     * <code>DeviceDateTime expirationStartTime = 5;</code>
     */
    private void mergeExpirationStartTime(NextGenCredential$DeviceDateTime value) {
        value.getClass();
        if (expirationStartTime_ != null &&
                expirationStartTime_ != NextGenCredential$DeviceDateTime.getDefaultInstance()) {
            expirationStartTime_ =
                    NextGenCredential$DeviceDateTime.newBuilder(expirationStartTime_).mergeFrom(value).buildPartial();
        } else {
            expirationStartTime_ = value;
        }

    }
    /**
     * <code>DeviceDateTime expirationStartTime = 5;</code>
     */
    private void clearExpirationStartTime() {  expirationStartTime_ = null;

    }

    /**
     * <code>DeviceDateTime expirationEndTime = 6;</code>
     */
    private NextGenCredential$DeviceDateTime expirationEndTime_;
    public static final int EXPIRATIONENDTIME_FIELD_NUMBER = 6;
    /**
     * <code>DeviceDateTime expirationEndTime = 6;</code>
     */
    public boolean hasExpirationEndTime() {
        return expirationEndTime_ != null;
    }
    /**
     * <code>DeviceDateTime expirationEndTime = 6;</code>
     */
    public NextGenCredential$DeviceDateTime getExpirationEndTime() {
        return expirationEndTime_ == null ? NextGenCredential$DeviceDateTime.getDefaultInstance() : expirationEndTime_;
    }
    /**
     * <code>DeviceDateTime expirationEndTime = 6;</code>
     */
    private void setExpirationEndTime(
            NextGenCredential$DeviceDateTime value) {
        value.getClass();
        expirationEndTime_ = value;
    }
    /**
     * <code>DeviceDateTime expirationEndTime = 6;</code>
     */
    private void mergeExpirationEndTime(NextGenCredential$DeviceDateTime value) {
        value.getClass();
        if (expirationEndTime_ != null &&
                expirationEndTime_ != NextGenCredential$DeviceDateTime.getDefaultInstance()) {
            expirationEndTime_ =
                    NextGenCredential$DeviceDateTime.newBuilder(expirationEndTime_).mergeFrom(value).buildPartial();
        } else {
            expirationEndTime_ = value;
        }

    }
    /**
     * <code>DeviceDateTime expirationEndTime = 6;</code>
     */
    private void clearExpirationEndTime() {  expirationEndTime_ = null;

    }

    public static NextGenCredential$KeyConfigurationCredential parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NextGenCredential$KeyConfigurationCredential parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenCredential$KeyConfigurationCredential parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NextGenCredential$KeyConfigurationCredential parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenCredential$KeyConfigurationCredential parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NextGenCredential$KeyConfigurationCredential parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenCredential$KeyConfigurationCredential parseFrom(InputStream input)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NextGenCredential$KeyConfigurationCredential parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NextGenCredential$KeyConfigurationCredential parseDelimitedFrom(InputStream input)
            throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static NextGenCredential$KeyConfigurationCredential parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NextGenCredential$KeyConfigurationCredential parseFrom(
            CodedInputStream input)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NextGenCredential$KeyConfigurationCredential parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(NextGenCredential$KeyConfigurationCredential prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * <pre>
     * Represents the credential, and options related to key based access
     * </pre>
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<NextGenCredential$KeyConfigurationCredential, Builder> implements
            MessageLiteOrBuilder {
        // Construct using NextGenCredential$KeyConfigurationCredential.newBuilder()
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
                return new NextGenCredential$KeyConfigurationCredential();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "encryptedPINCMACByKCredentialSecretKeyMethodECBMAC_",
                        "encryptedKUserDeviceSecretKeyByKCredentialSecretKeyMethodECB_",
                        "options_",
                        "timezoneOffsetInMinutesFromGMT_",
                        "expirationStartTime_",
                        "expirationEndTime_",
                };
                String info =
                        "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u000b\u0002" +
                                "\n\u0003\t\u0004\u000f\u0005\t\u0006\t";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<NextGenCredential$KeyConfigurationCredential> parser = PARSER;
                if (parser == null) {
                    synchronized (NextGenCredential$KeyConfigurationCredential.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new GeneratedMessageLite.DefaultInstanceBasedParser<NextGenCredential$KeyConfigurationCredential>(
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


    private static final NextGenCredential$KeyConfigurationCredential DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new NextGenCredential$KeyConfigurationCredential();
        GeneratedMessageLite.registerDefaultInstance(NextGenCredential$KeyConfigurationCredential.class, DEFAULT_INSTANCE);
    }

    public static NextGenCredential$KeyConfigurationCredential getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<NextGenCredential$KeyConfigurationCredential> PARSER;

    public static Parser<NextGenCredential$KeyConfigurationCredential> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
