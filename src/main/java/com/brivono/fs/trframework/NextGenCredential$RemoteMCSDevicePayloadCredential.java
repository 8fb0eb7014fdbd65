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

public  final class NextGenCredential$RemoteMCSDevicePayloadCredential extends GeneratedMessageLite<NextGenCredential$RemoteMCSDevicePayloadCredential, NextGenCredential$RemoteMCSDevicePayloadCredential.Builder> implements MessageLiteOrBuilder {
    public static final int CBCMAC_FIELD_NUMBER = 18;
    public static final int DEVICETIMEZONEOFFSETINMINUTESFROMGMT_FIELD_NUMBER = 9;
    private static final NextGenCredential$RemoteMCSDevicePayloadCredential DEFAULT_INSTANCE;
    public static final int NEWACCESSCODEREQUIREDFLAG_FIELD_NUMBER = 12;
    public static final int NEWACCESSCODE_FIELD_NUMBER = 11;
    public static final int NEWACCESSHOURS1_FIELD_NUMBER = 14;
    public static final int NEWACCESSHOURS2_FIELD_NUMBER = 15;
    public static final int NEWACCESSHOURS3_FIELD_NUMBER = 16;
    public static final int NEWACCESSHOURS4_FIELD_NUMBER = 17;
    public static final int NEWCOMMDEVICEPUBLICKEYSIGNATURE_FIELD_NUMBER = 3;
    public static final int NEWDEVICECODE_FIELD_NUMBER = 10;
    public static final int NEWDEVICEDATETIME_FIELD_NUMBER = 8;
    public static final int NEWENVIRONMENTPUBLICKEYVERSION_FIELD_NUMBER = 1;
    public static final int NEWENVIRONMENTPUBLICKEY_FIELD_NUMBER = 2;
    public static final int NEWKBOX_FIELD_NUMBER = 7;
    public static final int NEWKSYSVERSION_FIELD_NUMBER = 6;
    public static final int NEWKSYS_FIELD_NUMBER = 5;
    public static final int NEWSYSTEMCODE_FIELD_NUMBER = 4;
    public static final int NEWTIMEDACCESSFLAG_FIELD_NUMBER = 13;
    private static volatile Parser<NextGenCredential$RemoteMCSDevicePayloadCredential> PARSER;
    private int cBCMAC_;
    private int deviceTimezoneOffsetInMinutesFromGMT_;
    private boolean newAccessCodeRequiredFlag_;
    private int newAccessCode_;
    private NextGenCredential$DeviceAccessHours newAccessHours1_;
    private NextGenCredential$DeviceAccessHours newAccessHours2_;
    private NextGenCredential$DeviceAccessHours newAccessHours3_;
    private NextGenCredential$DeviceAccessHours newAccessHours4_;
    private ByteString newCommDevicePublicKeySignature_;
    private int newDeviceCode_;
    private NextGenCredential$DeviceDateTime newDeviceDateTime_;
    private ByteString newEnvironmentPublicKey_;
    private int newEnvironmentPublicKeyVersion_;
    private ByteString newKbox_;
    private ByteString newKsys_;
    private int newKsysVersion_;
    private int newSystemCode_;
    private boolean newTimedAccessFlag_;

