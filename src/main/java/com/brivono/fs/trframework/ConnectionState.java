/*
 * Lists the states of a connection's lifecycle. Each state's numeric code equals its declaration
 * position, from 0 to 11.
 */
package com.brivono.fs.trframework;

enum ConnectionState {
    Disconnected(0),
    Connecting(1),
    ServiceDiscovery(2),
    CharNotificationSetup(3),
    Connected(4),
    Authenticating(5),
    Authenticated(6),
    ClosingConnection(7),
    CharNotificationTeardown(8),
    Disconnecting(9),
    WaitForRestart(10),
    Tethered(11);

    ConnectionState(int v) {
        this.code = v;
    }

    int code;

    /**
     * Scans every value for a matching code and returns null when none matches, for example for 12
     * or -1.
     */
    protected static ConnectionState fromCode(int code) {
        ConnectionState[] values = ConnectionState.values();
        for (ConnectionState value : values) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }

}
