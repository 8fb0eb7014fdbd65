/*
 * Holds the timeouts, retry counts and target device, command and request for one connection
 * attempt, with defaults set in the field initializers. copy() gives a separate set of the scalar
 * settings that shares the object references, and toJson() exports a subset of them.
 */
package com.brivono.fs.trframework;

import android.content.Context;

import org.json.JSONObject;

class ConnectionConfig
{
    final Context context;
    long connectionTimeout = 60000l;
    long bleTimeout = 10000l;
    long scanTimeout = 30000l;
    long discoveryTimeout = 30000l;
    long reconnectTimeout = 10000l;
    long writeDelay = 500l;
    long postConnectSleep = 500l;
    int connectAttempts = 5;
    int retryCount = 2;
    int tetheringTimeout = 120;
    /**
     * Time allowed for a command's reply, and for a connection to reach the connected state.
     */
    long commandTimeout = 10000l;
    long connectWatchdogTimeout = 30000l;
    AccessDevice device;
    BrokerCommand command = BrokerCommand.None;
    RequestType mode = RequestType.None;
    Integer pairingCode = null;
    DeviceRequest request;

    ConnectionConfig(Context context)
    {
        this.context = context;
    }

    void reset()
    {
    }

    /**
     * The copy is shallow: the device, request and enum fields share the same references.
     */
    ConnectionConfig copy()
    {
        // Every field is copied here, including commandTimeout and connectWatchdogTimeout; a field
        // added to this class must also be added here, or copies silently keep its default.
        ConnectionConfig cp = new ConnectionConfig(context);

        cp.bleTimeout = bleTimeout;
        cp.connectionTimeout = connectionTimeout;
        cp.discoveryTimeout = discoveryTimeout;
        cp.scanTimeout = scanTimeout;
        cp.reconnectTimeout = reconnectTimeout;
        cp.device = device;
        cp.command = command;
        cp.mode = mode;
        cp.pairingCode = pairingCode;
        cp.writeDelay = writeDelay;
        cp.connectAttempts = connectAttempts;
        cp.postConnectSleep = postConnectSleep;
        cp.retryCount = retryCount;
        cp.tetheringTimeout = tetheringTimeout;
        cp.request = request;
        cp.commandTimeout = commandTimeout;
        cp.connectWatchdogTimeout = connectWatchdogTimeout;

        return cp;
    }
    
    /**
     * Only five settings are written, under short keys such as connTO; the scan, discovery,
     * reconnect, write-delay, retry and command timeouts and the device and request are left out.
     */
    JSONObject toJson()
    {
        JSONObject jo = new JSONObject();

        JsonUtil.put(jo, "connTO", connectionTimeout);
        JsonUtil.put(jo, "bleTO", bleTimeout);
        JsonUtil.put(jo, "connAT", connectAttempts);
        JsonUtil.put(jo, "postConnSlp", postConnectSleep);
        JsonUtil.put(jo, "tethTO", tetheringTimeout);
        
        return jo;
    }
}
