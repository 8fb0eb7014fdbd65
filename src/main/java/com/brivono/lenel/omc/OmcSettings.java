/*
 * Gives the rest of the app one static entry point for its persisted settings, backed by a plain
 * SharedPreferences file and a second file opened through EncryptedSharedPreferences for account
 * URLs, tokens and secrets. init must run first: it stores the Context, opens both files and
 * registers a listener that asks the backup scheduler for a backup whenever one of a fixed list of
 * reader, pathway and feature keys changes in the plain file. Simple values go through small typed
 * put helpers, some committing synchronously and some applying asynchronously. Reader lists,
 * pathways, geofences and badge details are stored as JSON strings and parsed back with org.json
 * first and Gson as a fallback. Sensitivity percentages are converted to and from RSSI levels, and
 * the scan levels are kept in ScanDefaultsKt rather than in these files.
 */
package com.brivono.lenel.omc;

import app.cumulus.BackupScheduler;
import app.database.RequestEntry;
import app.database.ResultGroup;
import app.device.AutoClearMode;
import app.device.PairingState;
import app.framework.AppLogger;
import app.framework.ScanDefaultsKt;
import app.notification.DeviceNameCache;
import app.notification.FavouriteReader;
import app.notification.HiddenReaderManager;
import app.reader.ReaderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.brivono.lenel.omc.manager.PathwayManager;
import com.brivono.lenel.omc.manager.PhaabReaderManager;

import logging2.OmcLog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has only static members and is abstract, so it is never instantiated. Every method shares the
 * static fields below and needs init to have run.
 */
public abstract class OmcSettings {
    /**
     * Each constant is a preference key. Its string value is the name stored on disk, so a
     * constant can be renamed freely, but changing its string leaves data stored under the old
     * name unread.
     */
    private static final String DropDown_SELECTED_ITEM_KEY = "DropDown_SELECTED_ITEM";
    private static final String SCAN_SENSITIVITY_KEY = "scanSensitivity";
    private static final String PATHWAY_SENSITIVITY_KEY = "PATHWAY_SENSITIVITY";
    private static final String SCAN_HISTORY_KEY = "ScanHistory";
    private static final String SORT_MODE_KEY = "SortMode";
    private static final String SORT_PRIORITY_TOP_KEY = "SortPriorityTop";
    private static final String PHAAB_DEVICES_KEY = "PHAAB_READERS";
    private static final String FAVOURITE_READERS_KEY = "favouriteReaders";
    private static final String HIDDEN_READERS_KEY = "hiddenReaders";
    private static final String RENAME_READERS_KEY = "RenameReaders";
    private static final String PATHWAYS_KEY = "pathways";
    private static final String MOST_USED_READERS_KEY = "mostUsedReaders";
    private static final String DEBUG_MODE_KEY = "DebugModeEnabled";
    private static final String ENABLE_PHAAB_KEY = "ENABLE_PHAAB";
    private static final String VERSION = "MY__APP_VERSION";
    private static final String CUMULUS_ACCESS_TOKEN = "CUMULUS_ACCESS_TOKEN";
    private static final String CUMULUS_CREDENTIAL_URL = "CUMULUS_CREDENTIAL_URL";
    private static final String CUMULUS_CORE_URL = "CUMULUS_CORE_URL";
    private static final String CUMULUS_PEOPLE_SERVER_URL = "CUMULUS_PEOPLE_SERVER_URL";
    private static final String CUMULUS_PEOPLE_URL = "CUMULUS_PEOPLE_URL";
    private static final String CUMULUS_CLIENT_ID = "CUMULUS_CLIENT_ID";
    private static final String CUMULUS_HARDWARE_ID = "CUMULUS_HARDWARE_ID";
    private static final String CUMULUS_PHOTO = "CUMULUS_PHOTO";
    private static final String CUMULUS_PHOTO_URL = "CUMULUS_PHOTO_URL";
    private static final String CUMULUS_BADGE_DETAILS = "CUMULUS_BADGE_DETAILS";
    private static final String CUMULUS_REFRESH_TOKEN_SIGNATURE = "CUMULUS_REFRESH_TOKEN_SIGNATURE";
    private static final String CUMULUS_CLIENT_SECRET = "CUMULUS_CLIENT_SECRET";
    private static final String CUMULUS_EULA_ACCEPTED = "CUMULUS_EULA_ACCEPTED";
    private static final String PREFERRED_PERMISSION_OWNER_NAME = "PreferredPermissionOwnerName";
    private static final String CUMULUS_FILE_UPLOAD_TIMESTAMP = "CUMULUS_FILE_UPLOAD_TIMESTAMP";
    private static final String CUMULUS_FILE_UPLOAD_FAIL_TIMESTAMP = "CUMULUS_FILE_UPLOAD_FAIL_TIMESTAMP";
    private static final String CUMULUS_LOGIN_TIMESTAMP = "CUMULUS_LOGIN_TIMESTAMP";
    private static final String CUMULUS_CLOUD_BACKUP_STATUS = "CUMULUS_CLOUD_BACKUP_STATUS";
    private static final String CUMULUS_RESTORE_BACKUP_CHECKED_STATUS = "CUMULUS_RESTORE_BACKUP_CHECKED_STATUS";
    private static final String PREFERRED_PERMISSION_ID = "PreferredPermissionID";
    private static final String BLUEDIAMOND_LOG_FILENAME_STRING = "BLUEDIAMOND_LOG_FILENAME_STRING";
    private static final String BLUEDIAMOND_LOG_FILENAMES = "BLUEDIAMOND_LOG_FILENAMES";
    private static final String DEBUG_MODE_ENABLED_TIME_STAMP = "debugLoggingEnabledTimeStamp";
    private static final String DEBUG_MODE_ENABLED = "isDebugLoggingEnabled";

    private static final String APP_LOGGING = "APP_LOGGING";
    private static final String LIVE_NAV_NEEDED_PREF_KEY = "LIVE_NAV_NEEDED";
    private static final String SHAKE_TO_OPEN_FUNC_KEY = "EnableShakeToOpenDoorFunctionality";
    private static final String SHAKE_OPEN_PARAM_KEY = "EnableShakeToOpenDoorUrlParam";
    private static final String SHAKE_OPEN_READER_RSSI_KEY = "ShakeOpenReaderScenarioBasedKey";
    private static final String ONBOARD_WELCOME_SERVICE_ENABLED_KEY = "ONBOARD_WELCOME_SERVICE_ENABLED1";
    private static final String USER_GEOFENCE_KEY = "USER_GEOFENCE_KEY";

    private static final String LOCK_OUT_TIME_KEY = "LOCK_OUT_TIMESTAMP";
    private static final String WRONG_LOGIN_COUNT_KEY = "WRONG_LOGIN_ATTEMPT_COUNT";

    private static final String RESEND_LOCK_OUT_TIME_KEY = "RESEND_LOCK_OUT_TIMESTAMP";
    private static final String WRONG_RESEND_COUNT_KEY = "WRONG_RESEND_ATTEMPT_COUNT";
    private static final String FRAMEWORK_PASSWORD_KEY = "FrameworkPassword";

    private static final String LastCredentialSyncTime_KEY = "LastCredentialSyncTime";
    private static final String CT_DEVICES_SYNCED = "CT_DEVICES_SYNCED";
    private static final String BACKGROUND_NOTIFICATIONS = "BACKGROUND_NOTIFICATIONS";
    private static final String SHOW_MAPS = "SHOW_MAPS";
    private static final String ENABLE_PATHWAY_NOTIFICATION_KEY = "EnableNotificationsForPathways";
    private static final String BACKGROUND_SERVICES = "BACKGROUND_SERVICES";
    private static final String GEOFENCE_WAKEUP_NEEDED = "GEOFENCE_WAKEUP_NEEDED";
    private static final String OPT_IN_NOTIFICATION_SHOWN = "OPT_IN_NOTIFICATION_SHOWN";
    private static final String OPT_IN_LOCATION_SERVICES_SHOWN = "OPT_IN_LOCATION_SERVICES_SHOWN";
    private static final String OPT_IN_BL_SERVICES_SHOWN = "OPT_IN_BL_SERVICES_SHOWN";
    private static final String UNLOCK_DOOR_DISABLE = "UNLOCK_DOOR_DISABLE";
    private static final String HANGER_ONE_IS_DEFAULT_PATHWAY_ADDED = "HANGER_ONE_IS_DEFAULT_PATHWAY_ADDED";

