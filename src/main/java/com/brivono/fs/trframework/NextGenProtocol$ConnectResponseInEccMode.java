package com.brivono.fs.trframework;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.InputStream;

public final class NextGenProtocol$ConnectResponseInEccMode extends
        GeneratedMessageLite<NextGenProtocol$ConnectResponseInEccMode, NextGenProtocol$ConnectResponseInEccMode.ConnectResponseInEccModeBuilder> implements
        MessageLiteOrBuilder {
    private int familyCode_;
    public static final int FAMILYCODE_FIELD_NUMBER = 1;

    private int productCode_;
    public static final int PRODUCTCODE_FIELD_NUMBER = 2;

    private int fWVersion_;
    public static final int FWVERSION_FIELD_NUMBER = 3;

    private int serialNumber_;
    public static final int SERIALNUMBER_FIELD_NUMBER = 4;

    private int systemCode_;
    public static final int SYSTEMCODE_FIELD_NUMBER = 5;

    private int credentialSecretKeyVersionNumber_;
    public static final int CREDENTIALSECRETKEYVERSIONNUMBER_FIELD_NUMBER = 6;

    private int environmentPublicKeyVersion_;
    public static final int ENVIRONMENTPUBLICKEYVERSION_FIELD_NUMBER = 7;

    private NextGenCredential$DeviceDateTime sessionTime_;
    public static final int SESSIONTIME_FIELD_NUMBER = 8;

    private com.google.protobuf.ByteString batteryStatus_;
    public static final int BATTERYSTATUS_FIELD_NUMBER = 9;

    private com.google.protobuf.ByteString deviceRandomNonce_;
    public static final int DEVICERANDOMNONCE_FIELD_NUMBER = 10;

    private com.google.protobuf.ByteString deviceCommPublicKey_;
    public static final int DEVICECOMMPUBLICKEY_FIELD_NUMBER = 11;

    private com.google.protobuf.ByteString deviceCommPublicKeySignature_;
    public static final int DEVICECOMMPUBLICKEYSIGNATURE_FIELD_NUMBER = 12;

    private NextGenProtocol$ConnectResponseInEccMode() {
        batteryStatus_ = com.google.protobuf.ByteString.EMPTY;
        deviceRandomNonce_ = com.google.protobuf.ByteString.EMPTY;
        deviceCommPublicKey_ = com.google.protobuf.ByteString.EMPTY;
        deviceCommPublicKeySignature_ = com.google.protobuf.ByteString.EMPTY;
    }

    public int getFamilyCode() {
        return familyCode_;
    }

    private void clearFamilyCode() {
        
        familyCode_ = 0;
    }

    private void setFamilyCode(int value) {
        
        familyCode_ = value;
    }

    public int getProductCode() {
        return productCode_;
    }

    private void clearProductCode() {
        
        productCode_ = 0;
    }

    private void setProductCode(int value) {
        
        productCode_ = value;
    }

    public int getFWVersion() {
        return fWVersion_;
    }

    private void clearFWVersion() {
        
        fWVersion_ = 0;
    }

    private void setFWVersion(int value) {
        
        fWVersion_ = value;
    }

    public int getSerialNumber() {
        return serialNumber_;
    }

    private void clearSerialNumber() {
        
        serialNumber_ = 0;
    }

    private void setSerialNumber(int value) {
        
        serialNumber_ = value;
    }

    public int getSystemCode() {
        return systemCode_;
    }

    private void clearSystemCode() {
        
        systemCode_ = 0;
    }

    private void setSystemCode(int value) {
        
        systemCode_ = value;
    }

    public int getCredentialSecretKeyVersionNumber() {
        return credentialSecretKeyVersionNumber_;
    }

    private void clearCredentialSecretKeyVersionNumber() {
        
        credentialSecretKeyVersionNumber_ = 0;
    }

    private void setCredentialSecretKeyVersionNumber(int value) {
        
        credentialSecretKeyVersionNumber_ = value;
    }

    public int getEnvironmentPublicKeyVersion() {
        return environmentPublicKeyVersion_;
    }

    private void clearEnvironmentPublicKeyVersion() {
        
        environmentPublicKeyVersion_ = 0;
    }

    private void setEnvironmentPublicKeyVersion(int value) {
        
        environmentPublicKeyVersion_ = value;
    }

    public boolean hasSessionTime() {
        return sessionTime_ != null;
    }

    public NextGenCredential$DeviceDateTime getSessionTime() {
        return sessionTime_ == null ?
            NextGenCredential$DeviceDateTime.getDefaultInstance() : sessionTime_;
    }

    private void setSessionTime(NextGenCredential$DeviceDateTime value) {
        value.getClass();
  sessionTime_ = value;
        
    }

    // Merges into the current session time unless it is unset or the default instance.
    private void mergeSessionTime(NextGenCredential$DeviceDateTime value) {
        value.getClass();
        if (sessionTime_ != null &&
            sessionTime_ != NextGenCredential$DeviceDateTime.getDefaultInstance()) {
            sessionTime_ = (NextGenCredential$DeviceDateTime)
                NextGenCredential$DeviceDateTime.newBuilder(sessionTime_).mergeFrom(value).buildPartial();
        } else {
            sessionTime_ = value;
        }
    }

    private void clearSessionTime() {  sessionTime_ = null;

        
    }

    public com.google.protobuf.ByteString getBatteryStatus() {
        return batteryStatus_;
    }

    private void setBatteryStatus(com.google.protobuf.ByteString value) {
        value.getClass();
  batteryStatus_ = value;
        
    }

    private void clearBatteryStatus() {
        
        batteryStatus_ = getDefaultInstance().getBatteryStatus();
    }

    public com.google.protobuf.ByteString getDeviceRandomNonce() {
        return deviceRandomNonce_;
    }

    private void setDeviceRandomNonce(com.google.protobuf.ByteString value) {
        value.getClass();
  deviceRandomNonce_ = value;
        
    }

    private void clearDeviceRandomNonce() {
        
        deviceRandomNonce_ = getDefaultInstance().getDeviceRandomNonce();
    }

    public com.google.protobuf.ByteString getDeviceCommPublicKey() {
        return deviceCommPublicKey_;
    }

    private void setDeviceCommPublicKey(com.google.protobuf.ByteString value) {
        value.getClass();
  deviceCommPublicKey_ = value;
        
    }

    private void clearDeviceCommPublicKey() {
        
        deviceCommPublicKey_ = getDefaultInstance().getDeviceCommPublicKey();
    }

    public com.google.protobuf.ByteString getDeviceCommPublicKeySignature() {
        return deviceCommPublicKeySignature_;
    }

    private void setDeviceCommPublicKeySignature(com.google.protobuf.ByteString value) {
        value.getClass();
  deviceCommPublicKeySignature_ = value;
        
    }

    private void clearDeviceCommPublicKeySignature() {
        
        deviceCommPublicKeySignature_ = getDefaultInstance().getDeviceCommPublicKeySignature();
    }

    public static NextGenProtocol$ConnectResponseInEccMode parseFrom(
            java.nio.ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
    }

    public static NextGenProtocol$ConnectResponseInEccMode parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenProtocol$ConnectResponseInEccMode parseFrom(
            com.google.protobuf.ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
    }
    public static NextGenProtocol$ConnectResponseInEccMode parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenProtocol$ConnectResponseInEccMode parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NextGenProtocol$ConnectResponseInEccMode parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenProtocol$ConnectResponseInEccMode parseFrom(InputStream input)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
    }
    public static NextGenProtocol$ConnectResponseInEccMode parseFrom(
            InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NextGenProtocol$ConnectResponseInEccMode parseDelimitedFrom(InputStream input)
            throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static NextGenProtocol$ConnectResponseInEccMode parseDelimitedFrom(
            InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NextGenProtocol$ConnectResponseInEccMode parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
    }
    public static NextGenProtocol$ConnectResponseInEccMode parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ConnectResponseInEccModeBuilder newBuilder() {
        return (ConnectResponseInEccModeBuilder) DEFAULT_INSTANCE.createBuilder();
    }
    public static ConnectResponseInEccModeBuilder newBuilder(NextGenProtocol$ConnectResponseInEccMode prototype) {
        return (ConnectResponseInEccModeBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class ConnectResponseInEccModeBuilder extends
            GeneratedMessageLite.Builder<
                NextGenProtocol$ConnectResponseInEccMode, ConnectResponseInEccModeBuilder> implements
            MessageLiteOrBuilder {
        private ConnectResponseInEccModeBuilder() {
            super(DEFAULT_INSTANCE);
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new NextGenProtocol$ConnectResponseInEccMode();
            }
            case NEW_BUILDER: {
                return new ConnectResponseInEccModeBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] { 
            "familyCode_",
            "productCode_",
            "fWVersion_",
            "serialNumber_",
            "systemCode_",
            "credentialSecretKeyVersionNumber_",
            "environmentPublicKeyVersion_",
            "sessionTime_",
            "batteryStatus_",
            "deviceRandomNonce_",
            "deviceCommPublicKey_",
            "deviceCommPublicKeySignature_",
          };
          String info =
              "\u0000\u000c\u0000\u0000\u0001\u000c\u000c\u0000\u0000\u0000\u0001\u000b" +
              "\u0002\u000b\u0003\u000b\u0004\u000b\u0005\u000b\u0006\u000b\u0007\u000b\b" +
              "\t\t\n\n\n\u000b\n\f\n";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE; 
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<NextGenProtocol$ConnectResponseInEccMode> parser = PARSER;
                if (parser == null) {
                    synchronized (NextGenProtocol$ConnectResponseInEccMode.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                new GeneratedMessageLite.DefaultInstanceBasedParser<NextGenProtocol$ConnectResponseInEccMode>(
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


    private static final NextGenProtocol$ConnectResponseInEccMode DEFAULT_INSTANCE;
    static {
        // New instances are implicitly initialized to their default values, so we don't
        // need to do anything.
        NextGenProtocol$ConnectResponseInEccMode defaultInstance = new NextGenProtocol$ConnectResponseInEccMode();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
          NextGenProtocol$ConnectResponseInEccMode.class, defaultInstance);
    }

    public static NextGenProtocol$ConnectResponseInEccMode getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<NextGenProtocol$ConnectResponseInEccMode> PARSER;

    public static com.google.protobuf.Parser<NextGenProtocol$ConnectResponseInEccMode> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
