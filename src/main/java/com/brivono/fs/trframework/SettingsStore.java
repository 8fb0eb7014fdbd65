/*
 * Reads numeric settings from a static string map shared by all callers and parses each value at
 * lookup time. A missing key or unparseable text yields null, and each named getter wraps one
 * fixed key.
 */
package com.brivono.fs.trframework;

import java.util.HashMap;

public abstract class SettingsStore {

    private static final HashMap<String, String> settings = new HashMap<>();

    /**
     * The containsKey check returns null for an absent key without calling the parser, and a
     * present key with text such as "abc" also gives null through the null default.
     */
    static Integer getIntegerSetting(String key) {
        Integer result = null;
        if (settings.containsKey(key)) {
            result = StringParser.parseIntegerOrDefault(settings.get(key), null);
        }
        return result;
    }

    static Double getDoubleSetting(String key) {
        Double result = null;
        if (settings.containsKey(key)) {
            result = DoubleParser.parseDoubleOrDefault(settings.get(key), null);
        }
        return result;
    }

    static EncryptionMode getConnectionMode() {
        return EncryptionMode.fromCode(getIntegerSetting("connection_mode"));
    }

    static Integer getStartingPacketCounter() {
        return getIntegerSetting("starting_packet_counter");
    }

    static Integer getDesiredMtuSize() {
        return getIntegerSetting("desired_mtu_size");
    }

    static Double getBleBusyTimeout() {
        return getDoubleSetting("ble_busy_timeout");
    }
}