    /**
     * Fallbacks for when a stored key state is missing, or when a stored sort mode is missing or
     * cannot be mapped.
     */
    private static final PairingState defaultKeyState = PairingState.Active;
    private static final AutoClearMode defaultSortMode = AutoClearMode.RssiOnly;

    /**
     * Key of a string set in which each element is one ReaderInfo serialized to JSON by Gson.
     */
    private static final String FG_GEOFENCES = "FG_GEOFENCES";
    /**
     * Static state that init sets and every accessor reads. Until init runs, prefs is null and any
     * method that touches it throws NullPointerException.
     */
    private static Context context;
    private static SharedPreferences prefs;
    /**
     * Normally an EncryptedSharedPreferences instance. If encryption setup failed, it is an
     * ordinary private file with the same name.
     */
    private static SharedPreferences encryptedPrefs;
    /**
     * Kept in a static field because SharedPreferences holds registered listeners only weakly.
     * Without this reference the listener could be garbage collected, and backups would stop being
     * scheduled with no error.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener prefsListener = null;

    /**
     * Call once before any other method. The order matters: context is stored first because
     * initEncryptedPrefs reads it, and the plain file is opened before the listener is registered
     * on it.
     */
    public static void init(Context context) {
        OmcSettings.context = context;
        OmcSettings.prefs = context.getSharedPreferences(
                "com.brivono.lenel.omc",
                Context.MODE_PRIVATE
        );
        // Only changes to these fourteen keys in the plain file schedule a backup. Encrypted
        // values and all other plain keys, such as timestamps, lockout counters and log file
        // names, never do. The anonymous listener below may capture this array because it is
        // effectively final.
        String[] sensitiveKeys = {
                PHAAB_DEVICES_KEY,
                FAVOURITE_READERS_KEY,
                HIDDEN_READERS_KEY,
                PATHWAYS_KEY,
                RENAME_READERS_KEY,
                ENABLE_PATHWAY_NOTIFICATION_KEY,
                BACKGROUND_NOTIFICATIONS,
                SHOW_MAPS,
                BACKGROUND_SERVICES,
                GEOFENCE_WAKEUP_NEEDED,
                LIVE_NAV_NEEDED_PREF_KEY,
                PATHWAY_SENSITIVITY_KEY,
                SHAKE_TO_OPEN_FUNC_KEY,
                ENABLE_PHAAB_KEY
        };

        // A change to any of these keys notifies the backup scheduler.
        OmcSettings.prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // The array is wrapped and scanned linearly on each change. A null key is not in
                // the list, so it schedules nothing.
                if (Arrays.asList(sensitiveKeys).contains(key)) {
                    BackupScheduler.Companion.getInstance().scheduleBackup(false, null);
                }
            }
        };
        OmcSettings.prefs.registerOnSharedPreferenceChangeListener(OmcSettings.prefsListener);

        initEncryptedPrefs();
    }

    /**
     * Does nothing once the encrypted file is open, so both init and the lazy encrypted accessors
     * can call it. It needs context to be set, and with a null context it throws.
     */
    public static void initEncryptedPrefs() {
        if (OmcSettings.encryptedPrefs != null) {
            return;
        }

        try {
            // Returns the alias of an AES-256-GCM key in the Android Keystore, creating the key on
            // first use. The same key is then found on later launches and can decrypt the file.
            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);

            OmcSettings.encryptedPrefs = EncryptedSharedPreferences.create(
                    "prefs_encrypted",
                    masterKeyAlias,
                    OmcSettings.context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (Exception e) {
            // Any failure in key or file setup falls back to a private plain file named
            // "prefs_encrypted". The encrypted getters and setters keep working, but they read and
            // write values without the encryption layer.
            OmcSettings.encryptedPrefs = OmcSettings.context.getSharedPreferences("prefs_encrypted", Context.MODE_PRIVATE);
        }
    }

    public static Context getContext() {
        return context;
    }

    public static SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * The scan sensitivity key is answered from ScanDefaultsKt's current filter level, not from
     * this file. Any other key returns the raw stored object, or null when the key is absent.
     */
    public static Object getSettingValue(String key) {
        if (SCAN_SENSITIVITY_KEY.equals(key)) {
            return ScanDefaultsKt.getDefaultRssiFilterLevel(AppLogger.Companion);
        }
        return prefs.getAll().get(key);
    }

    /**
     * The Java type of value decides the stored type. For example, writing an Integer to a key
     * that is later read with getLong throws ClassCastException on that read. Double and Float are
     * both narrowed to float. A null value matches no instanceof test, so it is only logged and
     * nothing is written.
     */
    public static void setSettingValue(String key, Object value) {
        if (value instanceof Integer) {
            putIntPref(key, ((Integer) value).intValue());
        } else if (value instanceof Long) {
            putLongPref(key, ((Long) value).longValue());
        } else if (value instanceof String) {
            putString(key, (String) value);
        } else if (value instanceof Boolean) {
            putBooleanPref(key, (Boolean) value);
        } else if (!(value instanceof Double) && !(value instanceof Float)) {
            OmcLog.debug("Can not set the value for the key " + key);
        } else {
            putFloatPref(key, ((Number) value).doubleValue());
        }
    }

    /**
     * Clears the encrypted file, the "MCFramework" file and this file. Only the "MCFramework"
     * clear commits synchronously; the other two apply. Afterwards getFrameworkPassword generates
     * a new UUID. encryptedPrefs must already be open, or this throws.
     */
    public static void clearAllPreferences() {
        encryptedPrefs.edit().clear().apply();
        context.getSharedPreferences("MCFramework", Context.MODE_PRIVATE).edit().clear().commit();
        prefs.edit().clear().apply();
    }

    public static boolean isAppLoggingEnabled() {
        return prefs.getBoolean(APP_LOGGING, false);
    }

    public static void setAppLogging(boolean isEnabled) {
        putBooleanPref(APP_LOGGING, isEnabled);
    }

    public static boolean isDebugLoggingEnabled() {
        return prefs.getBoolean(DEBUG_MODE_ENABLED, false);
    }

    /**
     * Enabling stores the current epoch milliseconds, and disabling stores -1. The getter's
     * default is also -1, so -1 means disabled or never enabled.
     */
    public static void setDebugLoggingEnabled(boolean isEnabled) {
        putBooleanPref(DEBUG_MODE_ENABLED, isEnabled);
        putLongPref(DEBUG_MODE_ENABLED_TIME_STAMP, isEnabled ? System.currentTimeMillis() : -1);
    }

    /**
     * Returns a boxed Long unboxed from getLong, so the result is never null.
     */
    public static Long getDebugLoggingTimestamp() {
        return prefs.getLong(DEBUG_MODE_ENABLED_TIME_STAMP, -1L);
    }

    /**
     * Stored in the plain file under a literal key, separate from the encrypted
     * "ENCRYPTED_AUTH_CODE" written by setEncryptedAuthCode.
     */
    public static void setAuthorizationCode(String authCode) {
        putString("AuthorizationCode", authCode);
    }

    public static String getAuthorizationCode() {
        return prefs.getString("AuthorizationCode", null);
    }

    public static boolean hasSetDiscoveryDefaults() {
        return prefs.getBoolean("HasSetDiscoveryDefaults3", false);
    }

    public static void setHasSetDiscoveryDefaults(boolean hasSet) {
        putBooleanPref("HasSetDiscoveryDefaults3", hasSet);
    }

    /**
     * Restores a filter level of -100 and an out-of-range level of -115. The two levels keep the
     * same 15-unit gap that setScanSensitivity applies.
     */
    public static void resetSensitivityRange() {
        ScanDefaultsKt.setDefaultRssiFilterLevel(AppLogger.Companion, -100);
        ScanDefaultsKt.setDefaultRssiOutOfRangeFilterLevel(AppLogger.Companion, -115);
    }

    /**
     * Matches the lower bound accepted by setScanSensitivity and the level that
     * setScanSensitivityPercent(100) produces.
     */
    public static int getMinSensitivity() {
        return -120;
    }

    /**
     * Values outside -120..-65 are ignored with no error. An accepted value sets the out-of-range
     * level 15 lower; for example, -90 gives -105.
     */
    public static void setScanSensitivity(int value) {
        if (value >= -120 && value <= -65) {
            ScanDefaultsKt.setDefaultRssiFilterLevel(AppLogger.Companion, value);
            ScanDefaultsKt.setDefaultRssiOutOfRangeFilterLevel(AppLogger.Companion, value - 15);
        }
    }

    public static void setPathwaySensitivity(int value) {
        // Maps a percent to RSSI as trunc(p/100 * -55) - 65. For example, 50 gives -27.5, which
        // truncates toward zero to -27, then -92. The results are 0 gives -65 and 100 gives -120.
        // Inputs outside 0..100 are stored unclamped.
        putIntPref(PATHWAY_SENSITIVITY_KEY, ((int) ((((float) value) / 100.0f) * -55.0f)) - 65);
    }

    public static void setScanSensitivityPercent(int value) {
        // Uses the same percent mapping as setPathwaySensitivity. The out-of-range level is always
        // 15 below the filter level: 100 gives -120 and -135, and 0 gives -65 and -80.
        int sensitivityOffset = (int) ((((float) value) / 100.0f) * -55.0f);
        ScanDefaultsKt.setDefaultRssiFilterLevel(AppLogger.Companion, sensitivityOffset - 65);
        ScanDefaultsKt.setDefaultRssiOutOfRangeFilterLevel(AppLogger.Companion, sensitivityOffset - 80);
    }

    public static int getPathwaySensitivity() {
        // -92 is what 50 percent maps to, so a fresh install reads as the midpoint.
        return prefs.getInt(PATHWAY_SENSITIVITY_KEY, -92);
    }

    public static int getPathwaySensitivityPercent() {
        float pathwaySensitivity = (float) prefs.getInt(PATHWAY_SENSITIVITY_KEY, -92);
        // Inverts the mapping as (level + 65) / -55, clamped to 0..1, then truncated. The default
        // -92 gives -27 / -55, which is 0.4909, so 49. Truncation means a write of 50 reads back
        // as 49.
        float percent = (pathwaySensitivity - -65.0f) / -55.0f;
        if (percent < 0.0f) {
            percent = 0.0f;
        } else if (percent > 1.0f) {
            percent = 1.0f;
        }
        return (int) (percent * 100.0f);
    }

    public static int getScanSensitivityPercentValue() {
        float defaultRssiFilterLevel = (float) ScanDefaultsKt.getDefaultRssiFilterLevel(AppLogger.Companion);
        // Uses the same inversion and clamp for the scan level. For example, -50 gives 15 / -55,
        // which is negative and clamps to 0. -130 gives about 1.18, which clamps to 100.
        float percent = (defaultRssiFilterLevel - -65.0f) / -55.0f;
        if (percent < 0.0f) {
            percent = 0.0f;
        } else if (percent > 1.0f) {
            percent = 1.0f;
        }
        return (int) (percent * 100.0f);
    }

    public static AutoClearMode getSortMode() {
        // -1 is the "missing" value. Whenever fromInt returns null, RssiOnly is used.
        AutoClearMode sortMode = AutoClearMode.fromInt(prefs.getInt(SORT_MODE_KEY, -1));
        return sortMode == null ? defaultSortMode : sortMode;
    }

    public static void setSortMode(AutoClearMode sortMode) {
        // sortMode must not be null, because intVal is called on it.
        putIntPref(SORT_MODE_KEY, sortMode.intVal());
    }

    public static void setSortPriorityTop(boolean priority) {
        putBooleanPref(SORT_PRIORITY_TOP_KEY, priority);
    }

    public static int getScanHistory() {
        // Defaults to 3 when never set.
        return prefs.getInt(SCAN_HISTORY_KEY, 3);
    }

    public static void setScanHistory(int time) {
        putIntPref(SCAN_HISTORY_KEY, time);
    }

    public static long getSyncFrequency() {
        // 86,400,000 ms is 24 hours. No setter is shown here, so any other value must come from
        // setSettingValue or another writer of this key.
        return prefs.getLong("SyncFrequency", 86400000L);
    }

    public static String getServerUrl() {
        return prefs.getString("ServerUrl", "mobile-access.example");
    }

    public static void setServerUrl(String serverUrl) {
        putString("ServerUrl", serverUrl);
    }

    public static PairingState getKeyState() {
        // Enum valueOf throws IllegalArgumentException if the stored text is not the exact name of
        // a PairingState constant.
        return PairingState.valueOf(prefs.getString("KeyState", defaultKeyState.toString()));
    }

    public static void setKeyState(PairingState keyState) {
        // The old state is read before the write so it can be logged. The write commits before the
        // broadcast, so receivers of "KeyStateChanged" that call getKeyState see the new value.
        PairingState oldState = getKeyState();
        putString("KeyState", keyState.toString());
        OmcLog.debug(OmcSettings.class, "setKeyState", "Old Key State: " + oldState + ", New Key State: " + keyState);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("KeyStateChanged"));
    }

    public static String getSelectedDropDownItem() {
        // Without a stored choice, returns a string resource looked up through the stored context.
        return prefs.getString(DropDown_SELECTED_ITEM_KEY, context.getResources().getString(R.string.popup_menu_default_selection));
    }

    public static void setDropDownSelectedItem(String value) {
        putString(DropDown_SELECTED_ITEM_KEY, value);
    }

    public static boolean isBackgroundNotifications() {
        return prefs.getBoolean(BACKGROUND_NOTIFICATIONS, false);
    }

    /**
     * Commits synchronously. BACKGROUND_NOTIFICATIONS is a backup key, so this write also
     * schedules a backup.
     */
    public static void setBackgroundNotifications(boolean status) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(BACKGROUND_NOTIFICATIONS, status);
        editor.commit();
    }

    public static boolean isOnboardWelcomeServiceEnabled() {
        return prefs.getBoolean(ONBOARD_WELCOME_SERVICE_ENABLED_KEY, false);
    }

    public static void setOnboardWelcomeServiceEnabled(boolean status) {
        putBooleanPref(ONBOARD_WELCOME_SERVICE_ENABLED_KEY, status);
    }

    /**
     * Writes both flags in one commit as opposites, so after this call or
     * enableShakeToOpenDoorFunctionality exactly one of them is true.
     */
    public static void setPhaabEnabled(boolean enablePhaab) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ENABLE_PHAAB_KEY, enablePhaab);
        editor.putBoolean(SHAKE_TO_OPEN_FUNC_KEY, !enablePhaab);
        editor.commit();
    }

    public static boolean isPhaabEnabled() {
        // The defaults, true here and false for shake, keep the two flags opposite even when
        // neither key has been written.
        return prefs.getBoolean(ENABLE_PHAAB_KEY, true);
    }

    /**
     * The Boolean is unboxed by putBoolean and by the negation, so a null argument throws
     * NullPointerException after the log line.
     */
    public static void enableShakeToOpenDoorFunctionality(Boolean enableShakeToOpenFunc) {
        OmcLog.debug(
                OmcSettings.class,
                "enableShakeToOpenDoorFunctionality",
                "OMCSettings.enableShakeToOpenDoorFunctionality, value is " + String.valueOf(enableShakeToOpenFunc)
        );

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SHAKE_TO_OPEN_FUNC_KEY, enableShakeToOpenFunc);
        editor.putBoolean(ENABLE_PHAAB_KEY, !enableShakeToOpenFunc);
        editor.commit();
    }

    public static Boolean isShakeToOpenDoorFunctionality() {
        return prefs.getBoolean(SHAKE_TO_OPEN_FUNC_KEY, false);
    }

    /**
     * This parameter flag is independent of the PHAAB and shake feature flags. A null argument
     * throws on unboxing.
     */
    public static void setEnableShakeToOpenDoorUrlParam(Boolean enableShakeToOpenDoor) {
        OmcLog.debug(OmcSettings.class, "setEnableShakeToOpenDoorURLParam", "OMCSettings.setEnableShakeToOpenDoorURLParam, value is " + String.valueOf(enableShakeToOpenDoor));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SHAKE_OPEN_PARAM_KEY, enableShakeToOpenDoor);
        editor.commit();
    }

    public static Boolean isShakeToOpenDoorUrlParam() {
        return prefs.getBoolean(SHAKE_OPEN_PARAM_KEY, false);
    }

    /**
     * Each scenario has its own key, made by appending the scenario string to the base key. For
     * example, scenario "X" uses "ShakeOpenReaderScenarioBasedKeyX".
     */
    public static int getShakeOpenReaderRssi(String shakeScenario) {
        int shakeRSSI = 0;
        try {
            // getInt throws ClassCastException when the key holds a non-int value, such as the
            // older comma-separated string, which sends control to the catch block.
            return prefs.getInt(SHAKE_OPEN_READER_RSSI_KEY + shakeScenario, 0);
        } catch (Exception e) {
            e.printStackTrace();
            // Older versions stored the value as a comma separated string.
            String readerRSSIValues = prefs.getString(SHAKE_OPEN_READER_RSSI_KEY + shakeScenario, "");
            if (readerRSSIValues.length() > 0) {
                // Takes the second field when there is one, otherwise the first, and truncates it.
                // For example, "-60.0,-72.6" gives -72, and "-81.9" gives -81. An empty string
                // gives 0. Text that is not numeric makes parseDouble throw NumberFormatException
                // out of this method.
                String[] valueArray = readerRSSIValues.split(",");
                return valueArray.length > 1 ? (int) Double.parseDouble(valueArray[1]) : (int) Double.parseDouble(valueArray[0]);
            }
            return shakeRSSI;
        }
    }

    /**
     * Always writes an int, replacing any older string under the same key, so later reads take the
     * getInt path.
     */
    public static void saveScenarioBasedShakeRssi(String shakeScenario, int rssiValue) {
        OmcLog.debug(OmcSettings.class, "saveScenarioBasedShakeToOpenReaderRSSI", "OMCSettings.saveScenarioBasedShakeToOpenReaderRSSI, value is " + rssiValue);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SHAKE_OPEN_READER_RSSI_KEY + shakeScenario, rssiValue);
        editor.commit();
    }

    /**
     * Stores 0, the same value a missing key reads as.
     */
    public static void resetShakeOpenReaderRssi(String shakeScenario) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SHAKE_OPEN_READER_RSSI_KEY + shakeScenario, 0);
        editor.commit();
    }

    /**
     * Each encrypted getter returns "" when the key was never written, never null from the
     * default.
     */
    public static String getCumulusCredentialUrl() {
        return getEncryptedStringByKey(CUMULUS_CREDENTIAL_URL);
    }

    public static void setCumulusCredentialUrl(String url) {
        putEncryptedString(CUMULUS_CREDENTIAL_URL, url);
    }

    public static String getCumulusAccessToken() {
        return getEncryptedStringByKey(CUMULUS_ACCESS_TOKEN);
    }

    public static void setCumulusAccessToken(String code) {
        putEncryptedString(CUMULUS_ACCESS_TOKEN, code);
    }

    public static String getCumulusClientSecret() {
        return getEncryptedStringByKey(CUMULUS_CLIENT_SECRET);
    }

    public static void setCumulusClientSecret(String secret) {
        putEncryptedString(CUMULUS_CLIENT_SECRET, secret);
    }

    public static String getCumulusRefreshTokenSignature() {
        return getEncryptedStringByKey(CUMULUS_REFRESH_TOKEN_SIGNATURE);
    }

    public static void setCumulusRefreshTokenSignature(String signature) {
        putEncryptedString(CUMULUS_REFRESH_TOKEN_SIGNATURE, signature);
    }

    /**
     * Generic read of any boolean key. Missing keys read as false.
     */
    public static boolean getBooleanByKey(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * Writes through putBooleanPref, so the value is applied asynchronously but readable at once
     * from memory.
     */
    public static void setFlagTrue(String flagName) {
        putBooleanPref(flagName, true);
    }

    /**
     * The helpers differ in persistence: the int, long, String and string-set helpers commit
     * synchronously, while the float and boolean helpers apply asynchronously. Either way, the
     * in-memory value is visible to reads right away. The boolean result of commit is ignored.
     */
    private static void putIntPref(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Narrows the double to float, so precision beyond float is lost on storage.
     */
    private static void putFloatPref(String key, Double value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value.floatValue());
        editor.apply();
    }

    private static void putLongPref(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    private static void putBooleanPref(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private static void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Stores the caller's set. Callers pass a fresh set, never one returned by getStringSet.
     */
    private static void putStringSet(String key, Set<String> values) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, values);
        editor.commit();
    }

    /**
     * Opens the encrypted file on demand if init has not, which still needs context to be set. The
     * default "" applies when the key is absent.
     */
    private static String getEncryptedStringByKey(String key) {
        if (encryptedPrefs == null) {
            initEncryptedPrefs();
        }
        return encryptedPrefs.getString(key, "");
    }

    private static void putEncryptedString(String key, String value) {
        if (encryptedPrefs == null) {
            initEncryptedPrefs();
        }
        encryptedPrefs.edit().putString(key, value).apply();
    }

    public static String getCumulusCoreUrl() {
        return getEncryptedStringByKey(CUMULUS_CORE_URL);
    }

    public static void setCumulusCoreUrl(String url) {
        putEncryptedString(CUMULUS_CORE_URL, url);
    }

    public static String getCumulusPeopleServerUrl() {
        return getEncryptedStringByKey(CUMULUS_PEOPLE_SERVER_URL);
    }

    public static void setCumulusPeopleServerUrl(String url) {
        putEncryptedString(CUMULUS_PEOPLE_SERVER_URL, url);
    }

    public static String getCumulusPeopleUrl() {
        return getEncryptedStringByKey(CUMULUS_PEOPLE_URL);
    }

    public static void setCumulusPeopleUrl(String url) {
        putEncryptedString(CUMULUS_PEOPLE_URL, url);
    }

    public static String getCumulusHardwareId() {
        return getEncryptedStringByKey(CUMULUS_HARDWARE_ID);
    }

    public static void setCumulusHardwareId(String hardwareId) {
        putEncryptedString(CUMULUS_HARDWARE_ID, hardwareId);
    }

    public static String getCumulusPhoto() {
        return getEncryptedStringByKey(CUMULUS_PHOTO);
    }

    public static void setCumulusPhoto(String photo) {
        putEncryptedString(CUMULUS_PHOTO, photo);
    }

    public static void setCumulusPhotoUrl(String url) {
        putEncryptedString(CUMULUS_PHOTO_URL, url);
    }

    /**
     * Kept in the plain file, not the encrypted one, as Gson JSON of a ResultGroup. When the key
     * is absent, a new default ResultGroup is returned instead of null.
     */
    public static ResultGroup getCumulusBadgeDetails() {
        if (prefs.contains(CUMULUS_BADGE_DETAILS)) {
            Gson gson = new Gson();
            Type badgeType = new TypeToken<ResultGroup>() {
            }.getType();
            return (ResultGroup) gson.fromJson(prefs.getString(CUMULUS_BADGE_DETAILS, ""), badgeType);
        }
        return new ResultGroup();
    }

    /**
     * Serializes the whole object with Gson and applies asynchronously.
     */
    public static void setCumulusBadgeDetails(ResultGroup badgeDetails) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CUMULUS_BADGE_DETAILS, new Gson().toJson(badgeDetails));
        editor.apply();
    }

    public static String getCumulusClientId() {
        return getEncryptedStringByKey(CUMULUS_CLIENT_ID);
    }

    public static void setCumulusClientId(String clientId) {
        putEncryptedString(CUMULUS_CLIENT_ID, clientId);
    }

    public static void setDevicesSynced(boolean isSynced) {
        putBooleanPref(CT_DEVICES_SYNCED, isSynced);
    }

    public static boolean isCtDevicesSynced() {
        return prefs.getBoolean(CT_DEVICES_SYNCED, false);
    }

    /**
     * Stores seconds, not milliseconds, unlike the other timestamps here, under a key name owned
     * by PathwayManager.
     */
    public static void markCloudSyncTime() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PathwayManager.LAST_SYNC_TIME_KEY, System.currentTimeMillis() / 1000);
        editor.commit();
    }

    public static boolean isDebugModeEnabled() {
        return prefs.getBoolean(DEBUG_MODE_KEY, false);
    }

    public static void setDebugModeEnabled(boolean debugMode) {
        putBooleanPref(DEBUG_MODE_KEY, debugMode);
    }

    public static void setCumulusLoginTimestamp(long timestamp) {
        putLongPref(CUMULUS_LOGIN_TIMESTAMP, timestamp);
    }

    public static long getCumulusLoginTimestamp() {
        return prefs.getLong(CUMULUS_LOGIN_TIMESTAMP, 0L);
    }

    /**
     * Relies on the encrypted getter's "" default, so a client ID that was never stored gives
     * false.
     */
    public static boolean hasClientId() {
        String cumulusId = getCumulusClientId();
        return !cumulusId.isEmpty();
    }

    public static void setLastCredentialSyncTime(long lastCredentialSyncTime) {
        putLongPref(LastCredentialSyncTime_KEY, lastCredentialSyncTime);
    }

    public static long getLastCredentialSyncTime() {
        return prefs.getLong(LastCredentialSyncTime_KEY, 0L);
    }

    public static void setUserGeofenceKey(boolean userGeoFence) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(USER_GEOFENCE_KEY, userGeoFence);
        editor.commit();
    }

    public static boolean isUserGeofenceKey() {
        return prefs.getBoolean(USER_GEOFENCE_KEY, false);
    }

    /**
     * Recording a success also resets the failure time to -1, so a stale failure is not read after
     * a later success.
     */
    public static void markCumulusFileUpload() {
        putLongPref(CUMULUS_FILE_UPLOAD_TIMESTAMP, System.currentTimeMillis());
        clearCumulusFileUploadFailTimestamp();
    }

    public static Long getCumulusFileUploadTimestamp() {
        return prefs.getLong(CUMULUS_FILE_UPLOAD_TIMESTAMP, -1L);
    }

    /**
     * Resets both timestamps to -1, the same value their getters return for a missing key.
     */
    public static void clearCumulusFileUpload() {
        putLongPref(CUMULUS_FILE_UPLOAD_TIMESTAMP, -1);
        clearCumulusFileUploadFailTimestamp();
    }

    /**
     * Leaves the success timestamp untouched, so both can be set at once.
     */
    public static void markCumulusFileUploadFail() {
        putLongPref(CUMULUS_FILE_UPLOAD_FAIL_TIMESTAMP, System.currentTimeMillis());
    }

    public static void clearCumulusFileUploadFailTimestamp() {
        putLongPref(CUMULUS_FILE_UPLOAD_FAIL_TIMESTAMP, -1);
    }

    public static Long getCumulusFileUploadFailTimestamp() {
        return prefs.getLong(CUMULUS_FILE_UPLOAD_FAIL_TIMESTAMP, -1L);
    }

    /**
     * Reads 0 when no reminder time has been stored.
     */
    public static long getCloudBackupNextReminder() {
        return prefs.getLong("CUMULUS_CLOUD_BACKUP_NEXT_REMINDER", 0L);
    }

    public static void setCloudBackupNextReminder(long reminderTime) {
        putLongPref("CUMULUS_CLOUD_BACKUP_NEXT_REMINDER", reminderTime);
    }

    public static long getCloudConnectNextReminder() {
        return prefs.getLong("CUMULUS_CLOUD_CONNECT_NEXT_REMINDER", 0L);
    }

    public static void setCloudConnectNextReminder(long reminderTime) {
        putLongPref("CUMULUS_CLOUD_CONNECT_NEXT_REMINDER", reminderTime);
    }

    /**
     * Defaults to 1000 ms. No setter is shown here.
     */
    public static long getOpenSuccessAutoDismissDelay() {
        return prefs.getLong("OpenSuccessAutoDismissDelay", 1000L);
    }

    public static boolean isOptInNotificationShown() {
        return prefs.getBoolean(OPT_IN_NOTIFICATION_SHOWN, false);
    }

    public static void setOptInNotificationShown(boolean isOptInNotificationShown) {
        putBooleanPref(OPT_IN_NOTIFICATION_SHOWN, isOptInNotificationShown);
    }

    public static boolean isOptInLocationServicesShown() {
        return prefs.getBoolean(OPT_IN_LOCATION_SERVICES_SHOWN, false);
    }

    public static void setOptInLocationServicesShown(boolean isOptInLocationServicesShown) {
        putBooleanPref(OPT_IN_LOCATION_SERVICES_SHOWN, isOptInLocationServicesShown);
    }

    public static boolean isOptInBlServicesShown() {
        return prefs.getBoolean(OPT_IN_BL_SERVICES_SHOWN, false);
    }

    public static void setOptInBlServicesShown(boolean isOptInBlServicesShown) {
        putBooleanPref(OPT_IN_BL_SERVICES_SHOWN, isOptInBlServicesShown);
    }

    public static boolean isCumulusEulaAccepted() {
        return prefs.getBoolean(CUMULUS_EULA_ACCEPTED, false);
    }

    public static void setCumulusEulaAccepted(boolean isCumulusEulaAccepted) {
        putBooleanPref(CUMULUS_EULA_ACCEPTED, isCumulusEulaAccepted);
    }

    public static boolean isCumulusCloudBackupEnabled() {
        return prefs.getBoolean(CUMULUS_CLOUD_BACKUP_STATUS, false);
    }

    public static void setCumulusCloudBackupStatus(boolean cumulusCloudBackupStatus) {
        putBooleanPref(CUMULUS_CLOUD_BACKUP_STATUS, cumulusCloudBackupStatus);
    }

    public static Boolean isRestoreBackupChecked() {
        return prefs.getBoolean(CUMULUS_RESTORE_BACKUP_CHECKED_STATUS, false);
    }

    /**
     * Only ever sets the flag to true here. It returns to false only when the preferences are
     * cleared.
     */
    public static void markRestoreBackupChecked() {
        putBooleanPref(CUMULUS_RESTORE_BACKUP_CHECKED_STATUS, true);
    }

    /**
     * Reads 0 on a fresh install or after clearAllPreferences.
     */
    public static int getAppVersion() {
        return prefs.getInt(VERSION, 0);
    }

    public static void setAppVersion(int version) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(VERSION, version);
        editor.commit();
    }

    public static String getPreferredPermissionOwnerName() {
        return prefs.getString(PREFERRED_PERMISSION_OWNER_NAME, "");
    }

    public static void setPreferredPermissionOwnerName(String ownerName) {
        putString(PREFERRED_PERMISSION_OWNER_NAME, ownerName);
    }

    public static long getPreferredPermissionId() {
        return prefs.getLong(PREFERRED_PERMISSION_ID, 0L);
    }

    public static void setPreferredPermissionId(long permissionId) {
        putLongPref(PREFERRED_PERMISSION_ID, permissionId);
    }

    /**
     * The returned set belongs to SharedPreferences and must not be modified. The add and remove
     * methods below copy it first.
     */
    public static Set<String> getBluediamondLogFilenames() {
        return prefs.getStringSet(BLUEDIAMOND_LOG_FILENAMES, new HashSet<>());
    }

    public static void addBluediamondLogFilename(String filename) {
        // Copying into a new HashSet before changing it is required, because editing the set
        // returned by getStringSet in place is not supported.
        HashSet<String> logfiles = new HashSet<>(getBluediamondLogFilenames());
        logfiles.add(filename);
        putStringSet(BLUEDIAMOND_LOG_FILENAMES, logfiles);
    }

    public static void removeLogFilename(String filename) {
        HashSet<String> logfiles = new HashSet<>(getBluediamondLogFilenames());
        logfiles.remove(filename);
        putStringSet(BLUEDIAMOND_LOG_FILENAMES, logfiles);
    }

    public static void clearBluediamondLogFilenames() {
        putStringSet(BLUEDIAMOND_LOG_FILENAMES, new HashSet<>());
    }

    public static String getBluediamondLogFilenameString() {
        return prefs.getString(BLUEDIAMOND_LOG_FILENAME_STRING, "");
    }

    /**
     * Keeps a comma-prefixed list. Starting from "", adding "a.log" gives ",a.log" and then adding
     * "b.log" gives ",a.log,b.log". Each call commits.
     */
    public static void appendBluediamondLogFilename(String logFilename) {
        String logfileNames = getBluediamondLogFilenameString();
        putString(BLUEDIAMOND_LOG_FILENAME_STRING, logfileNames + "," + logFilename);
    }

    public static void removeBluediamondLogFilename(String logFilename) {
        // An empty name would make the search text "," alone, which would strip every comma. For
        // example, ",a.log,b.log" would become "a.logb.log".
        if (logFilename.isEmpty()) {
            return;
        }
        String logfileNames = getBluediamondLogFilenameString();
        // Removes every occurrence of ",name". For example, removing "a.log" from ",a.log,b.log"
        // leaves ",b.log".
        putString(BLUEDIAMOND_LOG_FILENAME_STRING, logfileNames.replace("," + logFilename, ""));
    }

    public static void clearBluediamondLogFilenameString() {
        putString(BLUEDIAMOND_LOG_FILENAME_STRING, "");
    }

    /**
     * A backup key, so committing it also schedules a backup.
     */
    public static void setGeofenceWakeupNeeded(boolean needed) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(GEOFENCE_WAKEUP_NEEDED, needed);
        editor.commit();
    }

    public static boolean isGeofenceWakeupNeeded() {
        return prefs.getBoolean(GEOFENCE_WAKEUP_NEEDED, false);
    }

    /**
     * Writes the same key as setLockOutTimestamp. The two getters below also read one key, with 0
     * meaning no lockout time stored.
     */
    public static void setLockOutTime(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LOCK_OUT_TIME_KEY, time);
        editor.commit();
    }

    public static long getLockOutTimeMillis() {
        return prefs.getLong(LOCK_OUT_TIME_KEY, 0);
    }

    /**
     * The login and resend attempt counters read 0 until written.
     */
    public static int getWrongLoginAttemptCount() {
        return prefs.getInt(WRONG_LOGIN_COUNT_KEY, 0);
    }

    public static void setWrongLoginAttemptCount(int count) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(WRONG_LOGIN_COUNT_KEY, count);
        editor.commit();
    }

    public static void setResendLockoutTime(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(RESEND_LOCK_OUT_TIME_KEY, time);
        editor.commit();
    }

    public static long getResendLockoutTime() {
        return prefs.getLong(RESEND_LOCK_OUT_TIME_KEY, 0);
    }

    public static int getResendAttempts() {
        return prefs.getInt(WRONG_RESEND_COUNT_KEY, 0);
    }

    public static void setResendAttempts(int count) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(WRONG_RESEND_COUNT_KEY, count);
        editor.commit();
    }

    public static void setLockOutTimestamp(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LOCK_OUT_TIME_KEY, time);
        editor.commit();
    }

    public static long getLockOutTimestamp() {
        return prefs.getLong(LOCK_OUT_TIME_KEY, 0);
    }

    /**
     * Returns null when the set was never stored, which is different from an empty set. Each
     * stored string is parsed as one ReaderInfo.
     */
    public static HashSet<ReaderInfo> getFgGeofences() {
        Set<String> fences = prefs.getStringSet(FG_GEOFENCES, null);

        //--- Check if returned value is null
        if (fences == null) {
            return null;
        }

        // The TypeToken only wraps the plain ReaderInfo class here. Gson parses each element on
        // its own.
        Type collectionType = new TypeToken<ReaderInfo>() {
        }.getType();

        HashSet<ReaderInfo> readerInfo = new HashSet<>();

        for (String fence : fences) {
            Gson gson = new Gson();
            ReaderInfo info = gson.fromJson(fence, collectionType);
            readerInfo.add(info);
        }

        return readerInfo;
    }

    public static void addFgGeofence(ReaderInfo readerInfo) {
        // Reads the current fences, serializes them back to JSON, adds the new one, and commits
        // the whole set. Building a fresh set avoids editing the set that SharedPreferences
        // returned.
        HashSet<ReaderInfo> currentItems = getFgGeofences();

        if (currentItems == null) {
            currentItems = new HashSet<>();
        }

        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String newData = gson.toJson(readerInfo);

        // The string set drops an element whose JSON text equals one already present, so adding an
        // identical fence twice stores it once.
        HashSet<String> jsonItems = new HashSet<>();
        for (ReaderInfo readerInfoValues : currentItems) {
            String jsonItem = gson.toJson(readerInfoValues);
            jsonItems.add(jsonItem);
        }
        jsonItems.add(newData);

        editor.putStringSet(FG_GEOFENCES, jsonItems);

        editor.commit();
    }

    /**
     * Any non-null name enables the geofence pathway, as isGeofencePathwayEnabled checks.
     */
    public static void setGeofencePathway(String pathwayName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("GEOFENCE_PATHWAY", pathwayName);
        editor.commit();
    }

    public static void clearGeofencePathway() {
        SharedPreferences.Editor editor = prefs.edit();
        // Removing the key rather than storing "" is what makes getGeofencePathway return null.
        editor.remove("GEOFENCE_PATHWAY");
        editor.commit();
    }

    public static String getGeofencePathway() {
        return prefs.getString("GEOFENCE_PATHWAY", null);
    }

    public static boolean isGeofencePathwayEnabled() {
        return getGeofencePathway() != null;
    }

    // Leaving the geofence also ends the geofence pathway started inside it.
    public static void setInsideGeofence(boolean inside) {
        // Both flags go into one commit, so the reset of the in-progress flag is written together
        // with the outside state.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("INSIDE_GEOFENCE", inside);
        if (!inside) {
            editor.putBoolean("GEOFENCE_PATHWAY_IN_PROGRESS", false);
        }
        editor.commit();
    }

    public static void markGeofencePathwayStarted() {
        // Applied asynchronously. It is reset by setInsideGeofence(false) or by a clear.
        putBooleanPref("GEOFENCE_PATHWAY_IN_PROGRESS", true);
    }

    public static boolean isPathwayInProgress() {
        return prefs.getBoolean("GEOFENCE_PATHWAY_IN_PROGRESS", false);
    }

    /**
     * For example, geofence "Lobby" uses the key "GEOFENCE_INITIAL_TRIGGER_TIMESTAMP_Lobby".
     */
    private static String geofenceTriggerKey(String geofenceName) {
        return "GEOFENCE_INITIAL_TRIGGER_TIMESTAMP_" + geofenceName;
    }

    // Marks the initial trigger time.
    public static void markGeofenceInitialTrigger(String geofenceName) {
        SharedPreferences.Editor editor = prefs.edit();
        // Stores epoch milliseconds. Calling this again overwrites the earlier trigger time.
        editor.putLong(geofenceTriggerKey(geofenceName), System.currentTimeMillis());
        editor.commit();
    }

    // Clears the initial trigger time.
    public static void clearGeofenceInitialTrigger(String geofenceName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(geofenceTriggerKey(geofenceName));
        editor.commit();
    }

    /**
     * Removes every key with the trigger prefix, whichever geofence it belongs to. Each removal
     * commits on its own.
     */
    public static void clearGeofenceTriggerTimestamps() {
        Map<String, ?> keys = prefs.getAll();

        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            // The match has no trailing underscore, so any key starting with the bare prefix text
            // is removed too.
            if (entry.getKey().startsWith("GEOFENCE_INITIAL_TRIGGER_TIMESTAMP")) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove(entry.getKey());
                editor.commit();
            }
        }
    }

    public static void setBackgroundServices(boolean backgroundServices) {
        putBooleanPref(BACKGROUND_SERVICES, backgroundServices);
    }

    public static boolean isBackgroundServices() {
        return prefs.getBoolean(BACKGROUND_SERVICES, false);
    }

    /**
     * Tells a stored false apart from a key that was never written, which isBackgroundServices
     * cannot do.
     */
    public static boolean hasBackgroundServicesKey() {
        return prefs.contains(BACKGROUND_SERVICES);
    }

    public static void setUnlockDoorDisabled(boolean unlockDoorDisabled) {
        putBooleanPref(UNLOCK_DOOR_DISABLE, unlockDoorDisabled);
    }

    public static boolean isUnlockDoorDisabled() {
        return prefs.getBoolean(UNLOCK_DOOR_DISABLE, false);
    }

    /**
     * A backup key, so enabling or disabling pathway notifications also schedules a backup.
     */
    public static void setNotificationsForPathways(boolean enable) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ENABLE_PATHWAY_NOTIFICATION_KEY, enable);
        editor.commit();
    }

    public static boolean isNotificationsForPathways() {
        return prefs.getBoolean(ENABLE_PATHWAY_NOTIFICATION_KEY, false);
    }

    public static boolean isShowMaps() {
        // Defaults to true. No setter is shown here, but SHOW_MAPS is still a backup key if
        // written elsewhere.
        return prefs.getBoolean(SHOW_MAPS, true);
    }

    /**
     * Applied asynchronously, unlike most flags in this area, which commit.
     */
    public static void setHangerOneDefaultPathwayAdded(boolean isAdded) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(HANGER_ONE_IS_DEFAULT_PATHWAY_ADDED, isAdded);

        editor.apply();
    }

    public static boolean isHangerOneDefaultPathwayAdded() {
        return prefs.getBoolean(HANGER_ONE_IS_DEFAULT_PATHWAY_ADDED, false);
    }

    public static boolean isWidgetShowMoreContent() {
        return prefs.getBoolean("WIDGET_SHOW_MORE_CONTENT", false);
    }

    public static void setWidgetShowMoreContent(boolean widgetShowMoreContent) {
        putBooleanPref("WIDGET_SHOW_MORE_CONTENT", widgetShowMoreContent);
    }

    /**
     * Stores the caller's set. Callers should pass a set they will not modify afterwards.
     */
    public static void setMostUsedReaders(Set<String> mostUsedReaders) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(MOST_USED_READERS_KEY, mostUsedReaders);
        editor.commit();
    }

    public static Set<String> getMostUsedReaders() {
        return prefs.getStringSet(MOST_USED_READERS_KEY, new HashSet<>());
    }

    /**
     * Returns null when nothing was ever saved. Otherwise it returns a list parsed by up to three
     * attempts, and the first attempt that does not throw decides the result.
     */
    public static ArrayList<DeviceNameCache.Entry> getRenameReaders() {
        ArrayList<DeviceNameCache.Entry> renameReaders = null;

        if (prefs.getString(RENAME_READERS_KEY, null) == null) {
            return renameReaders;
        }

        // The key was just checked to exist, so the "{}" default is not normally used.
        String renameReadersJson = prefs.getString(RENAME_READERS_KEY, new JSONObject().toString());

        // Manual parse first, then Gson, then a second manual parse.
        try {
            renameReaders = new ArrayList<>();

            JSONArray renameReadersJsonArray = new JSONArray(renameReadersJson);

            for (int i = 0; i < renameReadersJsonArray.length(); i++) {
                JSONObject renameReader = renameReadersJsonArray.getJSONObject(i);

                Iterator<String> keyIterator = renameReader.keys();

                Long id = null;
                String name = null;

                // The value's type, not its key, picks the field: a string becomes the name and a
                // number becomes the id, with the last one winning. For example,
                // {"a":12,"b":"Lobby"} gives an entry of 12 and "Lobby".
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    if (renameReader.get(key) instanceof String) {
                        name = renameReader.get(key).toString();
                    } else if (renameReader.get(key) instanceof Number) {
                        // Long.parseLong on the text of a non-integer number, such as 12.5,
                        // throws. That sends the whole list to the Gson fallback, not just this
                        // entry.
                        id = Long.parseLong(renameReader.get(key).toString());
                    }
                }
                // Objects that lack either a string or a number are skipped without error.
                if (name != null && id != null)
                    renameReaders.add(new DeviceNameCache.Entry(id, name));
            }
        } catch (Exception e) {
            try {
                Type collectionType = new TypeToken<ArrayList<DeviceNameCache.Entry>>() {
                }.getType();
                // Gson maps JSON fields by the entry class's field names. It replaces the partial
                // list built by the first attempt.
                renameReaders = new Gson().fromJson(renameReadersJson, collectionType);
            } catch (Exception ex) {
                try {
                    // Runs the same parse as the first attempt, starting again from an empty list.
                    renameReaders = new ArrayList<>();

                    JSONArray renameReadersJsonArray = new JSONArray(renameReadersJson);

                    for (int i = 0; i < renameReadersJsonArray.length(); i++) {
                        JSONObject renameReader = renameReadersJsonArray.getJSONObject(i);

                        Iterator<String> keyIterator = renameReader.keys();

                        Long id = null;
                        String name = null;
                        while (keyIterator.hasNext()) {
                            String key = keyIterator.next();
                            if (renameReader.get(key) instanceof String) {
                                name = renameReader.get(key).toString();
                            } else if (renameReader.get(key) instanceof Number) {
                                id = Long.parseLong(renameReader.get(key).toString());
                            }
                        }
                        if (name != null && id != null)
                            renameReaders.add(new DeviceNameCache.Entry(id, name));
                    }
                } catch (Exception ee) {
                    // The error is logged and the list built so far is returned, so a caller can
                    // get a partial or empty list rather than null.
                    OmcLog.error(OmcSettings.class, "renameReaders", ee);
                }
            }
        }

        return renameReaders;
    }

    /**
     * Gson writes a JSON array of objects, which getRenameReaders reads back by value type.
     * RENAME_READERS_KEY is a backup key, so this commit schedules a backup.
     */
    public static void saveRenameReaders(ArrayList<DeviceNameCache.Entry> renameReaders) {
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String renameReadersJson = gson.toJson(renameReaders);
        editor.putString(RENAME_READERS_KEY, renameReadersJson);
        editor.commit();
    }

    /**
     * Uses the same three-attempt parse and null-when-absent rule as getRenameReaders. Note that
     * the HiddenReader constructor takes the name before the id.
     */
    public static ArrayList<HiddenReaderManager.HiddenReader> getHiddenReaders() {
        ArrayList<HiddenReaderManager.HiddenReader> hiddenReaders = null;

        if (prefs.getString(HIDDEN_READERS_KEY, null) == null) {
            return hiddenReaders;
        }

        String hiddenReadersJson = prefs.getString(HIDDEN_READERS_KEY, new JSONObject().toString());

        // Manual parse first, then Gson, then a second manual parse.
        try {
            hiddenReaders = new ArrayList<>();

            JSONArray hiddenReadersJsonArray = new JSONArray(hiddenReadersJson);

            // Each array element must be an object, or getJSONObject throws and control moves to
            // the Gson attempt.
            for (int i = 0; i < hiddenReadersJsonArray.length(); i++) {
                JSONObject hiddenReader = hiddenReadersJsonArray.getJSONObject(i);

                Iterator<String> keyIterator = hiddenReader.keys();

                Long id = null;
                String name = null;

                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    if (hiddenReader.get(key) instanceof String) {
                        name = hiddenReader.get(key).toString();
                    } else if (hiddenReader.get(key) instanceof Number) {
                        id = Long.parseLong(hiddenReader.get(key).toString());
                    }
                }
                if (name != null && id != null)
                    hiddenReaders.add(new HiddenReaderManager.HiddenReader(name, id));
            }
        } catch (Exception e) {
            try {
                Type collectionType = new TypeToken<ArrayList<HiddenReaderManager.HiddenReader>>() {
                }.getType();
                hiddenReaders = new Gson().fromJson(hiddenReadersJson, collectionType);
            } catch (Exception ex) {
                try {
                    hiddenReaders = new ArrayList<>();

                    JSONArray hiddenReadersJsonArray = new JSONArray(hiddenReadersJson);

                    for (int i = 0; i < hiddenReadersJsonArray.length(); i++) {
                        JSONObject hiddenReader = hiddenReadersJsonArray.getJSONObject(i);

                        Iterator<String> keyIterator = hiddenReader.keys();

                        Long id = null;
                        String name = null;

                        while (keyIterator.hasNext()) {
                            String key = keyIterator.next();
                            if (hiddenReader.get(key) instanceof String) {
                                name = hiddenReader.get(key).toString();
                            } else if (hiddenReader.get(key) instanceof Number) {
                                id = Long.parseLong(hiddenReader.get(key).toString());
                            }
                        }
                        if (name != null && id != null)
                            hiddenReaders.add(new HiddenReaderManager.HiddenReader(name, id));
                    }
                } catch (Exception ee) {
                    OmcLog.error(OmcSettings.class, "hideReaders", ee);
                }
            }
        }

        return hiddenReaders;
    }

    /**
     * Makes one manual pass with no Gson fallback. It returns null only when the key is absent.
     */
    public static ArrayList<FavouriteReader> getFavouriteReaders() {
        ArrayList<FavouriteReader> favReaders = null;

        if (prefs.getString(FAVOURITE_READERS_KEY, null) == null) {
            return favReaders;
        }

        String favouriteReadersJson = prefs.getString(FAVOURITE_READERS_KEY, new JSONObject().toString());

        try {
            favReaders = new ArrayList<>();

            JSONArray favReadersJsonArray = new JSONArray(favouriteReadersJson);

            for (int i = 0; i < favReadersJsonArray.length(); i++) {
                JSONObject favReader = favReadersJsonArray.getJSONObject(i);

                Iterator<String> keyIterator = favReader.keys();

                Long id = null;
                String name = null;

                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    if (favReader.get(key) instanceof String) {
                        name = favReader.get(key).toString();
                    } else if (favReader.get(key) instanceof Number) {
                        id = Long.parseLong(favReader.get(key).toString());
                    }
                }
                if (name != null && id != null)
                    favReaders.add(new FavouriteReader(name, id));
            }
        } catch (Exception e) {
            // After a parse error, the entries read before the failure are returned.
            OmcLog.error(OmcSettings.class, "favouriteReaders", e);
        }

        return favReaders;
    }

    /**
     * Returns a raw ArrayList of ReaderDevice, or null when nothing was ever stored.
     */
    public static ArrayList getPhaabReaders() {
        ArrayList<PhaabReaderManager.ReaderDevice> readers = null;
        if (prefs.getString(PHAAB_DEVICES_KEY, null) == null) {
            return readers;
        }

        String phaabReaders = prefs.getString(PHAAB_DEVICES_KEY, new JSONObject().toString());

        try {
            readers = new ArrayList<>();

            JSONArray phaabReadersArray = new JSONArray(phaabReaders);

            for (int i = 0; i < phaabReadersArray.length(); i++) {
                JSONObject phaabReader = phaabReadersArray.getJSONObject(i);

                Iterator<String> keyIterator = phaabReader.keys();

                // Missing values keep these defaults, so every object produces a device even when
                // it has no name, id or RSSI.
                String name = "";
                long id = 0;
                double rssi = 0d;

                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    phaabReader.get(key);
                    // org.json decides the type: whole numbers come back as Integer or Long and
                    // become the id, and decimals come back as Double and become the RSSI. For
                    // example, {"n":"Door","s":1234,"r":-70.5} gives "Door", 1234 and -70.5.
                    if (phaabReader.get(key) instanceof String) {
                        name = phaabReader.getString(key);
                    } else if (phaabReader.get(key) instanceof Long) {
                        id = phaabReader.getLong(key);
                    } else if (phaabReader.get(key) instanceof Integer) {
                        id = phaabReader.getInt(key);
                    } else if (phaabReader.get(key) instanceof Double) {
                        rssi = phaabReader.getDouble(key);
                    }
                }
                readers.add(new PhaabReaderManager.ReaderDevice(name, id, rssi));
            }
        } catch (Exception e) {
            e.printStackTrace();

            Type collectionType = new TypeToken<ArrayList<PhaabReaderManager.ReaderDevice>>() {
            }.getType();
            // Replaces any partial list. Unlike the other readers, an exception from Gson here is
            // not caught and reaches the caller.
            readers = new Gson().fromJson(phaabReaders, collectionType);
        }

        return readers;
    }

    /**
     * Returns null when the key is absent. It first tries a manual parse of the short-keyed
     * layout, and if anything throws, it reparses the whole string with Gson.
     */
    public static ArrayList<RequestEntry> getPathways() {
        ArrayList<RequestEntry> pathways = null;

        if (prefs.getString(PATHWAYS_KEY, null) == null) {
            return pathways;
        }

        boolean parseFailed = false;

        String pathwaysJson = prefs.getString(PATHWAYS_KEY, new JSONObject().toString());

        try {

            pathways = new ArrayList<>();

            JSONArray pathwaysArray = new JSONArray(pathwaysJson);

            for (int i = 0; i < pathwaysArray.length(); i++) {
                JSONObject pathway = pathwaysArray.getJSONObject(i);

                // Every pathway must have a "c" array. Without it, getJSONArray throws and the
                // whole string goes to Gson.
                JSONArray favArray = pathway.getJSONArray("c");

                ArrayList<FavouriteReader> readers = new ArrayList<>();

                for (int j = 0; j < favArray.length(); j++) {
                    JSONObject reader = favArray.getJSONObject(j);
                    Iterator<String> readerkeyIterator = reader.keys();

                    String readerName = null;

                    long readerSerialNumber = 0;
                    while (readerkeyIterator.hasNext()) {
                        String key = readerkeyIterator.next();
                        // Logs the key and Java type of every reader field at error level while
                        // parsing.
                        Log.e("TAG", key + " -  " + reader.get(key).getClass());

                        if (reader.get(key) instanceof String) {
                            readerName = reader.getString(key);
                        } else if (reader.get(key) instanceof Long) {
                            readerSerialNumber = reader.getLong(key);
                        } else if (reader.get(key) instanceof Integer) {
                            readerSerialNumber = reader.getInt(key);
                        }
                    }
                    // Every reader object is added. If it has no string, the name stays null, and
                    // if it has no whole number, the serial stays 0.
                    readers.add(new FavouriteReader(readerName, readerSerialNumber));
                }

                ReaderInfo info = null;

                // Only object-valued keys become the ReaderInfo, and the last one wins. The "c"
                // array is a JSONArray, so it is never mistaken for the info object.
                Iterator<String> keyIterator = pathway.keys();

                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    if (pathway.get(key) instanceof JSONObject) {
                        JSONObject infoObj = pathway.getJSONObject(key);

                        info = new ReaderInfo();
                        Iterator<String> infokeyIterator = infoObj.keys();

                        // Two serialized layouts exist: fields keyed a/b/c or b/c/d.
                        if (infoObj.has("a")) {
                            // optString returns "" for a field that is absent, so a partial info
                            // object still gives non-null strings.
                            String title = infoObj.optString("a");
                            info.title = title;
                            String subtitle = infoObj.optString("b");
                            info.subtitle = subtitle;
                            String detail = infoObj.optString("c");
                            info.detail = detail;
                        } else {
                            String title = infoObj.optString("b");
                            info.title = title;
                            String subtitle = infoObj.optString("c");
                            info.subtitle = subtitle;
                            String detail = infoObj.optString("d");
                            info.detail = detail;
                        }
                    }
                }

                // "b" and "d" are required, and if either is missing getString or getLong throws.
                // "a" is optional, gives "" when absent, and is passed for both of the last two
                // arguments.
                RequestEntry requestEntry = new RequestEntry(
                        pathway.getString("b"),
                        readers,
                        pathway.getLong("d"),
                        info,
                        pathway.optString("a"),
                        pathway.optString("a"));
                pathways.add(requestEntry);
            }
        } catch (Exception e) {
            // Sets the flag so that the partial list is thrown away and the Gson parse below
            // decides the result.
            parseFailed = true;

        }

        if (parseFailed) {
            Type collectionType = new TypeToken<ArrayList<RequestEntry>>() {
            }.getType();
            // An exception from Gson here is not caught and reaches the caller.
            pathways = new Gson().fromJson(pathwaysJson, collectionType);
        }

        return pathways;
    }

    /**
     * This method and the three below are identical: they serialize the list with Gson and commit
     * it under the key the caller passes as the first argument.
     */
    public static void saveJsonList(String preferredPermission, ArrayList modelResultList) {
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String jsonStr = gson.toJson(modelResultList);
        editor.putString(preferredPermission, jsonStr);
        editor.commit();
    }

    public static void saveJsonArrayList(String preferredPermission, ArrayList modelResultList) {
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String jsonStr = gson.toJson(modelResultList);
        editor.putString(preferredPermission, jsonStr);
        editor.commit();
    }

    public static void storeJsonList(String preferredPermission, ArrayList<String> modelResultList) {
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String jsonStr = gson.toJson(modelResultList);
        editor.putString(preferredPermission, jsonStr);
        editor.commit();
    }

    public static void storeJsonArray(String preferredPermission, ArrayList<String> modelResultList) {
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String jsonStr = gson.toJson(modelResultList);
        editor.putString(preferredPermission, jsonStr);
        editor.commit();
    }

    /**
     * Generated on first use as a random UUID and committed, so every later call returns the same
     * value until preferences are cleared.
     */
    public static String getFrameworkPassword() {
        String password = prefs.getString(FRAMEWORK_PASSWORD_KEY, null);
        if (password == null) {
            password = UUID.randomUUID().toString();
            putString(FRAMEWORK_PASSWORD_KEY, password);
        }
        return password;
    }

    // Account details stored after a cloud sign-up (VerifyEmailActivity); kept in the encrypted file.
    public static void setPhoneNumber(String phoneNumber) {
        putEncryptedString("PHONE_NUMBER", phoneNumber);
    }

    public static void setEmail(String email) {
        putEncryptedString("EMAIL", email);
    }

    /**
     * Written to the encrypted file, or to its plain fallback if encryption setup failed.
     */
    public static void setPassword(String password) {
        putEncryptedString("PASSWORD", password);
    }

    public static void setEncryptedAuthCode(String encryptedAuthCode) {
        putEncryptedString("ENCRYPTED_AUTH_CODE", encryptedAuthCode);
    }

    /**
     * Unlike the account strings above, this timestamp goes to the plain file and commits.
     */
    public static void setAuthorizationTime(long timeMillis) {
        putLongPref("AUTHORIZATION_TIME", timeMillis);
    }

    /**
     * Applied to the plain file. Only clearAllPreferences resets it.
     */
    public static void markAuthorized() {
        putBooleanPref("AUTHORIZED", true);
    }

}
