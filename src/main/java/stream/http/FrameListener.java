/*
 * Callback interface for HTTP/2 stream events on okhttp frame types: request headers, response
 * headers, a reset carrying an ErrorCode, and a body chunk read from a BufferedSource. The nested
 * NoOpListener, exposed as noOp, accepts every event without acting on it and answers true from
 * each boolean method.
 */
package stream.http;

import java.io.IOException;
import java.util.List;

import okhttp3.internal.http2.ErrorCode;
import okio.BufferedSource;
import kotlin.jvm.internal.Intrinsics;

public interface FrameListener {
    Companion companion = Companion.instance;
    /**
     * A shared listener that ignores everything; one instance can serve all callers because it
     * holds no state.
     */
    FrameListener noOp = new Companion.NoOpListener();

    boolean onRequestHeaders(int streamId, List requestHeaders);

    boolean onResponseHeaders(int streamId, List responseHeaders, boolean inFinished);

    void onReset(int streamId, ErrorCode errorCode);

    boolean onData(int streamId, BufferedSource source, int byteCount, boolean inFinished) throws IOException;

    final class Companion {
        static final Companion instance = new Companion();

        private Companion() {
        }

        private static final class NoOpListener implements FrameListener {
            public NoOpListener() {
            }

            @Override
            public boolean onRequestHeaders(int streamId, List requestHeaders) {
                // checkNotNullParameter rejects a null argument before anything else runs, here
                // and in the other methods.
                Intrinsics.checkNotNullParameter(requestHeaders, "requestHeaders");
                return true;
            }

            @Override
            public boolean onResponseHeaders(int streamId, List responseHeaders, boolean inFinished) {
                Intrinsics.checkNotNullParameter(responseHeaders, "responseHeaders");
                return true;
            }

            @Override
            public void onReset(int streamId, ErrorCode errorCode) {
                Intrinsics.checkNotNullParameter(errorCode, "errorCode");
            }

            @Override
            public boolean onData(int streamId, BufferedSource source, int byteCount, boolean inFinished) throws IOException {
                Intrinsics.checkNotNullParameter(source, "source");
                // Drains exactly byteCount bytes even though the body is discarded; skipping fewer
                // would leave them in the source for the next read.
                source.skip(byteCount);
                return true;
            }
        }
    }
}
