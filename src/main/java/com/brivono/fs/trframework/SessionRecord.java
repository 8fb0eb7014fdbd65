/*
 * Tracks the state of one connection session: timing and broker clock values, negotiated MTU,
 * device identifiers, per-step error results, registered callbacks, connection metrics and
 * recorded event lists. Only part of it travels. toJson and fromJson cover the clock values, MTU,
 * exit and command codes, connection mode value, version codes, battery bytes and metrics, and the
 * parcel form is that JSON written as one string. recordErrors moves the current error fields into
 * errorHistory and clears them, so each attempt is logged separately and formatExitCodes can list
 * their exit codes.
 */
package com.brivono.fs.trframework;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * @exclude
 */
class SessionRecord implements Parcelable, JsonSerializable {

    long sessionStart;
    long sessionEnd;
    String sessionId;
    String label;
    OperationResult characteristicNotifyStateSetupError;
    OperationResult characteristicNotifyStateTeardownError;
    FrameworkError startSessionError;
    OperationResult serviceDiscoveryError;
    ArrayList characteristicCallbacks;
    ArrayList connectionListeners;
    AdvertisementFrame scanResult;
    KeyRecord key;
    ConnectionStats metrics;
    ConnectionConfig config;
    long keyTime;
    double adjustedTicks;
    long brokerReferenceTime;
    long brokerTime;
    int    mtu;
    int    exitCode;
    int    lastCommand;
    /**
     * Starts as None; the separately kept connectionModeValue is what the JSON form carries.
     */
    BrokerCommand connectionMode = BrokerCommand.None;
    int connectionModeValue;

    int flags;

    short firmwareVersion;
    short familyCode;
    short productCode;
    OperationResult disconnectError;
    Location location;
    /**
     * One map per recordErrors call, oldest first.
     */
    private final ArrayList errorHistory = new ArrayList();

    byte[] rawPayload;
    Long errorTime;
    int attempts;
    int retryCount;
    byte[] rawBatteryStatus;
    byte[] extraBytes;
    byte[] encodedMetrics;
    /**
     * Maps a key to an ArrayList of events; toEventJson reads it.
     */
    final HashMap eventLists = new HashMap();

    // Device values from the advertisement or the StartConnection reply
    String deviceId;
    long serialNumber;
    long ownerCode;
    int major;
    int minor;
    int statusValue;
    /**
     * Tethering id a mode 7 session received; a pending tethering is tracked under it.
     */
    byte[] tetheringId;

    /**
     * Gives each new session a random id.
     */
    SessionRecord() {
        this.sessionId = DataConverter.randomUuid();
    }

    /**
     * The list stays null until the first callback is added; the same holds for
     * connectionListeners below.
     */
    void addCharacteristicCallback(DeviceKeyRecord callback) {
        if (characteristicCallbacks == null) characteristicCallbacks = new ArrayList();
        characteristicCallbacks.add(callback);
    }

    void addConnectionListener(KeyRecord cb) {
        if (connectionListeners == null) connectionListeners = new ArrayList();
        connectionListeners.add(cb);
    }

    // JsonSerializable

    @Override
    public void fromJson(JSONObject object) {
        // Reads back the keys toJson writes, including the lowercase keytime.
        keyTime = JsonUtil.getLong(object, "keytime");
        adjustedTicks = JsonUtil.getDouble(object, "adjustedTicks");
        brokerReferenceTime = JsonUtil.getLong(object, "brokerReferenceTime");
        brokerTime = JsonUtil.getLong(object, "brokerTime");

        mtu = JsonUtil.getInt(object, "mtu");
        exitCode = JsonUtil.getInt(object, "exitCode");
        lastCommand = JsonUtil.getInt(object, "lastCommand");
        connectionModeValue = JsonUtil.getInt(object, "connectionMode");

        // The cast to short keeps the low 16 bits, so 70000 becomes 4464.
        firmwareVersion = (short) JsonUtil.getInt(object, "firmwareVersion");
        familyCode = (short) JsonUtil.getInt(object, "familyCode");
        productCode = (short) JsonUtil.getInt(object, "productCode");

        // Battery bytes are optional; when absent the current value is kept.
        String batt = JsonUtil.optString(object, "rawBatteryStatus", null);
        if (batt != null) rawBatteryStatus = DataConverter.hexToBytes(batt);

        // Metrics are cleared first, so a JSON object without metrics leaves this record with
        // none.
        metrics = null;
        JSONObject metricsJson = JsonUtil.getOfType(JSONObject.class, object, "metrics");
        if (metricsJson != null) {
            metrics = new ConnectionStats();
            metrics.fromJson(metricsJson);
        }
    }

