/*
 * Records timings and counters for one connection session: stopwatch timers for each phase, a
 * growing list of per-command timers, attempt counts and packet counters. The phase methods chain
 * timers so that starting one stage ends the previous one: beginServiceDiscovery ends the connect
 * timer, beginCharacteristicSetup ends service discovery, and stopOpenLockTimer also ends the user
 * intent timer. toJson and fromJson are the single serialized form, and the Parcelable methods
 * reuse it by writing and reading the JSON text. getSetupTime and getTotalTime derive summary
 * durations from the timers.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class ConnectionStats implements Parcelable, JsonSerializable {
    /**
     * Required by Parcelable; each instance is rebuilt from the JSON string read by the private
     * Parcel constructor.
     */
    public static final Creator<ConnectionStats> CREATOR = new Creator<ConnectionStats>() {
        @Override
        public ConnectionStats createFromParcel(Parcel source) {
            return new ConnectionStats(source);
        }

        @Override
        public ConnectionStats[] newArray(int size) {
            return new ConnectionStats[size];
        }
    };
    /**
     * Its startMillis seeds userIntentTimer in resetTimers when that timer's start is still 0.
     */
    final StopwatchTimer sessionTimer = new StopwatchTimer();
    final StopwatchTimer connectTimer = new StopwatchTimer();
    final StopwatchTimer serviceDiscoveryTimer = new StopwatchTimer();
    final StopwatchTimer characteristicSetupTimer = new StopwatchTimer();
    final StopwatchTimer authenticateTimer = new StopwatchTimer();
    final StopwatchTimer openLockTimer = new StopwatchTimer();
    final StopwatchTimer disconnectTimer = new StopwatchTimer();
    final StopwatchTimer userIntentTimer = new StopwatchTimer();
    /**
     * Holds one timer per startBrokerCommand call, in call order; only the last one is ended by
     * stopLastBrokerCommand.
     */
    final ArrayList<StopwatchTimer> brokerCommandTimes = new ArrayList<StopwatchTimer>();
    int connectAttempts = 0;
    int serviceDiscoveryAttempts = 0;
    int characteristicSetupAttempts = 0;
    int txTotalPackets = 0;
    int txRetryPackets = 0;
    int rxTotalPackets = 0;
    int txMissedPacketRequestCount = 0;
    int rxMissedPacketRequestCount = 0;
    int rxBadChecksumCount = 0;

    ConnectionStats() {
    }

    /**
     * Reads the one string written by writeToParcel; when parsing yields null, the counters stay
     * zero and the command list stays empty.
     */
    private ConnectionStats(Parcel source) {
        JSONObject json = JsonUtil.parseObject(source.readString());
        if (json != null) {
            fromJson(json);
        }
    }

    private void stopUserIntentTimer() {
        userIntentTimer.markEndNow();
    }

    long getSetupTime() {
        // Adds only the connect, service discovery and characteristic setup durations; for example
        // 120 + 300 + 80 gives 500.
        return connectTimer.getDuration() + serviceDiscoveryTimer.getDuration() + characteristicSetupTimer.getDuration();
    }

    int getAdjustedConnectAttempts() {
        // Counts attempts beyond the first: 3 attempts give 2, and 0 attempts give -1, which is
        // clamped to 0.
        int adjusted = connectAttempts - 1;
        return adjusted < 0 ? 0 : adjusted;
    }

    void onStart() {
    }

    void log() {
        Logger.debug(ConnectionStats.class, "log", toJson());
    }

    @Override
    public void fromJson(JSONObject json) {
        connectAttempts = JsonUtil.getInt(json, "connectAttempts");
        serviceDiscoveryAttempts = JsonUtil.getInt(json, "serviceDiscoveryAttempts");
        characteristicSetupAttempts = JsonUtil.getInt(json, "characteristicSetupAttempts");
        txTotalPackets = JsonUtil.getInt(json, "txTotalPackets");
        txRetryPackets = JsonUtil.getInt(json, "txRetryPackets");
        rxTotalPackets = JsonUtil.getInt(json, "rxTotalPackets");
        txMissedPacketRequestCount = JsonUtil.getInt(json, "txMissedPacketRequestCount");
        rxMissedPacketRequestCount = JsonUtil.getInt(json, "rxMissedPacketRequestCount");
        rxBadChecksumCount = JsonUtil.getInt(json, "rxBadChecksumCount");
        sessionTimer.fromJson(JsonUtil.getJsonObject(json, "sessionTime"));
        connectTimer.fromJson(JsonUtil.getJsonObject(json, "connectTime"));
        serviceDiscoveryTimer.fromJson(JsonUtil.getJsonObject(json, "serviceDiscoveryTime"));
        characteristicSetupTimer.fromJson(JsonUtil.getJsonObject(json, "characteristicSetupTime"));
        authenticateTimer.fromJson(JsonUtil.getJsonObject(json, "authenticateTime"));
        openLockTimer.fromJson(JsonUtil.getJsonObject(json, "openLockTime"));
        disconnectTimer.fromJson(JsonUtil.getJsonObject(json, "disconnectTime"));
        userIntentTimer.fromJson(JsonUtil.getJsonObject(json, "userIntentTime"));
        JSONArray array = JsonUtil.getJsonArray(json, "brokerCommandTimes");
        // Cleared first so that calling fromJson again replaces the command list instead of
        // appending to it.
        brokerCommandTimes.clear();
        brokerCommandTimes.addAll(JsonUtil.fromJsonArray(StopwatchTimer.class, array));
    }

    void stopAuthenticateTimer() {
        authenticateTimer.markEndNow();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    void stopLastBrokerCommand() {
        // Does nothing when no command has been started, which avoids get(-1) on an empty list.
        if (brokerCommandTimes.size() > 0) {
            brokerCommandTimes.get(brokerCommandTimes.size() - 1).markEndNow();
        }
    }

    void stopCharacteristicSetupTimer() {
        characteristicSetupTimer.markEndNow();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        JsonUtil.putValue(json, "sessionTime", sessionTimer.toJson());
        JsonUtil.putValue(json, "connectTime", connectTimer.toJson());
        JsonUtil.putValue(json, "serviceDiscoveryTime", serviceDiscoveryTimer.toJson());
        JsonUtil.putValue(json, "characteristicSetupTime", characteristicSetupTimer.toJson());
        JsonUtil.putValue(json, "authenticateTime", authenticateTimer.toJson());
        JsonUtil.putValue(json, "openLockTime", openLockTimer.toJson());
        JsonUtil.putValue(json, "disconnectTime", disconnectTimer.toJson());
        JsonUtil.putValue(json, "userIntentTime", userIntentTimer.toJson());
        JsonUtil.putValue(json, "connectAttempts", connectAttempts);
        JsonUtil.putValue(json, "serviceDiscoveryAttempts", serviceDiscoveryAttempts);
        JsonUtil.putValue(json, "characteristicSetupAttempts", characteristicSetupAttempts);
        JsonUtil.putValue(json, "txTotalPackets", txTotalPackets);
        JsonUtil.putValue(json, "txRetryPackets", txRetryPackets);
        JsonUtil.putValue(json, "rxTotalPackets", rxTotalPackets);
        JsonUtil.putValue(json, "txMissedPacketRequestCount", txMissedPacketRequestCount);
        JsonUtil.putValue(json, "rxMissedPacketRequestCount", rxMissedPacketRequestCount);
        JsonUtil.putValue(json, "rxBadChecksumCount", rxBadChecksumCount);
        // Written as a list; fromJson rebuilds it through JsonUtil.fromJsonArray.
        JsonUtil.putList(json, "brokerCommandTimes", brokerCommandTimes);
        return json;
    }

    void stopDisconnectTimer() {
        disconnectTimer.markEndNow();
    }

    /**
     * Ending the lock-open phase also ends the user intent interval.
     */
    void stopOpenLockTimer() {
        openLockTimer.markEndNow();
        stopUserIntentTimer();
    }

    void resetTimers() {
        sessionTimer.markEndNow();
        connectTimer.markStart(false);
        serviceDiscoveryTimer.markStart(false);
        characteristicSetupTimer.markStart(false);
        authenticateTimer.markStart(false);
        openLockTimer.markStart(false);
        disconnectTimer.markStart(false);
        // When startMillis is still 0 it is copied from the session start before markStart(false)
        // runs, so the interval is measured from the session start.
        if (userIntentTimer.startMillis == 0) {
            userIntentTimer.startMillis = sessionTimer.startMillis;
        }
        userIntentTimer.markStart(false);
        stopLastBrokerCommand();
    }

    void startAuthenticateTimer() {
        authenticateTimer.restartStart();
    }

    void startBrokerCommand() {
        // A new timer per command, started at once and appended, so the list keeps call order.
        StopwatchTimer timer = new StopwatchTimer();
        timer.restartStart();
        brokerCommandTimes.add(timer);
    }

    void beginCharacteristicSetup() {
        // Ends the previous phase before counting this attempt and restarting the setup timer.
        serviceDiscoveryTimer.markEndNow();
        characteristicSetupAttempts++;
        characteristicSetupTimer.restartStart();
    }

    void onConnectAttempt() {
        connectAttempts++;
        // Passes true only on the first attempt: 1 attempt gives true, 2 gives false.
        connectTimer.markEnd(connectAttempts == 1);
    }

    void startDisconnectTimer() {
        disconnectTimer.restartStart();
    }

    void startOpenLockTimer() {
        openLockTimer.restartStart();
    }

    void beginServiceDiscovery() {
        // Same chaining as characteristic setup: the connect phase ends where discovery begins.
        connectTimer.markEndNow();
        serviceDiscoveryAttempts++;
        serviceDiscoveryTimer.restartStart();
    }

    void startSessionTimer() {
        sessionTimer.restartStart();
    }

    void startUserIntentTimer() {
        userIntentTimer.restartStart();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds only the JSON text, so parcel and JSON formats cannot diverge.
        dest.writeString(toJson().toString());
    }

    long getTotalTime() {
        // Excludes the session, authenticate, open lock, disconnect and user intent timers.
        return getSetupTime() + getBrokerCommandTotalTime();
    }

    long getBrokerCommandTotalTime() {
        // Sums every command duration; an empty list gives 0.
        long total = 0;
        for (StopwatchTimer timer : brokerCommandTimes) {
            total += timer.getDuration();
        }
        return total;
    }
}
