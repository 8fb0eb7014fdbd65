/*
 * An IOException carrying the HTTP/2 ErrorCode of a stream reset, with the message "stream was
 * reset: " followed by that code; a null errorCode is rejected while the message is built.
 */
package stream.http;

import java.io.IOException;

import okhttp3.internal.http2.ErrorCode;

import kotlin.jvm.internal.Intrinsics;

public final class StreamResetException extends IOException {
    public final ErrorCode errorCode;

    public StreamResetException(ErrorCode errorCode) {
        super(message(errorCode));
        this.errorCode = errorCode;
    }

    private static String message(ErrorCode errorCode) {
        Intrinsics.checkNotNullParameter(errorCode, "errorCode");
        return Intrinsics.stringPlus("stream was reset: ", errorCode);
    }
}
