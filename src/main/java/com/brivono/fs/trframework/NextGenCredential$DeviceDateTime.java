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
 * Date and time of day as the device keeps it (UTC, month 1-12).
 */
public final class NextGenCredential$DeviceDateTime extends
        GeneratedMessageLite<NextGenCredential$DeviceDateTime, NextGenCredential$DeviceDateTime.Builder> implements
        MessageLiteOrBuilder {
    private NextGenCredential$DeviceDateTime() {
    }

    private int year_;
    public static final int YEAR_FIELD_NUMBER = 1;
    /**
     * <code>uint32 year = 1;</code>
     */
    public int getYear() {
        return year_;
    }
    /**
     * <code>uint32 year = 1;</code>
     */
    private void setYear(int value) {

        year_ = value;
    }
    /**
     * <code>uint32 year = 1;</code>
     */
    private void clearYear() {

        year_ = 0;
    }

    private int month_;
    public static final int MONTH_FIELD_NUMBER = 2;
    /**
     * <code>uint32 month = 2;</code>
     */
    public int getMonth() {
        return month_;
    }
    /**
     * <code>uint32 month = 2;</code>
     */
    private void setMonth(int value) {

        month_ = value;
    }
    /**
     * <code>uint32 month = 2;</code>
     */
    private void clearMonth() {

        month_ = 0;
    }

    private int day_;
    public static final int DAY_FIELD_NUMBER = 3;
    /**
     * <code>uint32 day = 3;</code>
     */
    public int getDay() {
        return day_;
    }
    /**
     * <code>uint32 day = 3;</code>
     */
    private void setDay(int value) {

        day_ = value;
    }
    /**
     * <code>uint32 day = 3;</code>
     */
    private void clearDay() {

        day_ = 0;
    }

    private int hour_;
    public static final int HOUR_FIELD_NUMBER = 4;
    /**
     * <code>uint32 hour = 4;</code>
     */
    public int getHour() {
        return hour_;
    }
    /**
     * <code>uint32 hour = 4;</code>
     */
    private void setHour(int value) {

        hour_ = value;
    }
    /**
     * <code>uint32 hour = 4;</code>
     */
    private void clearHour() {

        hour_ = 0;
    }

    private int minute_;
    public static final int MINUTE_FIELD_NUMBER = 5;
    /**
     * <code>uint32 minute = 5;</code>
     */
    public int getMinute() {
        return minute_;
    }
    /**
     * <code>uint32 minute = 5;</code>
     */
    private void setMinute(int value) {

        minute_ = value;
    }
    /**
     * <code>uint32 minute = 5;</code>
     */
    private void clearMinute() {

        minute_ = 0;
    }

    private int second_;
    public static final int SECOND_FIELD_NUMBER = 6;
    /**
     * <code>uint32 second = 6;</code>
     */
    public int getSecond() {
        return second_;
    }
    /**
     * <code>uint32 second = 6;</code>
     */
    private void setSecond(int value) {

        second_ = value;
    }
    /**
     * <code>uint32 second = 6;</code>
     */
    private void clearSecond() {

        second_ = 0;
    }

    public static NextGenCredential$DeviceDateTime parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NextGenCredential$DeviceDateTime parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenCredential$DeviceDateTime parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NextGenCredential$DeviceDateTime parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenCredential$DeviceDateTime parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NextGenCredential$DeviceDateTime parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NextGenCredential$DeviceDateTime parseFrom(
            InputStream input)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NextGenCredential$DeviceDateTime parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NextGenCredential$DeviceDateTime parseFrom(
            CodedInputStream input)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NextGenCredential$DeviceDateTime parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NextGenCredential$DeviceDateTime parseDelimitedFrom(InputStream input)
            throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static NextGenCredential$DeviceDateTime parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(NextGenCredential$DeviceDateTime prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<NextGenCredential$DeviceDateTime, Builder> implements
            MessageLiteOrBuilder {
        // Construct using NextGenCredential$DeviceDateTime.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setYear(int value) {
            copyOnWrite();
            instance.setYear(value);
            return this;
        }

        public Builder setMonth(int value) {
            copyOnWrite();
            instance.setMonth(value);
            return this;
        }

        public Builder setDay(int value) {
            copyOnWrite();
            instance.setDay(value);
            return this;
        }

        public Builder setHour(int value) {
            copyOnWrite();
            instance.setHour(value);
            return this;
        }

        public Builder setMinute(int value) {
            copyOnWrite();
            instance.setMinute(value);
            return this;
        }

        public Builder setSecond(int value) {
            copyOnWrite();
            instance.setSecond(value);
            return this;
        }

    }

    @Override
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new NextGenCredential$DeviceDateTime();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "year_",
                        "month_",
                        "day_",
                        "hour_",
                        "minute_",
                        "second_",
                };
                String info =
                        "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u000b\u0002\u000b\u0003\u000b\u0004\u000b\u0005\u000b\u0006\u000b";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<NextGenCredential$DeviceDateTime> parser = PARSER;
                if (parser == null) {
                    synchronized (NextGenCredential$DeviceDateTime.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new GeneratedMessageLite.DefaultInstanceBasedParser<NextGenCredential$DeviceDateTime>(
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


    private static final NextGenCredential$DeviceDateTime DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new NextGenCredential$DeviceDateTime();
        GeneratedMessageLite.registerDefaultInstance(NextGenCredential$DeviceDateTime.class, DEFAULT_INSTANCE);
    }

    public static NextGenCredential$DeviceDateTime getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<NextGenCredential$DeviceDateTime> PARSER;

    public static Parser<NextGenCredential$DeviceDateTime> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
