package com.brivono.fs.trframework;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;

public  final class NextGenProtocol$AuthenticateDeviceInBaseModeCommand extends
    GeneratedMessageLite<
        NextGenProtocol$AuthenticateDeviceInBaseModeCommand, NextGenProtocol$AuthenticateDeviceInBaseModeCommand.Builder> implements
        MessageLiteOrBuilder {
  private NextGenProtocol$AuthenticateDeviceInBaseModeCommand() {
    encryptedDeviceNonceByKboxMethodECB_ = com.google.protobuf.ByteString.EMPTY;
  }
  public static final int ENCRYPTEDDEVICENONCEBYKBOXMETHODECB_FIELD_NUMBER = 1;
  private com.google.protobuf.ByteString encryptedDeviceNonceByKboxMethodECB_;
  /**
   * <code>bytes encryptedDeviceNonceByKboxMethodECB = 1;</code>
   */
  
  public com.google.protobuf.ByteString getEncryptedDeviceNonceByKboxMethodECB() {
    return encryptedDeviceNonceByKboxMethodECB_;
  }
  /**
   * <code>bytes encryptedDeviceNonceByKboxMethodECB = 1;</code>
   */
  private void setEncryptedDeviceNonceByKboxMethodECB(com.google.protobuf.ByteString value) {
    // throws NullPointerException for a null value
    value.getClass();
    encryptedDeviceNonceByKboxMethodECB_ = value;
  }
  /**
   * <code>bytes encryptedDeviceNonceByKboxMethodECB = 1;</code>
   */
  private void clearEncryptedDeviceNonceByKboxMethodECB() {
    
    encryptedDeviceNonceByKboxMethodECB_ = getDefaultInstance().getEncryptedDeviceNonceByKboxMethodECB();
  }

  public static NextGenProtocol$AuthenticateDeviceInBaseModeCommand parseFrom(
      ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static NextGenProtocol$AuthenticateDeviceInBaseModeCommand parseFrom(
      ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NextGenProtocol$AuthenticateDeviceInBaseModeCommand parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static NextGenProtocol$AuthenticateDeviceInBaseModeCommand parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NextGenProtocol$AuthenticateDeviceInBaseModeCommand parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static NextGenProtocol$AuthenticateDeviceInBaseModeCommand parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NextGenProtocol$AuthenticateDeviceInBaseModeCommand parseFrom(InputStream input)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static NextGenProtocol$AuthenticateDeviceInBaseModeCommand parseFrom(
      InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static NextGenProtocol$AuthenticateDeviceInBaseModeCommand parseDelimitedFrom(InputStream input)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static NextGenProtocol$AuthenticateDeviceInBaseModeCommand parseDelimitedFrom(
      InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static NextGenProtocol$AuthenticateDeviceInBaseModeCommand parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static NextGenProtocol$AuthenticateDeviceInBaseModeCommand parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(NextGenProtocol$AuthenticateDeviceInBaseModeCommand prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        NextGenProtocol$AuthenticateDeviceInBaseModeCommand, Builder> implements
      MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
  @SuppressWarnings("unchecked")
  @Override
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new NextGenProtocol$AuthenticateDeviceInBaseModeCommand();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] { 
            "encryptedDeviceNonceByKboxMethodECB_",
          };
          String info =
              "\0\u0001\0\0\u0001\u0001\u0001\0\0\0\u0001\n";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<NextGenProtocol$AuthenticateDeviceInBaseModeCommand> parser = PARSER;
        if (parser == null) {
          synchronized (NextGenProtocol$AuthenticateDeviceInBaseModeCommand.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<NextGenProtocol$AuthenticateDeviceInBaseModeCommand>(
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


  private static final NextGenProtocol$AuthenticateDeviceInBaseModeCommand DEFAULT_INSTANCE;
  static {
    NextGenProtocol$AuthenticateDeviceInBaseModeCommand defaultInstance = new NextGenProtocol$AuthenticateDeviceInBaseModeCommand();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      NextGenProtocol$AuthenticateDeviceInBaseModeCommand.class, defaultInstance);
  }

  public static NextGenProtocol$AuthenticateDeviceInBaseModeCommand getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<NextGenProtocol$AuthenticateDeviceInBaseModeCommand> PARSER;

  public static com.google.protobuf.Parser<NextGenProtocol$AuthenticateDeviceInBaseModeCommand> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
