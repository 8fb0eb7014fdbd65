package com.brivono.fs.trframework;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode extends GeneratedMessageLite implements MessageLiteOrBuilder {
   private static final NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode DEFAULT_INSTANCE = new NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode();
   private static volatile Parser PARSER;

   static {
      GeneratedMessageLite.registerDefaultInstance(NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode.class, DEFAULT_INSTANCE);
   }

   public static NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode.AuthorizeWithDeviceModuleCodeResponseInEccModeBuilder newBuilder() {
      return (NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode.AuthorizeWithDeviceModuleCodeResponseInEccModeBuilder)DEFAULT_INSTANCE.createBuilder();
   }

   public static NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode)GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
   }

   public static NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode.AuthorizeWithDeviceModuleCodeResponseInEccModeBuilder newBuilder(NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode prototype) {
      return (NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode.AuthorizeWithDeviceModuleCodeResponseInEccModeBuilder)DEFAULT_INSTANCE.createBuilder(prototype);
   }

   public static NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode parseDelimitedFrom(InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode)GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode parseFrom(ByteBuffer data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode parseFrom(com.google.protobuf.ByteString data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode parseFrom(byte[] data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode parseFrom(InputStream input) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode parseFrom(InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode parseFrom(com.google.protobuf.CodedInputStream input) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode parseFrom(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   private NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode() {
   }

   public static NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   // Gives the builder access to the default instance.
   static NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode defaultInstanceForBuilder() {
      return DEFAULT_INSTANCE;
   }

   public static Parser parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }

   @Override
   protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      switch(method) {
      case NEW_MUTABLE_INSTANCE:
         return new NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode();
      case NEW_BUILDER:
         return new NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode.AuthorizeWithDeviceModuleCodeResponseInEccModeBuilder();
      case BUILD_MESSAGE_INFO:
         return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
      case GET_DEFAULT_INSTANCE:
         return DEFAULT_INSTANCE;
      case GET_PARSER:
         Parser parser = PARSER;
         if (parser == null) {
            Class lock = NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode.class;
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

   public static final class AuthorizeWithDeviceModuleCodeResponseInEccModeBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
      private AuthorizeWithDeviceModuleCodeResponseInEccModeBuilder() {
         super(NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode.defaultInstanceForBuilder());
      }
   }
}
