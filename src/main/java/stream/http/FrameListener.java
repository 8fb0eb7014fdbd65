package stream.http;

import java.util.List;

import bytes.ByteSource;
import runtime.Checks;

public interface FrameListener {
    Companion companion = Companion.instance;
    /**
     * Shared listener that accepts every callback and keeps nothing.
     */
    FrameListener noOp = new Companion.NoOpListener();

    boolean onRequestHeaders(int streamId, List requestHeaders);

    boolean onResponseHeaders(int streamId, List responseHeaders, boolean inFinished);

    void onReset(int streamId, ErrorCode errorCode);

    boolean onData(int streamId, ByteSource source, int byteCount, boolean inFinished);

    final class Companion {
        static final Companion instance = new Companion();

        private Companion() {
        }

        private static final class NoOpListener implements FrameListener {
            public NoOpListener() {
            }

            @Override
            public boolean onRequestHeaders(int streamId, List requestHeaders) {
                Checks.checkNotNullParameter(requestHeaders, "requestHeaders");
                return true;
            }

            @Override
            public boolean onResponseHeaders(int streamId, List responseHeaders, boolean inFinished) {
                Checks.checkNotNullParameter(responseHeaders, "responseHeaders");
                return true;
            }

            @Override
            public void onReset(int streamId, ErrorCode errorCode) {
                Checks.checkNotNullParameter(errorCode, "errorCode");
            }

            @Override
            public boolean onData(int streamId, ByteSource source, int byteCount, boolean inFinished) {
                Checks.checkNotNullParameter(source, "source");
                // Skips the payload so the source moves past this frame's byteCount bytes even
                // though nothing reads them.
                source.skip(byteCount);
                return true;
            }
        }
    }
}
