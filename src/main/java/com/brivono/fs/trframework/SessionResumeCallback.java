/*
 * Runs once the peripheral connection has been reset. If the session was interrupted meanwhile it
 * ends the session; otherwise it starts service discovery with the listener's pendingValue.
 */
package com.brivono.fs.trframework;

class SessionResumeCallback implements BrokerSession.VoidCallback {
    final SessionConnectListener connectListener;

    SessionResumeCallback(SessionConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    @Override
    public void run() {
        if (BrokerSession.isInterrupted(connectListener.brokerSession)) {
            BrokerSession.logDebug("onConnected", "Session has been interrupted after setting up connection, aborting connection");
            connectListener.brokerSession.endSession();
        }
        else {
            BrokerSession.startServiceDiscovery(connectListener.brokerSession, connectListener.pendingValue);
        }
    }
}
