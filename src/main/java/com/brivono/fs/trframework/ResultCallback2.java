/*
 * Holds a session, a listener, a request id, a mode and an error callback. When it gets an int
 * result, it passes all of them plus the amount to BrokerSession.onReadActivityStep, which
 * continues the activity read.
 */
package com.brivono.fs.trframework;

public final class ResultCallback2 implements BrokerSession.IntCallback {
    public final BrokerSession session;
    public final BrokerSession.VoidCallback listener;
    public final int requestId;
    public final int mode;
    private final BrokerSession.ErrorCallback errorCallback;

    public ResultCallback2(final BrokerSession session, final BrokerSession.VoidCallback listener, final int requestId, final int mode, final BrokerSession.ErrorCallback errorCallback2) {
        this.session = session;
        this.listener = listener;
        this.requestId = requestId;
        this.mode = mode;
        this.errorCallback = errorCallback2;
    }

    /**
     * The captured fields are final, so every call forwards the same context; only the amount
     * changes.
     */
    @Override
    public final void onResult(final int amount) {
        BrokerSession.onReadActivityStep(session, listener, requestId, mode, errorCallback, amount);
    }
}
