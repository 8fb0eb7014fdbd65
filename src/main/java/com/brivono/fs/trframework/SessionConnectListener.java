/*
 * Drives a broker session at the point where a peripheral connects or disconnects. onRequest
 * checks whether the session was interrupted, optionally waits postConnectSleepMillis and checks
 * again, then resets the peripheral connection. The reset's callback, a SessionResumeCallback,
 * carries on to service discovery with pendingValue. onResponse records the disconnect error and
 * the exit code derived from the session, stops the disconnect timer, and then either schedules a
 * restart or finishes the session.
 */
package com.brivono.fs.trframework;

class SessionConnectListener implements ExchangeCallback {
    final BrokerSession brokerSession;
    final long postConnectSleepMillis;
    final long pendingValue;

    SessionConnectListener(BrokerSession session, long postConnectSleepMillis, long pendingValue) {
        this.brokerSession = session;
        this.postConnectSleepMillis = postConnectSleepMillis;
        this.pendingValue = pendingValue;
    }

    @Override
    public void onRequest(Peripheral peripheral) {
        if (BrokerSession.isInterrupted(brokerSession)) {
            BrokerSession.logDebug("onConnected", "Session has been interrupted, aborting connection");
            brokerSession.endSession();
            return;
        }

        if (postConnectSleepMillis > 0) {
            BrokerSession.logDebug("onConnected", "Sleeping for " + postConnectSleepMillis + " after a successful connect.");
            Sleeper.sleep("onServicesDiscovered", postConnectSleepMillis);
            // The session can be interrupted during the sleep, so the check is repeated before any
            // further work.
            if (BrokerSession.isInterrupted(brokerSession)) {
                BrokerSession.logDebug("onConnected", "Session has been interrupted after post connect sleep, aborting connection");
                brokerSession.endSession();
                return;
            }
        }

        BrokerSession.resetPeripheralConnection(brokerSession, true,
                new SessionResumeCallback(this));
    }

    @Override
    public void onResponse(Peripheral peripheral, OperationResult result) {
        BrokerSession.logDebug("doStartSession.onDisconnected", "Peripheral %s was disconnected, error: %s, currentState: %s",
                peripheral.getName(),
                HexFormatter.toSafeString(result),
                brokerSession.sessionState);

        // The error is stored on the session first, and that session is then passed to
        // getErrorFromDisconnect.
        brokerSession.session.disconnectError = result;

        brokerSession.session.exitCode = BrokerSession.getErrorFromDisconnect(brokerSession,
                brokerSession.session);
        brokerSession.session.metrics.stopDisconnectTimer();

        if (BrokerSession.canRestartSession(brokerSession, "doStartSession.onDisconnected")) {
            BrokerSession.scheduleRestart(brokerSession, "doStartSession.onDisconnected");
        }
        else {
            BrokerSession.finishSession(brokerSession, "doStartSession.onDisconnected");
        }
    }

}