    /**
     * Snapshots the six error values into errorHistory, then resets them so the next attempt
     * starts with no errors. exitCode is boxed as an Integer, which is the type formatExitCodes
     * checks for.
     */
    void recordErrors() {
        // store errors
        HashMap errors = new HashMap();
        errors.put("exitCode", exitCode);
        errors.put("startSessionError", startSessionError);
        errors.put("serviceDiscoveryError", serviceDiscoveryError);
        errors.put("characteristicNotifyStateSetupError", characteristicNotifyStateSetupError);
        errors.put("characteristicNotifyStateTeardownError", characteristicNotifyStateTeardownError);
        errors.put("disconnectError", disconnectError);
        errorHistory.add(errors);
        exitCode = 0;
        startSessionError = null;
        serviceDiscoveryError = null;
        characteristicNotifyStateSetupError = null;
        characteristicNotifyStateTeardownError = null;
        disconnectError = null;
    }

    /**
     * Needs both metrics and config to be non-null. Timers are reset before onStart restarts
     * them.
     */
    void finishMetrics() {
        metrics.resetTimers();
        config.reset();
        metrics.onStart();
    }

    /**
     * Returns null when there are no lists or when building fails; empty lists are skipped, so
     * lists that are all empty give an empty object.
     */
    JSONObject toEventJson() {
        try {
            if (eventLists.isEmpty()) return null;
            JSONObject r = new JSONObject();
            for (Object o: eventLists.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                ArrayList l = (ArrayList) e.getValue();
                if (!l.isEmpty()) {
                    JsonUtil.putList(r, e.getKey(), l);
                }
            }
            return r;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        JsonUtil.put(object, "keytime", keyTime);
        JsonUtil.put(object, "adjustedTicks", adjustedTicks);
        JsonUtil.put(object, "brokerReferenceTime", brokerReferenceTime);
        JsonUtil.put(object, "brokerTime", brokerTime);
        // metrics must be set, through resetMetrics or a fromJson that found metrics, or this call
        // throws.
        JsonUtil.put(object, "metrics", metrics.toJson());
        JsonUtil.put(object, "mtu", mtu);
        JsonUtil.put(object, "exitCode", exitCode);
        JsonUtil.put(object, "lastCommand", lastCommand);
        JsonUtil.put(object, "connectionMode", connectionModeValue);
        JsonUtil.put(object, "firmwareVersion", firmwareVersion);
        JsonUtil.put(object, "familyCode", familyCode);
        JsonUtil.put(object, "productCode", productCode);
        JsonUtil.put(object, "rawBatteryStatus", DataConverter.bytesToHex(rawBatteryStatus));
        return object;
    }

    // Parcelable

    private SessionRecord(Parcel in) {
        // Does not run the no-argument constructor, so sessionId stays null; if the text does not
        // parse, every field keeps its default.
        String js = in.readString();
        JSONObject j = JsonUtil.parseObject(js);
        if (j != null) fromJson(j);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each history entry whose exitCode is an Integer gives an uppercase hex string, so 255
     * becomes FF; other entries are skipped.
     */
    ArrayList formatExitCodes() {
        ArrayList results = new ArrayList();
        for (int i = 0; i < errorHistory.size(); i++) {
            Object v = ((HashMap) errorHistory.get(i)).get("exitCode");
            if (v instanceof Integer) results.add(String.format(Locale.US, "%X", (Integer)v));
        }
        return results;
    }

    /**
     * Replaces any earlier stats with a fresh object whose session timer is already running.
     */
    void resetMetrics() {
        metrics = new ConnectionStats();
        metrics.startSessionTimer();
    }

    void reportMetrics() {
        // only checks that a config is attached
        config.getClass();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole toJson result as one string, so fields outside it are not carried
        // across.
        dest.writeString(toJson().toString());
    }

    public static final Creator<SessionRecord> CREATOR = new Creator<SessionRecord>() {
        @Override public SessionRecord createFromParcel(Parcel in) {
            return new SessionRecord(in);
        }

        @Override public SessionRecord[] newArray(int size) {
            return new SessionRecord[size];
        }
    };
}
