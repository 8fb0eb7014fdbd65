/*
 * Converts in both directions between the device date-time protobuf message and epoch milliseconds
 * in UTC, wraps raw byte arrays as protobuf ByteStrings, and turns raw payloads into typed
 * protobuf messages chosen by an integer type code. Date-time conversion goes through a UTC
 * Calendar and shifts between the message's 1-based months and Calendar's 0-based ones. Both
 * parsers switch on a code, call the matching generated parseFrom, and return the message as
 * Object. They return null for an unhandled code or a failed parse, so callers must check for null
 * and cast.
 */
package com.brivono.fs.trframework;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;

import java.util.Calendar;
import java.util.Date;

@SuppressWarnings({"WeakerAccess"})
abstract class ProtoConverter {
    // Returns epoch milliseconds for the given UTC wall-clock fields, or 0 for null, so a missing
    // value cannot be told apart from the epoch itself.
    static long toTimestampMillis(NextGenCredential$DeviceDateTime dateTime) {
        if (dateTime == null)
            return 0;

        // The message counts months from 1 to 12, while Calendar counts from 0, so month 1 is set
        // as Calendar.MONTH 0.
        int month = dateTime.getMonth() - 1;
        // getInstance starts from the current time, and every field down to milliseconds is
        // overwritten below so no part of now stays in the result. The default Calendar is
        // lenient, so out-of-range fields roll over rather than throw.
        final Calendar calendar = Calendar.getInstance(DateUtils.getUtcTimeZone());
        calendar.set(Calendar.YEAR, dateTime.getYear());
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dateTime.getDay());
        calendar.set(Calendar.HOUR_OF_DAY, dateTime.getHour());
        calendar.set(Calendar.MINUTE, dateTime.getMinute());
        calendar.set(Calendar.SECOND, dateTime.getSecond());
        calendar.set(Calendar.MILLISECOND, 0);
        final long timestamp = calendar.getTime().getTime();

        logMessage(
                "timestampFrom",
                "Protobuf Timestamp, %d-%d-%d %d:%d:%d ==> %s",
                dateTime.getYear(),
                dateTime.getMonth(),
                dateTime.getDay(),
                dateTime.getHour(),
                dateTime.getMinute(),
                dateTime.getSecond(),
                calendar.toString()
        );
        return timestamp;
    }

    // A null command yields the empty ByteString; otherwise its data goes through wrapBytes, which
    // also covers null data.
    static ByteString extractByteString(BrokerCommand2 bcMsg) {
        if (bcMsg == null)
            return ByteString.EMPTY;
        else
            return wrapBytes(bcMsg.getData());
    }

    // Never returns null. A null array becomes the shared empty ByteString; otherwise the bytes
    // are copied, so later changes to the array do not reach the result.
    static ByteString wrapBytes(byte[] bytes) {
        if (bytes == null)
            return ByteString.EMPTY;
        else
            return ByteString.copyFrom(bytes);
    }

    // Inverse of toTimestampMillis, truncated to whole seconds: 1500 ms becomes second 1, and
    // converting that back gives 1000.
    static NextGenCredential$DeviceDateTime toDateTime(long timestamp) {
        final Date date = new Date(timestamp);
        final Calendar calendar = Calendar.getInstance(DateUtils.getUtcTimeZone());
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);

        int month = calendar.get(Calendar.MONTH) + 1; // Note: zero based!
        return NextGenCredential$DeviceDateTime.newBuilder()
                .setYear(calendar.get(Calendar.YEAR))
                .setMonth(month)
                .setDay(calendar.get(Calendar.DAY_OF_MONTH))
                .setHour(calendar.get(Calendar.HOUR_OF_DAY))
                .setMinute(calendar.get(Calendar.MINUTE))
                .setSecond(calendar.get(Calendar.SECOND))
                .build();
    }

    // Returns the parsed response for a known type code. It returns null for an unhandled code or
    // when parseFrom throws, and any exception from parsing is caught and logged here rather than
    // passed to the caller.
    static Object parseBrokerMessage(final int brokerMessageType, byte[] data) {
        try {
            final GeneratedMessageLite message;
            switch (brokerMessageType) {
                case 129: {
                    message = NextGenProtocol$ConnectResponseInEccMode.parseFrom(data);
                    break;
                }
                case 147: {
                    message = NextGenProtocol$RequestDevicePublicInfoResponse.parseFrom(data);
                    break;
                }
                case 135: {
                    message = NextGenProtocol$UpdateEnvironmentPublicKeyResponseInEccMode.parseFrom(data);
                    break;
                }
                case 137: {
                    message = NextGenProtocol$ProcessLegacyDeviceResponseInEccMode.parseFrom(data);
                    break;
                }
                case 131: {
                    message = NextGenProtocol$AuthorizeWithUserPinCodeResponseInEccMode.parseFrom(data);
                    break;
                }
                case 133: {
                    message = NextGenProtocol$AuthorizeWithDeviceModuleCodeResponseInEccMode.parseFrom(data);
                    break;
                }
                case 149: {
                    message = NextGenProtocol$ProvisionDeviceWithNewPayloadResponse.parseFrom(data);
                    break;
                }
                // An unhandled code is not treated as an error: it yields null just like a failed
                // parse, so callers cannot distinguish the two.
                default:
                    message = null;
                    logMessage("parseBrokerMessage", "Unknown or Unhandled Raw Type Message: %d", brokerMessageType);
                    break;
            }
            return message;

        } catch (Exception exception) {
            logException("parseBrokerMessage", exception);
            return null;
        }
    }

    // The cookie's stored protobuf type picks the parser. A null cookie throws
    // NullPointerException here, since it is dereferenced before any null check.
    static Object parseCredentialMessage(TrCookieRecord cookie) {
        return parseCredentialData(cookie.getData(), cookie.getProtobufType());
    }

    // Same contract as parseBrokerMessage but keyed by credential type codes 1 to 8; null data
    // returns null without attempting a parse.
    static Object parseCredentialData(byte[] data, int protobufType) {
        if (data == null)
            return null;

        try {
            final GeneratedMessageLite message;
            switch (protobufType) {
                case 1: {
                    message = NextGenCredential$KeyIdentityCredential.parseFrom(data);
                    break;
                }
                case 2: {
                    message = NextGenCredential$KeyConfigurationCredential.parseFrom(data);
                    break;
                }
                case 3: {
                    message = NextGenCredential$KeyIdentityConfigurationCredentialSignature.parseFrom(data);
                    break;
                }
                case 4: {
                    message = NextGenCredential$KeyAuthorizationCredential.parseFrom(data);
                    break;
                }
                case 5: {
                    message = NextGenCredential$KeyAuthorizationCredentialWithSignature.parseFrom(data);
                    break;
                }
                case 6: {
                    message = NextGenCredential$KeyEnvironmentPublicKeyUpdateCredential.parseFrom(data);
                    break;
                }
                case 7: {
                    message = NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature.parseFrom(data);
                    break;
                }
                case 8: {
                    message = NextGenCredential$RemoteMCSDevicePayloadCredential.parseFrom(data);
                    break;
                }
                default:
                    message = null;
                    logMessage("parseCredentialData", "Unknown or Unhandled Raw Type Message: %d", data);
                    break;
            }
            return message;

        } catch (Exception exception) {
            logException("parseCredentialData", exception);
            return null;
        }
    }

    // Logging is a no-op in this build.
    private static void logException(String method, Exception exception) {
    }

    // Logging is a no-op in this build.
    private static void logMessage(String method, String format, Object... args) {
    }
}
