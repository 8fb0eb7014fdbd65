/*
 * Defines a wire message with no fields: each parse entry point hands its input to the protobuf
 * lite runtime with the shared default instance as the template, and builders are made from that
 * same instance. The runtime reaches the class's own behaviour through dynamicMethod, which
 * supplies new instances, builders, layout info and a lazily built parser. The static block must
 * have run before any parse or builder call, since all of them read DEFAULT_INSTANCE.
 */
package com.brivono.fs.trframework;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;

public  final class NextGenProtocol$AuthenticateDeviceInBaseModeResponse extends
    GeneratedMessageLite<
        NextGenProtocol$AuthenticateDeviceInBaseModeResponse, NextGenProtocol$AuthenticateDeviceInBaseModeResponse.Builder> implements
        MessageLiteOrBuilder {
  /**
   * Private so instances come only from the runtime through dynamicMethod or parsing; with no
   * fields there is nothing to set.
   */
  private NextGenProtocol$AuthenticateDeviceInBaseModeResponse() {
  }

  /**
   * The parseFrom overloads differ only in input source and the optional extension registry, and
   * each throws InvalidProtocolBufferException on malformed input.
   */
  public static NextGenProtocol$AuthenticateDeviceInBaseModeResponse parseFrom(
      ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static NextGenProtocol$AuthenticateDeviceInBaseModeResponse parseFrom(
      ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NextGenProtocol$AuthenticateDeviceInBaseModeResponse parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static NextGenProtocol$AuthenticateDeviceInBaseModeResponse parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NextGenProtocol$AuthenticateDeviceInBaseModeResponse parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static NextGenProtocol$AuthenticateDeviceInBaseModeResponse parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NextGenProtocol$AuthenticateDeviceInBaseModeResponse parseFrom(InputStream input)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static NextGenProtocol$AuthenticateDeviceInBaseModeResponse parseFrom(
      InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix before the message bytes, so several messages can be written one
   * after another on the same stream.
   */
  public static NextGenProtocol$AuthenticateDeviceInBaseModeResponse parseDelimitedFrom(InputStream input)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static NextGenProtocol$AuthenticateDeviceInBaseModeResponse parseDelimitedFrom(
      InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static NextGenProtocol$AuthenticateDeviceInBaseModeResponse parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static NextGenProtocol$AuthenticateDeviceInBaseModeResponse parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  /**
   * The builder starts from the default instance; the prototype overload starts the builder from
   * the given message's state instead.
   */
  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(NextGenProtocol$AuthenticateDeviceInBaseModeResponse prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        NextGenProtocol$AuthenticateDeviceInBaseModeResponse, Builder> implements
      MessageLiteOrBuilder {
    /**
     * Private so builders come only from newBuilder or the NEW_BUILDER case of dynamicMethod.
     */
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
  @SuppressWarnings("unchecked")
  @Override
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    // Single dispatch point the lite runtime calls for type-specific work; none of the cases here
    // read arg0 or arg1.
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new NextGenProtocol$AuthenticateDeviceInBaseModeResponse();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          // Null because the class declares no field members for the layout info to map.
          Object[] objects = null;
          String info =
              "\0\0";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      // Double-checked locking: the first read skips the lock once a parser exists, and the second
      // read inside the lock stops two threads from each building and storing a parser.
      case GET_PARSER: {
        com.google.protobuf.Parser<NextGenProtocol$AuthenticateDeviceInBaseModeResponse> parser = PARSER;
        if (parser == null) {
          synchronized (NextGenProtocol$AuthenticateDeviceInBaseModeResponse.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<NextGenProtocol$AuthenticateDeviceInBaseModeResponse>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    // Nothing is required in a message without fields, so it always reports initialized as 1, and
    // the SET case has nothing to record and returns null.
    case GET_MEMOIZED_IS_INITIALIZED: {
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    // Reached for any MethodToInvoke value the switch does not handle.
    throw new UnsupportedOperationException();
  }


  private static final NextGenProtocol$AuthenticateDeviceInBaseModeResponse DEFAULT_INSTANCE;
  static {
    // Built once at class load and registered so the runtime can find the default by class;
    // parsing, builders and getDefaultInstance all depend on it.
    NextGenProtocol$AuthenticateDeviceInBaseModeResponse defaultInstance = new NextGenProtocol$AuthenticateDeviceInBaseModeResponse();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      NextGenProtocol$AuthenticateDeviceInBaseModeResponse.class, defaultInstance);
  }

  public static NextGenProtocol$AuthenticateDeviceInBaseModeResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Volatile so a parser stored inside the lock is seen by threads that read it without the lock;
   * stays null until the first GET_PARSER request.
   */
  private static volatile Parser<NextGenProtocol$AuthenticateDeviceInBaseModeResponse> PARSER;

  /**
   * Goes through getParserForType, which reaches the GET_PARSER case, so the parser is created on
   * the first call and reused after that.
   */
  public static com.google.protobuf.Parser<NextGenProtocol$AuthenticateDeviceInBaseModeResponse> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