    public static final class Builder extends GeneratedMessageLite.Builder<NextGenCredential$RemoteMCSDevicePayloadCredential, NextGenCredential$RemoteMCSDevicePayloadCredential.Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(NextGenCredential$RemoteMCSDevicePayloadCredential.defaultInstance());
        }
    }

    static {
        NextGenCredential$RemoteMCSDevicePayloadCredential defaultInstance = new NextGenCredential$RemoteMCSDevicePayloadCredential();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(NextGenCredential$RemoteMCSDevicePayloadCredential.class, defaultInstance);
    }

    public static NextGenCredential$RemoteMCSDevicePayloadCredential.Builder newBuilder() {
        return (NextGenCredential$RemoteMCSDevicePayloadCredential.Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static NextGenCredential$RemoteMCSDevicePayloadCredential parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
        return (NextGenCredential$RemoteMCSDevicePayloadCredential) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static NextGenCredential$RemoteMCSDevicePayloadCredential parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (NextGenCredential$RemoteMCSDevicePayloadCredential) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    private void setNewEnvironmentPublicKeyVersion(int value) {
        this.newEnvironmentPublicKeyVersion_ = value;
    }

    private void clearNewEnvironmentPublicKeyVersion() {
        this.newEnvironmentPublicKeyVersion_ = 0;
    }

    private void setNewSystemCode(int value) {
        this.newSystemCode_ = value;
    }

    private void clearNewSystemCode() {
        this.newSystemCode_ = 0;
    }

    private void setNewKsysVersion(int value) {
        this.newKsysVersion_ = value;
    }

    private void clearNewKsysVersion() {
        this.newKsysVersion_ = 0;
    }

    private void setDeviceTimezoneOffsetInMinutesFromGMT(int value) {
        this.deviceTimezoneOffsetInMinutesFromGMT_ = value;
    }

    private void clearDeviceTimezoneOffsetInMinutesFromGMT() {
        this.deviceTimezoneOffsetInMinutesFromGMT_ = 0;
    }

    private void setNewDeviceCode(int value) {
        this.newDeviceCode_ = value;
    }

    private void clearNewDeviceCode() {
        this.newDeviceCode_ = 0;
    }

    private void setNewAccessCode(int value) {
        this.newAccessCode_ = value;
    }

    private void clearNewAccessCode() {
        this.newAccessCode_ = 0;
    }

    private void setNewAccessCodeRequiredFlag(boolean value) {
        this.newAccessCodeRequiredFlag_ = value;
    }

    private void clearNewAccessCodeRequiredFlag() {
        this.newAccessCodeRequiredFlag_ = false;
    }

    private void setNewTimedAccessFlag(boolean value) {
        this.newTimedAccessFlag_ = value;
    }

    private void clearNewTimedAccessFlag() {
        this.newTimedAccessFlag_ = false;
    }

    private void setNewAccessHours1(NextGenCredential$DeviceAccessHours value) {
        value.getClass();
        this.newAccessHours1_ = value;
    }

    private void setNewAccessHours2(NextGenCredential$DeviceAccessHours value) {
        value.getClass();
        this.newAccessHours2_ = value;
    }

    private void setNewAccessHours3(NextGenCredential$DeviceAccessHours value) {
        value.getClass();
        this.newAccessHours3_ = value;
    }

    private void setNewAccessHours4(NextGenCredential$DeviceAccessHours value) {
        value.getClass();
        this.newAccessHours4_ = value;
    }

    private void setCBCMAC(int value) {
        this.cBCMAC_ = value;
    }

    private void clearCBCMAC() {
        this.cBCMAC_ = 0;
    }

    private NextGenCredential$RemoteMCSDevicePayloadCredential() {
        ByteString empty = ByteString.EMPTY;
        this.newEnvironmentPublicKey_ = empty;
        this.newCommDevicePublicKeySignature_ = empty;
        this.newKsys_ = empty;
        this.newKbox_ = empty;
    }

    public int getNewEnvironmentPublicKeyVersion() {
        return this.newEnvironmentPublicKeyVersion_;
    }

    public ByteString getNewEnvironmentPublicKey() {
        return this.newEnvironmentPublicKey_;
    }

    private void setNewEnvironmentPublicKey(ByteString value) {
        value.getClass();
        this.newEnvironmentPublicKey_ = value;
    }

    private void clearNewEnvironmentPublicKey() {
        this.newEnvironmentPublicKey_ = getDefaultInstance().getNewEnvironmentPublicKey();
    }

    public ByteString getNewCommDevicePublicKeySignature() {
        return this.newCommDevicePublicKeySignature_;
    }

    private void setNewCommDevicePublicKeySignature(ByteString value) {
        value.getClass();
        this.newCommDevicePublicKeySignature_ = value;
    }

    private void clearNewCommDevicePublicKeySignature() {
        this.newCommDevicePublicKeySignature_ = getDefaultInstance().getNewCommDevicePublicKeySignature();
    }

    public int getNewSystemCode() {
        return this.newSystemCode_;
    }

    public ByteString getNewKsys() {
        return this.newKsys_;
    }

    private void setNewKsys(ByteString value) {
        value.getClass();
        this.newKsys_ = value;
    }

    private void clearNewKsys() {
        this.newKsys_ = getDefaultInstance().getNewKsys();
    }

    public int getNewKsysVersion() {
        return this.newKsysVersion_;
    }

    public ByteString getNewKbox() {
        return this.newKbox_;
    }

    private void setNewKbox(ByteString value) {
        value.getClass();
        this.newKbox_ = value;
    }

    private void clearNewKbox() {
        this.newKbox_ = getDefaultInstance().getNewKbox();
    }

    public boolean hasNewDeviceDateTime() {
        return this.newDeviceDateTime_ != null;
    }

    public NextGenCredential$DeviceDateTime getNewDeviceDateTime() {
        NextGenCredential$DeviceDateTime deviceDateTime = this.newDeviceDateTime_;
        return deviceDateTime == null ? NextGenCredential$DeviceDateTime.getDefaultInstance() : deviceDateTime;
    }

    private void setNewDeviceDateTime(NextGenCredential$DeviceDateTime value) {
        value.getClass();
        this.newDeviceDateTime_ = value;
    }

    private void mergeNewDeviceDateTime(NextGenCredential$DeviceDateTime value) {
        value.getClass();
        NextGenCredential$DeviceDateTime current = this.newDeviceDateTime_;
        if (current == null || current == NextGenCredential$DeviceDateTime.getDefaultInstance()) {
            this.newDeviceDateTime_ = value;
        } else {
            this.newDeviceDateTime_ = (NextGenCredential$DeviceDateTime) ((NextGenCredential$DeviceDateTime.Builder) NextGenCredential$DeviceDateTime.newBuilder(this.newDeviceDateTime_).mergeFrom(value)).buildPartial();
        }
    }

    private void clearNewDeviceDateTime() {
        this.newDeviceDateTime_ = null;
    }

    public int getDeviceTimezoneOffsetInMinutesFromGMT() {
        return this.deviceTimezoneOffsetInMinutesFromGMT_;
    }

    public int getNewDeviceCode() {
        return this.newDeviceCode_;
    }

    public int getNewAccessCode() {
        return this.newAccessCode_;
    }

    public boolean getNewAccessCodeRequiredFlag() {
        return this.newAccessCodeRequiredFlag_;
    }

    public boolean getNewTimedAccessFlag() {
        return this.newTimedAccessFlag_;
    }

    public boolean hasNewAccessHours1() {
        return this.newAccessHours1_ != null;
    }

    public NextGenCredential$DeviceAccessHours getNewAccessHours1() {
        NextGenCredential$DeviceAccessHours deviceAccessHours = this.newAccessHours1_;
        return deviceAccessHours == null ? NextGenCredential$DeviceAccessHours.getDefaultInstance() : deviceAccessHours;
    }

    private void mergeNewAccessHours1(NextGenCredential$DeviceAccessHours value) {
        value.getClass();
        NextGenCredential$DeviceAccessHours current = this.newAccessHours1_;
        if (current == null || current == NextGenCredential$DeviceAccessHours.getDefaultInstance()) {
            this.newAccessHours1_ = value;
        } else {
            this.newAccessHours1_ = (NextGenCredential$DeviceAccessHours) ((NextGenCredential$DeviceAccessHours.Builder) NextGenCredential$DeviceAccessHours.newBuilder(this.newAccessHours1_).mergeFrom(value)).buildPartial();
        }
    }

    private void clearNewAccessHours1() {
        this.newAccessHours1_ = null;
    }

    public boolean hasNewAccessHours2() {
        return this.newAccessHours2_ != null;
    }

    public NextGenCredential$DeviceAccessHours getNewAccessHours2() {
        NextGenCredential$DeviceAccessHours deviceAccessHours = this.newAccessHours2_;
        return deviceAccessHours == null ? NextGenCredential$DeviceAccessHours.getDefaultInstance() : deviceAccessHours;
    }

    private void mergeNewAccessHours2(NextGenCredential$DeviceAccessHours value) {
        value.getClass();
        NextGenCredential$DeviceAccessHours current = this.newAccessHours2_;
        if (current == null || current == NextGenCredential$DeviceAccessHours.getDefaultInstance()) {
            this.newAccessHours2_ = value;
        } else {
            this.newAccessHours2_ = (NextGenCredential$DeviceAccessHours) ((NextGenCredential$DeviceAccessHours.Builder) NextGenCredential$DeviceAccessHours.newBuilder(this.newAccessHours2_).mergeFrom(value)).buildPartial();
        }
    }

    private void clearNewAccessHours2() {
        this.newAccessHours2_ = null;
    }

    public boolean hasNewAccessHours3() {
        return this.newAccessHours3_ != null;
    }

    public NextGenCredential$DeviceAccessHours getNewAccessHours3() {
        NextGenCredential$DeviceAccessHours deviceAccessHours = this.newAccessHours3_;
        return deviceAccessHours == null ? NextGenCredential$DeviceAccessHours.getDefaultInstance() : deviceAccessHours;
    }

    private void mergeNewAccessHours3(NextGenCredential$DeviceAccessHours value) {
        value.getClass();
        NextGenCredential$DeviceAccessHours current = this.newAccessHours3_;
        if (current == null || current == NextGenCredential$DeviceAccessHours.getDefaultInstance()) {
            this.newAccessHours3_ = value;
        } else {
            this.newAccessHours3_ = (NextGenCredential$DeviceAccessHours) ((NextGenCredential$DeviceAccessHours.Builder) NextGenCredential$DeviceAccessHours.newBuilder(this.newAccessHours3_).mergeFrom(value)).buildPartial();
        }
    }

    private void clearNewAccessHours3() {
        this.newAccessHours3_ = null;
    }

    public boolean hasNewAccessHours4() {
        return this.newAccessHours4_ != null;
    }

    public NextGenCredential$DeviceAccessHours getNewAccessHours4() {
        NextGenCredential$DeviceAccessHours deviceAccessHours = this.newAccessHours4_;
        return deviceAccessHours == null ? NextGenCredential$DeviceAccessHours.getDefaultInstance() : deviceAccessHours;
    }

    private void mergeNewAccessHours4(NextGenCredential$DeviceAccessHours value) {
        value.getClass();
        NextGenCredential$DeviceAccessHours current = this.newAccessHours4_;
        if (current == null || current == NextGenCredential$DeviceAccessHours.getDefaultInstance()) {
            this.newAccessHours4_ = value;
        } else {
            this.newAccessHours4_ = (NextGenCredential$DeviceAccessHours) ((NextGenCredential$DeviceAccessHours.Builder) NextGenCredential$DeviceAccessHours.newBuilder(this.newAccessHours4_).mergeFrom(value)).buildPartial();
        }
    }

    private void clearNewAccessHours4() {
        this.newAccessHours4_ = null;
    }

    public int getCBCMAC() {
        return this.cBCMAC_;
    }

    public static NextGenCredential$RemoteMCSDevicePayloadCredential getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static NextGenCredential$RemoteMCSDevicePayloadCredential.Builder newBuilder(NextGenCredential$RemoteMCSDevicePayloadCredential prototype) {
        return (NextGenCredential$RemoteMCSDevicePayloadCredential.Builder) ((NextGenCredential$RemoteMCSDevicePayloadCredential.Builder) DEFAULT_INSTANCE.createBuilder(prototype));
    }

    static NextGenCredential$RemoteMCSDevicePayloadCredential defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<NextGenCredential$RemoteMCSDevicePayloadCredential> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static NextGenCredential$RemoteMCSDevicePayloadCredential parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (NextGenCredential$RemoteMCSDevicePayloadCredential) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NextGenCredential$RemoteMCSDevicePayloadCredential parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (NextGenCredential$RemoteMCSDevicePayloadCredential) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NextGenCredential$RemoteMCSDevicePayloadCredential parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (NextGenCredential$RemoteMCSDevicePayloadCredential) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NextGenCredential$RemoteMCSDevicePayloadCredential parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (NextGenCredential$RemoteMCSDevicePayloadCredential) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NextGenCredential$RemoteMCSDevicePayloadCredential parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (NextGenCredential$RemoteMCSDevicePayloadCredential) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NextGenCredential$RemoteMCSDevicePayloadCredential parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (NextGenCredential$RemoteMCSDevicePayloadCredential) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NextGenCredential$RemoteMCSDevicePayloadCredential parseFrom(InputStream input) throws InvalidProtocolBufferException {
        return (NextGenCredential$RemoteMCSDevicePayloadCredential) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NextGenCredential$RemoteMCSDevicePayloadCredential parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (NextGenCredential$RemoteMCSDevicePayloadCredential) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NextGenCredential$RemoteMCSDevicePayloadCredential parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return (NextGenCredential$RemoteMCSDevicePayloadCredential) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NextGenCredential$RemoteMCSDevicePayloadCredential parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (NextGenCredential$RemoteMCSDevicePayloadCredential) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new NextGenCredential$RemoteMCSDevicePayloadCredential();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"newEnvironmentPublicKeyVersion_", "newEnvironmentPublicKey_", "newCommDevicePublicKeySignature_", "newSystemCode_", "newKsys_", "newKsysVersion_", "newKbox_", "newDeviceDateTime_", "deviceTimezoneOffsetInMinutesFromGMT_", "newDeviceCode_", "newAccessCode_", "newAccessCodeRequiredFlag_", "newTimedAccessFlag_", "newAccessHours1_", "newAccessHours2_", "newAccessHours3_", "newAccessHours4_", "cBCMAC_"};
                // Encoded field layout for the lite runtime, in the order of the names above.
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0012\u0000\u0000\u0001\u0012\u0012\u0000\u0000\u0000\u0001\u000b\u0002\n\u0003\n\u0004\u000b\u0005\n\u0006\u000b\u0007\n\b\t\t\u000f\n\u000b\u000b\u000b\f\u0007\r\u0007\u000e\t\u000f\t\u0010\t\u0011\t\u0012\u000b", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<NextGenCredential$RemoteMCSDevicePayloadCredential> parser = PARSER;
                if (parser == null) {
                    synchronized (NextGenCredential$RemoteMCSDevicePayloadCredential.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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
}
