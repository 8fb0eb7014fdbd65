package com.brivono.fs.trframework;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.InputStream;

public final class NextGenProtocol$ProcessLegacyDeviceCommandInEccMode extends
        GeneratedMessageLite<NextGenProtocol$ProcessLegacyDeviceCommandInEccMode, NextGenProtocol$ProcessLegacyDeviceCommandInEccMode.ProcessLegacyDeviceCommandInEccModeBuilder> implements
        MessageLiteOrBuilder {
    private com.google.protobuf.ByteString legacyCommand_;
    public static final int LEGACYCOMMAND_FIELD_NUMBER = 1;

    private NextGenProtocol$ProcessLegacyDeviceCommandInEccMode() {
        legacyCommand_ = com.google.protobuf.ByteString.EMPTY;
    }

    public com.google.protobuf.ByteString getLegacyCommand() {
        return legacyCommand_;
    }

    private void setLegacyCommand(com.google.protobuf.ByteString value) {
        value.getClass();
  legacyCommand_ = value;
        
    }

    private void clearLegacyCommand() {
        
        legacyCommand_ = getDefaultInstance().getLegacyCommand();
    }

    public static NextGenProtocol$ProcessLegacyDeviceCommandInEccMode parseFrom(
            java.nio.ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
    }

    public static NextGenProtocol$ProcessLegacyDeviceCommandInEccMode parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenProtocol$ProcessLegacyDeviceCommandInEccMode parseFrom(
            com.google.protobuf.ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
    }
    public static NextGenProtocol$ProcessLegacyDeviceCommandInEccMode parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenProtocol$ProcessLegacyDeviceCommandInEccMode parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NextGenProtocol$ProcessLegacyDeviceCommandInEccMode parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenProtocol$ProcessLegacyDeviceCommandInEccMode parseFrom(InputStream input)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
    }
    public static NextGenProtocol$ProcessLegacyDeviceCommandInEccMode parseFrom(
            InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NextGenProtocol$ProcessLegacyDeviceCommandInEccMode parseDelimitedFrom(InputStream input)
            throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static NextGenProtocol$ProcessLegacyDeviceCommandInEccMode parseDelimitedFrom(
            InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NextGenProtocol$ProcessLegacyDeviceCommandInEccMode parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
    }
    public static NextGenProtocol$ProcessLegacyDeviceCommandInEccMode parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ProcessLegacyDeviceCommandInEccModeBuilder newBuilder() {
        return (ProcessLegacyDeviceCommandInEccModeBuilder) DEFAULT_INSTANCE.createBuilder();
    }
    public static ProcessLegacyDeviceCommandInEccModeBuilder newBuilder(NextGenProtocol$ProcessLegacyDeviceCommandInEccMode prototype) {
        return (ProcessLegacyDeviceCommandInEccModeBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class ProcessLegacyDeviceCommandInEccModeBuilder extends
            GeneratedMessageLite.Builder<
                NextGenProtocol$ProcessLegacyDeviceCommandInEccMode, ProcessLegacyDeviceCommandInEccModeBuilder> implements
            MessageLiteOrBuilder {
        private ProcessLegacyDeviceCommandInEccModeBuilder() {
            super(DEFAULT_INSTANCE);
        }


        public ProcessLegacyDeviceCommandInEccModeBuilder setLegacyCommand(com.google.protobuf.ByteString value) {
            copyOnWrite();
            ((NextGenProtocol$ProcessLegacyDeviceCommandInEccMode) instance).setLegacyCommand(
                value);
            return this;
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new NextGenProtocol$ProcessLegacyDeviceCommandInEccMode();
            }
            case NEW_BUILDER: {
                return new ProcessLegacyDeviceCommandInEccModeBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] { 
            "legacyCommand_",
          };
          String info =
              "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\n";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE; 
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<NextGenProtocol$ProcessLegacyDeviceCommandInEccMode> parser = PARSER;
                if (parser == null) {
                    synchronized (NextGenProtocol$ProcessLegacyDeviceCommandInEccMode.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                new GeneratedMessageLite.DefaultInstanceBasedParser<NextGenProtocol$ProcessLegacyDeviceCommandInEccMode>(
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


    private static final NextGenProtocol$ProcessLegacyDeviceCommandInEccMode DEFAULT_INSTANCE;
    static {
        // New instances are implicitly initialized to their default values, so we don't
        // need to do anything.
        NextGenProtocol$ProcessLegacyDeviceCommandInEccMode defaultInstance = new NextGenProtocol$ProcessLegacyDeviceCommandInEccMode();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
          NextGenProtocol$ProcessLegacyDeviceCommandInEccMode.class, defaultInstance);
    }

    public static NextGenProtocol$ProcessLegacyDeviceCommandInEccMode getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<NextGenProtocol$ProcessLegacyDeviceCommandInEccMode> PARSER;

    public static com.google.protobuf.Parser<NextGenProtocol$ProcessLegacyDeviceCommandInEccMode> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
