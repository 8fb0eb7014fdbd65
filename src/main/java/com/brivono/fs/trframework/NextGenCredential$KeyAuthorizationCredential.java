package com.brivono.fs.trframework;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class NextGenCredential$KeyAuthorizationCredential extends GeneratedMessageLite<NextGenCredential$KeyAuthorizationCredential, NextGenCredential$KeyAuthorizationCredential.Builder> implements MessageLiteOrBuilder {
   public static final int AUTHTYPE_FIELD_NUMBER = 1;
   public static final int CREDENTIALSECRETKEYVERSIONNUMBER_FIELD_NUMBER = 8;
   public static final int DEVICESYSTEMCODEORSERIALNUMBER_FIELD_NUMBER = 2;
   public static final int DEVICETIMEZONEOFFSETINMINUTESFROMGMT_FIELD_NUMBER = 4;
   public static final int ENCRYPTEDKCREDENTIALSECRETKEYBYKSYSORKBOXMETHODECB_FIELD_NUMBER = 7;
   public static final int ENCRYPTEDPAYLOADBYKSYSORKBOXMETHOD1BYTECFB_FIELD_NUMBER = 9;
   public static final int EXPIRATIONENDTIME_FIELD_NUMBER = 6;
   public static final int EXPIRATIONSTARTTIME_FIELD_NUMBER = 5;
   public static final int OPTIONS_FIELD_NUMBER = 3;
   private static volatile Parser<NextGenCredential$KeyAuthorizationCredential> PARSER;
   private int authType_;
   private int credentialSecretKeyVersionNumber_;
   private int deviceSystemCodeOrSerialNumber_;
   private int deviceTimezoneOffsetInMinutesFromGMT_;
   private NextGenCredential$DeviceDateTime expirationEndTime_;
   private NextGenCredential$DeviceDateTime expirationStartTime_;
   private NextGenCredential$KeyAuthorizationOptions options_;
   private com.google.protobuf.ByteString encryptedKCredentialSecretKeyByKsysorKboxMethodECB_ = com.google.protobuf.ByteString.EMPTY;
   private com.google.protobuf.ByteString encryptedPayloadByKsysorKboxMethod1ByteCFB_ = com.google.protobuf.ByteString.EMPTY;
   private static final NextGenCredential$KeyAuthorizationCredential DEFAULT_INSTANCE;

   public static NextGenCredential$KeyAuthorizationCredential.Builder newBuilder() {
      return (NextGenCredential$KeyAuthorizationCredential.Builder)DEFAULT_INSTANCE.createBuilder();
   }

   public static NextGenCredential$KeyAuthorizationCredential parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
   }

   public static NextGenCredential$KeyAuthorizationCredential parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
   }

   public static NextGenCredential$KeyAuthorizationCredential.Builder newBuilder(NextGenCredential$KeyAuthorizationCredential prototype) {
      return (NextGenCredential$KeyAuthorizationCredential.Builder)DEFAULT_INSTANCE.createBuilder(prototype);
   }

   public static NextGenCredential$KeyAuthorizationCredential parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NextGenCredential$KeyAuthorizationCredential parseFrom(ByteBuffer buffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, extensionRegistry);
   }

   public static NextGenCredential$KeyAuthorizationCredential parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NextGenCredential$KeyAuthorizationCredential parseFrom(com.google.protobuf.ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static NextGenCredential$KeyAuthorizationCredential parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
   }

   public static NextGenCredential$KeyAuthorizationCredential parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
   }

   public static NextGenCredential$KeyAuthorizationCredential parseFrom(InputStream input) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static NextGenCredential$KeyAuthorizationCredential parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NextGenCredential$KeyAuthorizationCredential parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static NextGenCredential$KeyAuthorizationCredential parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   private NextGenCredential$KeyAuthorizationCredential() {
   }

   private void clearAuthType() {
      this.authType_ = 0;
   }

   private void clearCredentialSecretKeyVersionNumber() {
      this.credentialSecretKeyVersionNumber_ = 0;
   }

   private void clearDeviceSystemCodeOrSerialNumber() {
      this.deviceSystemCodeOrSerialNumber_ = 0;
   }

   private void clearDeviceTimezoneOffsetInMinutesFromGMT() {
      this.deviceTimezoneOffsetInMinutesFromGMT_ = 0;
   }

   private void clearEncryptedKCredentialSecretKeyByKsysorKboxMethodECB() {
      this.encryptedKCredentialSecretKeyByKsysorKboxMethodECB_ = getDefaultInstance().getEncryptedKCredentialSecretKeyByKsysorKboxMethodECB();
   }

   private void clearEncryptedPayloadByKsysorKboxMethod1ByteCFB() {
      this.encryptedPayloadByKsysorKboxMethod1ByteCFB_ = getDefaultInstance().getEncryptedPayloadByKsysorKboxMethod1ByteCFB();
   }

   private void clearExpirationEndTime() {
      this.expirationEndTime_ = null;
   }

   private void clearExpirationStartTime() {
      this.expirationStartTime_ = null;
   }

   private void clearOptions() {
      this.options_ = null;
   }

   public static NextGenCredential$KeyAuthorizationCredential getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   // Default instance handed to the builder's constructor.
   static NextGenCredential$KeyAuthorizationCredential getDefaultInstanceForBuilder() {
      return DEFAULT_INSTANCE;
   }

   private void mergeExpirationEndTime(NextGenCredential$DeviceDateTime value) {
      value.getClass();
      if (this.expirationEndTime_ != null && this.expirationEndTime_ != NextGenCredential$DeviceDateTime.getDefaultInstance()) {
         this.expirationEndTime_ = (NextGenCredential$DeviceDateTime)((NextGenCredential$DeviceDateTime.Builder)NextGenCredential$DeviceDateTime.newBuilder(this.expirationEndTime_).mergeFrom(value)).buildPartial();
      } else {
         this.expirationEndTime_ = value;
      }
   }

   private void mergeExpirationStartTime(NextGenCredential$DeviceDateTime value) {
      value.getClass();
      if (this.expirationStartTime_ != null && this.expirationStartTime_ != NextGenCredential$DeviceDateTime.getDefaultInstance()) {
         this.expirationStartTime_ = (NextGenCredential$DeviceDateTime)((NextGenCredential$DeviceDateTime.Builder)NextGenCredential$DeviceDateTime.newBuilder(this.expirationStartTime_).mergeFrom(value)).buildPartial();
      } else {
         this.expirationStartTime_ = value;
      }
   }

   private void mergeOptions(NextGenCredential$KeyAuthorizationOptions value) {
      value.getClass();
      if (this.options_ != null && this.options_ != NextGenCredential$KeyAuthorizationOptions.getDefaultInstance()) {
         this.options_ = (NextGenCredential$KeyAuthorizationOptions)((NextGenCredential$KeyAuthorizationOptions.Builder)NextGenCredential$KeyAuthorizationOptions.newBuilder(this.options_).mergeFrom(value)).buildPartial();
      } else {
         this.options_ = value;
      }
   }

   public static Parser<NextGenCredential$KeyAuthorizationCredential> parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }

   private void setAuthType(AuthorizationType value) {
      this.authType_ = value.getNumber();
   }

   private void setAuthTypeValue(int value) {
      this.authType_ = value;
   }

   private void setCredentialSecretKeyVersionNumber(int value) {
      this.credentialSecretKeyVersionNumber_ = value;
   }

   private void setDeviceSystemCodeOrSerialNumber(int value) {
      this.deviceSystemCodeOrSerialNumber_ = value;
   }

   private void setDeviceTimezoneOffsetInMinutesFromGMT(int value) {
      this.deviceTimezoneOffsetInMinutesFromGMT_ = value;
   }

   private void setEncryptedKCredentialSecretKeyByKsysorKboxMethodECB(com.google.protobuf.ByteString value) {
      value.getClass();
      this.encryptedKCredentialSecretKeyByKsysorKboxMethodECB_ = value;
   }

   private void setEncryptedPayloadByKsysorKboxMethod1ByteCFB(com.google.protobuf.ByteString value) {
      value.getClass();
      this.encryptedPayloadByKsysorKboxMethod1ByteCFB_ = value;
   }

   private void setExpirationEndTime(NextGenCredential$DeviceDateTime value) {
      value.getClass();
      this.expirationEndTime_ = value;
   }

   private void setExpirationStartTime(NextGenCredential$DeviceDateTime value) {
      value.getClass();
      this.expirationStartTime_ = value;
   }

   private void setOptions(NextGenCredential$KeyAuthorizationOptions value) {
      value.getClass();
      this.options_ = value;
   }

   @Override
   protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
      switch(method) {
      case NEW_MUTABLE_INSTANCE:
         return new NextGenCredential$KeyAuthorizationCredential();
      case NEW_BUILDER:
         return new NextGenCredential$KeyAuthorizationCredential.Builder();
      case BUILD_MESSAGE_INFO:
         Object[] fieldNames = new Object[]{"authType_", "deviceSystemCodeOrSerialNumber_", "options_", "deviceTimezoneOffsetInMinutesFromGMT_", "expirationStartTime_", "expirationEndTime_", "encryptedKCredentialSecretKeyByKsysorKboxMethodECB_", "credentialSecretKeyVersionNumber_", "encryptedPayloadByKsysorKboxMethod1ByteCFB_"};
         return newMessageInfo(DEFAULT_INSTANCE, "\u0000\t\u0000\u0000\u0001\t\t\u0000\u0000\u0000\u0001\f\u0002\u000b\u0003\t\u0004\u000f\u0005\t\u0006\t\u0007\n\b\u000b\t\n", fieldNames);
      case GET_DEFAULT_INSTANCE:
         return DEFAULT_INSTANCE;
      case GET_PARSER:
         Parser parser = PARSER;
         if (parser == null) {
            synchronized (NextGenCredential$KeyAuthorizationCredential.class) {
               parser = PARSER;
               if (parser == null) {
                  parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                  PARSER = parser;
               }
            }
         }

         return parser;
      case GET_MEMOIZED_IS_INITIALIZED:
         return (byte)1;
      case SET_MEMOIZED_IS_INITIALIZED:
         return null;
      default:
         throw new UnsupportedOperationException();
      }
   }

   public AuthorizationType getAuthType() {
      AuthorizationType authType = AuthorizationType.forNumber(this.authType_);
      return authType == null ? AuthorizationType.UNRECOGNIZED : authType;
   }

   public int getAuthTypeValue() {
      return this.authType_;
   }

   public int getCredentialSecretKeyVersionNumber() {
      return this.credentialSecretKeyVersionNumber_;
   }

   public int getDeviceSystemCodeOrSerialNumber() {
      return this.deviceSystemCodeOrSerialNumber_;
   }

   public int getDeviceTimezoneOffsetInMinutesFromGMT() {
      return this.deviceTimezoneOffsetInMinutesFromGMT_;
   }

   public com.google.protobuf.ByteString getEncryptedKCredentialSecretKeyByKsysorKboxMethodECB() {
      return this.encryptedKCredentialSecretKeyByKsysorKboxMethodECB_;
   }

   public com.google.protobuf.ByteString getEncryptedPayloadByKsysorKboxMethod1ByteCFB() {
      return this.encryptedPayloadByKsysorKboxMethod1ByteCFB_;
   }

   public NextGenCredential$DeviceDateTime getExpirationEndTime() {
      return this.expirationEndTime_ == null ? NextGenCredential$DeviceDateTime.getDefaultInstance() : this.expirationEndTime_;
   }

   public NextGenCredential$DeviceDateTime getExpirationStartTime() {
      return this.expirationStartTime_ == null ? NextGenCredential$DeviceDateTime.getDefaultInstance() : this.expirationStartTime_;
   }

   public NextGenCredential$KeyAuthorizationOptions getOptions() {
      return this.options_ == null ? NextGenCredential$KeyAuthorizationOptions.getDefaultInstance() : this.options_;
   }

   public boolean hasExpirationEndTime() {
      return this.expirationEndTime_ != null;
   }

   public boolean hasExpirationStartTime() {
      return this.expirationStartTime_ != null;
   }

   public boolean hasOptions() {
      return this.options_ != null;
   }

   static {
      DEFAULT_INSTANCE = new NextGenCredential$KeyAuthorizationCredential();
      GeneratedMessageLite.registerDefaultInstance(NextGenCredential$KeyAuthorizationCredential.class, DEFAULT_INSTANCE);
   }

   public static final class Builder extends GeneratedMessageLite.Builder<NextGenCredential$KeyAuthorizationCredential, NextGenCredential$KeyAuthorizationCredential.Builder> implements MessageLiteOrBuilder {
      private Builder() {
         super(NextGenCredential$KeyAuthorizationCredential.getDefaultInstanceForBuilder());
      }
   }
}
