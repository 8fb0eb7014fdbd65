package com.brivono.fs.trframework;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode extends GeneratedMessageLite implements MessageLiteOrBuilder {
   public static final int ACCESSCODE_FIELD_NUMBER = 5;
   public static final int AUTHORIZATION_FIELD_NUMBER = 3;
   public static final int CLOCKAJUSTMENT_FIELD_NUMBER = 6;
   public static final int CONFIGURATION_FIELD_NUMBER = 2;
   public static final int ENCRYPTEDPINBYKUSERDEVICESECRETKEYMETHODECB_FIELD_NUMBER = 4;
   private static final NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode DEFAULT_INSTANCE = new NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode();
   public static final int IDENTITY_FIELD_NUMBER = 1;
   private static volatile Parser PARSER;
   private int accessCode_;
   private NextGenCredential$KeyAuthorizationCredentialWithSignature authorization_;
   private int clockAjustment_;
   private NextGenCredential$KeyConfigurationCredential configuration_;
   private com.google.protobuf.ByteString encryptedPINByKUserDeviceSecretKeyMethodECB_ = com.google.protobuf.ByteString.EMPTY;
   private NextGenCredential$KeyIdentityCredential identity_;

   static {
      GeneratedMessageLite.registerDefaultInstance(NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode.class, DEFAULT_INSTANCE);
   }

   public static NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode.AuthorizeWithUserPinCodeCommandInEccModeBuilder newBuilder() {
      return (NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode.AuthorizeWithUserPinCodeCommandInEccModeBuilder)DEFAULT_INSTANCE.createBuilder();
   }

   public static NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode)GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
   }

   public static NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode.AuthorizeWithUserPinCodeCommandInEccModeBuilder newBuilder(NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode prototype) {
      return (NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode.AuthorizeWithUserPinCodeCommandInEccModeBuilder)DEFAULT_INSTANCE.createBuilder(prototype);
   }

   public static NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode parseDelimitedFrom(InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode)GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode parseFrom(ByteBuffer data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode parseFrom(com.google.protobuf.ByteString data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode parseFrom(byte[] data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode parseFrom(InputStream input) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode parseFrom(InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode parseFrom(com.google.protobuf.CodedInputStream input) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode parseFrom(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   private NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode() {
   }

   private void clearAccessCode() {
      this.accessCode_ = 0;
   }

   private void clearAuthorization() {
      this.authorization_ = null;
   }

   private void clearClockAjustment() {
      this.clockAjustment_ = 0;
   }

   private void clearConfiguration() {
      this.configuration_ = null;
   }

   private void clearEncryptedPINByKUserDeviceSecretKeyMethodECB() {
      this.encryptedPINByKUserDeviceSecretKeyMethodECB_ = getDefaultInstance().getEncryptedPINByKUserDeviceSecretKeyMethodECB();
   }

   private void clearIdentity() {
      this.identity_ = null;
   }

   public static NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   // Static accessors below let the builder reach the private setters.
   static void applyAccessCode(NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode message, int value) {
      message.setAccessCode(value);
   }

   static void applyAuthorization(NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode message, NextGenCredential$KeyAuthorizationCredentialWithSignature value) {
      message.setAuthorization(value);
   }

   static void applyClockAjustment(NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode message, int value) {
      message.setClockAjustment(value);
   }

   static void applyConfiguration(NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode message, NextGenCredential$KeyConfigurationCredential value) {
      message.setConfiguration(value);
   }

   private void mergeAuthorization(NextGenCredential$KeyAuthorizationCredentialWithSignature value) {
      value.getClass();
      NextGenCredential$KeyAuthorizationCredentialWithSignature current = this.authorization_;
      if (current != null && current != NextGenCredential$KeyAuthorizationCredentialWithSignature.getDefaultInstance()) {
         NextGenCredential$KeyAuthorizationCredentialWithSignature.Builder builder = (NextGenCredential$KeyAuthorizationCredentialWithSignature.Builder)NextGenCredential$KeyAuthorizationCredentialWithSignature.newBuilder(this.authorization_).mergeFrom(value);
         this.authorization_ = (NextGenCredential$KeyAuthorizationCredentialWithSignature)builder.buildPartial();
      } else {
         this.authorization_ = value;
      }
   }

   private void mergeConfiguration(NextGenCredential$KeyConfigurationCredential value) {
      value.getClass();
      NextGenCredential$KeyConfigurationCredential current = this.configuration_;
      if (current != null && current != NextGenCredential$KeyConfigurationCredential.getDefaultInstance()) {
         NextGenCredential$KeyConfigurationCredential.Builder builder = (NextGenCredential$KeyConfigurationCredential.Builder)NextGenCredential$KeyConfigurationCredential.newBuilder(this.configuration_).mergeFrom(value);
         this.configuration_ = (NextGenCredential$KeyConfigurationCredential)builder.buildPartial();
      } else {
         this.configuration_ = value;
      }
   }

   private void mergeIdentity(NextGenCredential$KeyIdentityCredential value) {
      value.getClass();
      NextGenCredential$KeyIdentityCredential current = this.identity_;
      if (current != null && current != NextGenCredential$KeyIdentityCredential.getDefaultInstance()) {
         NextGenCredential$KeyIdentityCredential.Builder builder = (NextGenCredential$KeyIdentityCredential.Builder)NextGenCredential$KeyIdentityCredential.newBuilder(this.identity_).mergeFrom(value);
         this.identity_ = (NextGenCredential$KeyIdentityCredential)builder.buildPartial();
      } else {
         this.identity_ = value;
      }
   }

   public static Parser parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }

   // Gives the builder access to the default instance.
   static NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode defaultInstanceForBuilder() {
      return DEFAULT_INSTANCE;
   }

   private void setAccessCode(int value) {
      this.accessCode_ = value;
   }

   private void setAuthorization(NextGenCredential$KeyAuthorizationCredentialWithSignature value) {
      value.getClass();
      this.authorization_ = value;
   }

   private void setClockAjustment(int value) {
      this.clockAjustment_ = value;
   }

   private void setConfiguration(NextGenCredential$KeyConfigurationCredential value) {
      value.getClass();
      this.configuration_ = value;
   }

   private void setEncryptedPINByKUserDeviceSecretKeyMethodECB(com.google.protobuf.ByteString value) {
      value.getClass();
      this.encryptedPINByKUserDeviceSecretKeyMethodECB_ = value;
   }

   private void setIdentity(NextGenCredential$KeyIdentityCredential value) {
      value.getClass();
      this.identity_ = value;
   }

   @Override
   protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      switch(method) {
      case NEW_MUTABLE_INSTANCE:
         return new NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode();
      case NEW_BUILDER:
         return new NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode.AuthorizeWithUserPinCodeCommandInEccModeBuilder();
      case BUILD_MESSAGE_INFO:
         Object[] objects = new Object[]{"identity_", "configuration_", "authorization_", "encryptedPINByKUserDeviceSecretKeyMethodECB_", "accessCode_", "clockAjustment_"};
         return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\t\u0002\t\u0003\t\u0004\n\u0005\u000b\u0006\u000f", objects);
      case GET_DEFAULT_INSTANCE:
         return DEFAULT_INSTANCE;
      case GET_PARSER:
         Parser parser = PARSER;
         if (parser == null) {
            Class lock = NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode.class;
            synchronized(lock) {
               parser = PARSER;
               if (parser == null) {
                  parser = new GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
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

   public int getAccessCode() {
      return this.accessCode_;
   }

   public NextGenCredential$KeyAuthorizationCredentialWithSignature getAuthorization() {
      NextGenCredential$KeyAuthorizationCredentialWithSignature authorization = this.authorization_;
      if (authorization == null) {
         authorization = NextGenCredential$KeyAuthorizationCredentialWithSignature.getDefaultInstance();
      }

      return authorization;
   }

   public int getClockAjustment() {
      return this.clockAjustment_;
   }

   public NextGenCredential$KeyConfigurationCredential getConfiguration() {
      NextGenCredential$KeyConfigurationCredential configuration = this.configuration_;
      if (configuration == null) {
         configuration = NextGenCredential$KeyConfigurationCredential.getDefaultInstance();
      }

      return configuration;
   }

   public com.google.protobuf.ByteString getEncryptedPINByKUserDeviceSecretKeyMethodECB() {
      return this.encryptedPINByKUserDeviceSecretKeyMethodECB_;
   }

   public NextGenCredential$KeyIdentityCredential getIdentity() {
      NextGenCredential$KeyIdentityCredential identity = this.identity_;
      if (identity == null) {
         identity = NextGenCredential$KeyIdentityCredential.getDefaultInstance();
      }

      return identity;
   }

   public boolean hasAuthorization() {
      boolean result;
      if (this.authorization_ != null) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public boolean hasConfiguration() {
      boolean result;
      if (this.configuration_ != null) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public boolean hasIdentity() {
      boolean result;
      if (this.identity_ != null) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   static void applyEncryptedPIN(NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode message, com.google.protobuf.ByteString value) {
      message.setEncryptedPINByKUserDeviceSecretKeyMethodECB(value);
   }

   static void applyIdentity(NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode message, NextGenCredential$KeyIdentityCredential value) {
      message.setIdentity(value);
   }

   public static final class AuthorizeWithUserPinCodeCommandInEccModeBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
      private AuthorizeWithUserPinCodeCommandInEccModeBuilder() {
         super(NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode.defaultInstanceForBuilder());
      }

      public NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode.AuthorizeWithUserPinCodeCommandInEccModeBuilder setAccessCode(int value) {
         this.copyOnWrite();
         NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode.applyAccessCode((NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode)this.instance, value);
         return this;
      }

      public NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode.AuthorizeWithUserPinCodeCommandInEccModeBuilder setAuthorization(NextGenCredential$KeyAuthorizationCredentialWithSignature value) {
         this.copyOnWrite();
         NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode.applyAuthorization((NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode)this.instance, value);
         return this;
      }

      public NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode.AuthorizeWithUserPinCodeCommandInEccModeBuilder setClockAjustment(int value) {
         this.copyOnWrite();
         NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode.applyClockAjustment((NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode)this.instance, value);
         return this;
      }

      public NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode.AuthorizeWithUserPinCodeCommandInEccModeBuilder setConfiguration(NextGenCredential$KeyConfigurationCredential value) {
         this.copyOnWrite();
         NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode.applyConfiguration((NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode)this.instance, value);
         return this;
      }

      public NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode.AuthorizeWithUserPinCodeCommandInEccModeBuilder setEncryptedPIN(com.google.protobuf.ByteString value) {
         this.copyOnWrite();
         NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode.applyEncryptedPIN((NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode)this.instance, value);
         return this;
      }

      public NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode.AuthorizeWithUserPinCodeCommandInEccModeBuilder setIdentity(NextGenCredential$KeyIdentityCredential value) {
         this.copyOnWrite();
         NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode.applyIdentity((NextGenProtocol$AuthorizeWithUserPinCodeCommandInEccMode)this.instance, value);
         return this;
      }
   }
}
