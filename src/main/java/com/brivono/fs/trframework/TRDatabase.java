/*
 * Keeps the framework's local state in an encrypted SQLCipher database: typed configuration rows,
 * credential cookies with their metadata, tracking and debug-log rows, owners, devices, firmware
 * sets and beacon records. Config getters look up one ConfigEntry row by key and fall back to a
 * default when no row exists, while setters write a ConfigEntry through updateObject. Secrets are
 * encrypted with the device key and stored as two rows, the ciphertext and a random IV. Schema
 * changes are built as lists of SQL strings and run in one transaction by execSqlLines, either
 * after creation or by handleUpgrade crossing each version boundary in order. Two nullable fields
 * cache the debug-logging flag and the key serial number, so log() does not query the config table
 * for every entry.
 */
package com.brivono.fs.trframework;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The class provides the database name, version, table list and migration SQL through the
 * overridden hooks. BaseDatabase provides the query, insert, delete, bulkInsert and transaction
 * helpers that every method here calls.
 */
@Keep
final class TRDatabase extends BaseDatabase
{
    // region CONSTANTS

    private static final String DNS_KEY = "dns";
    /**
     * Each *_KEY value is the id of one row in the config table. Renaming a stored string orphans
     * the existing row, and the matching getter then returns its default.
     */
    private static final String INVENTORY_DNS_KEY = "inventory_dns";
    private static final String AUTH_ID_KEY = "authorization_id";
    private static final String ENCRYPTION_KEY_KEY = "encryption_key";
    /**
     * The k-pin token, sync token and both phone keys are each stored as two rows: the CBC
     * ciphertext under the main key and the IV under the *_IV_* key. Reading one back needs both
     * rows and the device key.
     */
    private static final String KPIN_TOKEN_KEY = "kpin_token";
    private static final String KPIN_TOKEN_IV_KEY = "kpin_token_iv";
    private static final String SYNC_TOKEN_KEY = "sync_token";
    private static final String SYNC_TOKEN_IV_KEY = "sync_token_iv";
    private static final String PHONE_PRIVATE_KEY = "phone_private_key";
    private static final String PHONE_PUBLIC_KEY = "phone_public_key";
    private static final String PHONE_PRIVATE_IV_KEY = "phone_private_iv_key";
    private static final String PHONE_PUBLIC_IV_KEY = "phone_public_iv_key";
    private static final String SERIAL_NUMBER_KEY = "serial_number";
    /**
     * Rows are found by the string value, not by the constant's name, so the value has to stay
     * exactly as written for existing installs.
     */
    private static final String TRUST_PHONE_TIME_KEY = "trust_key_time";
    private static final String SCAN_FOR_BROKER_UUID_KEY = "scan_for_broker_uuid_key";
    private static final String NUM_BACK_READS_KEY = "num_back_reads";
    private static final String DEBUG_LOGGING_ENABLED = "debug_logging_enabled";
    private static final String CREDENTIAL_SYNC_FREQUENCY_KEY = "credential_sync_frequency";
    private static final String LAST_AUTOSYNC_TIME_KEY = "last_auto_sync_time";
    private static final String LAST_CREDENTIAL_SYNC_TIME_KEY = "last_credential_sync_time";
    /**
     * setCredentialSyncFrequency takes its argument as minutes, so at that unit this default of
     * 1440 is 24 × 60, one day; getCredentialSyncFrequency returns it when no row is stored.
     */
    static final int DEFAULT_CREDENTIAL_SYNC_FREQUENCY = 1440;
    private static final String AUTOSYNC_ENABLED_KEY = "auto_sync_enabled";
    /**
     * Autosync reads as enabled until setAutosyncEnabled(false) writes a row.
     */
    private static final boolean DEFAULT_AUTOSYNC_ENABLED = true;
    private static final String SERVER_API_VERSION_KEY = "server_api_version";
    private static final String BEACON_LOGGING_MODE_KEY = "beacon_logging_mode";
    private static final String DEFAULT_RSSI_FILTER_LEVEL_KEY = "default_rssi_filter_level";
    private static final String DEFAULT_RSSI_OUT_OF_RANGE_FILTER_LEVEL_KEY =
            "default_rssi_out_of_range_filter_level";
    private static final String DEFAULT_INTENT_TO_OPEN_RSSI_KEY = "default_intent_to_open_rssi";
    private static final String DEFAULT_INTENT_OPEN_TIME_KEY = "default_intent_to_open_time";
    private static final String DEFAULT_OUT_OF_RANGE_TIMEOUT_KEY =
            "default_out_of_range_timeout";
    private static final String DEFAULT_SCAN_RESTART_WATCHDOG_TIMEOUT_KEY =
            "default_scan_restart_watchdog";
    private static final String DEFAULT_RSSI_AVG_PARAM_KEY = "default_rssi_avg_param";
    /**
     * Existing rows are keyed by this exact text, spelling included. Changing it would hide saved
     * values behind the 1.0F default in getDefaultUpdateFrequency.
     */
    private static final String DEFAULT_UPDATE_FREQUENCY_KEY = "default_update_frequencey";
    private static final String DEFAULT_FILTER_BY_PERMISSION_KEY = "default_filter_by_permission";
    private static final String INCLUDE_OWNER_PERMISSIONS_KEY = "include_owner_permissions";
    private static final String BROKER_COMM_SETUP_TIMEOUT_KEY = "broker_comm_setup_timeout";
    private static final String BROKER_CONNECT_TIMEOUT_KEY = "broker_connect_timeout";
    private static final String BROKER_CONNECT_ATTEMPTS_KEY = "broker_connect_attempts";
    private static final String BTLE_MESSAGE_TIMEOUT_KEY = "btle_message_timeout";
    private static final String BTLE_POST_CONNECT_SLEEP_TIMEOUT_KEY = "btle_post_connect_sleep";
    private static final String SYNC_TIMEOUT_KEY = "sync_timeout";
    private static final String INVALID_FRAME_ACK_LIMIT_KEY = "invalid_frame_ack_limit";
    private static final String NO_DEVICE_ON_SCAN_SYNC_DELAY_KEY =
            "no_device_on_scan_sync_delay";
    /**
     * The pending user PIN is stored as plain text through the String updateConfig overload,
     * unlike the token and phone keys, which go through CipherHelper.
     */
    private static final String PENDING_USER_PIN_KEY = "pending_user_pin";

    /**
     * 60 * 1000L is long arithmetic giving 60000. getSyncTimeout reuses this value as its default
     * too, so both timeouts default to the same figure.
     */
    private static final long DEFAULT_BROKER_COMM_SETUP_TIMEOUT = 60 * 1000L;
    private static final long DEFAULT_BROKER_CONNECT_TIMEOUT = 10 * 1000L;
    /**
     * getBrokerConnectAttempts returns 5 until setBrokerConnectAttempts stores another count.
     */
    private static final int DEFAULT_BROKER_CONNECT_ATTEMPTS = 5;
    private static final int DEFAULT_POST_CONNECT_SLEEP_TIME = 500;
    private static final int DEFAULT_MESSAGE_TIMEOUT = 2000;
    private static final int RECEIVE_TIMEOUT_DEFAULT = 30000;

    /**
     * getInvalidFrameAckLimit falls back to this value of 2 when no row has been saved.
     */
    private static final int DEFAULT_INVALID_FRAME_ACK_LIMIT = 2;
    /**
     * This is package-visible, unlike most defaults here, so code outside the class can compare
     * against the value getNoDeviceOnScanSyncDelay falls back to.
     */
    static final int DEFAULT_NO_DEVICE_ON_SCAN_SYNC_DELAY = 10;
    private static final String DATABASE_NAME = "trframework_db";
    /**
     * getInventoryDns returns this host only when the PIN release shackle option is on and no
     * inventory_dns row exists; otherwise it returns the stored value or an empty string.
     */
    static final String DEFAULT_INVENTORY_URL = "inventory-api.vendor.example";
    /**
     * This must equal the highest step handled in handleUpgrade and a case in getTableDefinitions.
     * handlePostCreate also passes it to appendCreateNewDbLines, so raising it needs a new upgrade
     * step, a downgrade step and a table list.
     */
    private static final int DATABASE_VERSION = 17;
    /**
     * handleUpgrade compares against these boundary numbers. They are declared out of numeric
     * order, but only their values matter to the checks.
     */
    private static final int DB_VERSION_SEVEN = 7;
    private static final int DB_VERSION_SIX = 6;
    private static final int DB_VERSION_FIVE = 5;
    private static final int DB_VERSION_FOUR = 4;
    private static final int DB_VERSION_THREE = 3;
    private static final int DB_VERSION_TWO = 2;
    private static final int DB_VERSION_ONE = 1;
    private static final int DB_VERSION_EIGHT = 8;
    private static final int DB_VERSION_NINE = 9;
    private static final int DB_VERSION_TEN = 10;
    private static final int DB_VERSION_11 = 11;
    private static final int DB_VERSION_12 = 12;
    private static final int DB_VERSION_13 = 13;
    private static final int DB_VERSION_14 = 14;
    private static final int DB_VERSION_15 = 15;
    private static final int DB_VERSION_16 = 16;
    private static final int DB_VERSION_17 = 17;
    // endregion

    // region PRIVATE VARIABLES
    private Boolean cachedDebugLoggingEnabled;
    /**
     * null means the serial must be read again. saveKeySerialNumber clears it so that the next
     * log() entry picks up the new value.
     */
    private Long cachedKeySerialNumber;
    // endregion

    public TRDatabase()
    {
    }

    // region CONFIG HELPERS

    private byte[] getBlobConfig(String key)
    {
        // The one-argument getters pass the type's zero value (null, false, 0) as the default, so
        // a missing row and a stored zero read the same to their callers.
        return getBlobConfig(key, null);
    }

    private boolean getBooleanConfig(String key)
    {
        return getBooleanConfig(key, false);
    }

    private Boolean getBooleanOptConfig(String key)
    {
        return getBooleanOptConfig(key, null);
    }

    private double getDoubleConfig(String key)
    {
        return getDoubleConfig(key, 0.0);
    }

    private float getFloatConfig(String key)
    {
        return getFloatConfig(key, 0.0F);
    }

    private int getIntConfig(String key)
    {
        return getIntConfig(key, 0);
    }

    private long getLongConfig(String key)
    {
        return getLongConfig(key, 0L);
    }

    private String getStringConfig(String key)
    {
        return getStringConfig(key, null);
    }

    private byte[] getBlobConfig(String key, byte[] defaultValue)
    {
        // Every two-argument getter follows this pattern: one lookup by id, then the typed
        // accessor on the row if it exists, else the caller's default. The accessor is chosen by
        // the getter, not by how the value was stored.
        ConfigEntry config = getConfigByKey(key);
        if (config != null)
        {
            return config.getBlobValue();
        }
        return defaultValue;
    }

    private boolean getBooleanConfig(String key, boolean defaultValue)
    {
        ConfigEntry config = getConfigByKey(key);
        if (config != null)
        {
            return config.getBooleanValue();
        }
        return defaultValue;
    }

    private Boolean getBooleanOptConfig(String key, Boolean defaultValue)
    {
        // The boxed result lets a caller tell a missing row from a stored false when the default
        // is null. getDefaultIncludeOwnerPermissions relies on this for its three states.
        ConfigEntry config = getConfigByKey(key);
        if (config != null)
        {
            return config.getBooleanObject();
        }
        return defaultValue;
    }

    private double getDoubleConfig(String key, double defaultValue)
    {
        ConfigEntry config = getConfigByKey(key);
        if (config != null)
        {
            return config.getDoubleValue();
        }
        return defaultValue;
    }

    private float getFloatConfig(String key, float defaultValue)
    {
        ConfigEntry config = getConfigByKey(key);
        if (config != null)
        {
            return config.getFloatValue();
        }
        return defaultValue;
    }

    private int getIntConfig(String key, int defaultValue)
    {
        ConfigEntry config = getConfigByKey(key);
        if (config != null)
        {
            return config.getIntValue();
        }
        return defaultValue;
    }

    private long getLongConfig(String key, long defaultValue)
    {
        ConfigEntry config = getConfigByKey(key);
        if (config != null)
        {
            return config.getLongValue();
        }
        return defaultValue;
    }

    private String getStringConfig(String key, String defaultValue)
    {
        ConfigEntry config = getConfigByKey(key);
        if (config != null)
        {
            return config.getStringValue();
        }
        return defaultValue;
    }

    /**
     * No float overload exists, so the float setters widen their argument to double and land in
     * the double overload. The getFloatConfig readers then read those rows back through
     * getFloatValue.
     */
    private void updateConfig(String key, int value)
    {
        // updateObject writes the whole ConfigEntry for the key, so a second save with the same
        // key replaces the earlier row's value.
        updateObject(ConfigEntry.class, new ConfigEntry(key, value));
    }

    private void updateConfig(String key, long value)
    {
        updateObject(ConfigEntry.class, new ConfigEntry(key, value));
    }

    private void updateConfig(String key, String value)
    {
        updateObject(ConfigEntry.class, new ConfigEntry(key, value));
    }

    private void updateConfig(String key, byte[] value)
    {
        updateObject(ConfigEntry.class, new ConfigEntry(key, value));
    }

    private void updateConfig(String key, double value)
    {
        updateObject(ConfigEntry.class, new ConfigEntry(key, value));
    }

    private void updateConfig(String key, boolean value)
    {
        updateObject(ConfigEntry.class, new ConfigEntry(key, value));
    }
    // endregion

    // region TABLE DEFINITIONS

    @Override
    public Vector<DbRecord> getTableDefinitions()
    {
        // This reports the table list for the current DATABASE_VERSION, which is 17. The private
        // overload below can build the list for any version.
        return getTableDefinitions(DATABASE_VERSION);
    }

    private Vector<DbRecord> getTableDefinitions(int forVersion)
    {
        Vector<DbRecord> tables = new Vector<>();
        // Each case lists the record types whose tables exist at that schema version, and grouped
        // cases share one schema. For example, 8 and 9 both have eight tables, and version 10 adds
        // six device and firmware tables.
        switch (forVersion)
        {
            case 1:
            {
                tables.add(new TrCookieRecord());
                tables.add(new ConfigEntry());
                break;
            }
            case 2:
            case 3:
            {
                tables.add(new TrCookieRecord());
                tables.add(new ConfigEntry());
                tables.add(new TrackingRecord());
                tables.add(new LogEntry());
                break;
            }
            case 4:
            {
                tables.add(new TrCookieRecord());
                tables.add(new ConfigEntry());
                tables.add(new TrackingRecord());
                tables.add(new UploadTrackedRow());
                break;
            }
            case 5:
            case 6:
            {
                tables.add(new TrCookieRecord());
                tables.add(new ConfigEntry());
                tables.add(new TrackingRecord());
                tables.add(new UploadTrackedRow());
                tables.add(new OwnerRow());
                break;
            }
            case 7:
            {
                tables.add(new TrCookieRecord());
                tables.add(new ConfigEntry());
                tables.add(new TrackingRecord());
                tables.add(new UploadTrackedRow());
                tables.add(new OwnerRow());
                tables.add(new CookieMetaDataRow());
                break;
            }
            case 8:
            case 9:
            {
                tables.add(new TrCookieRecord());
                tables.add(new ConfigEntry());
                tables.add(new TrackingRecord());
                tables.add(new UploadTrackedRow());
                tables.add(new OwnerRow());
                tables.add(new CookieMetaDataRow());
                tables.add(new ClientMetaData());
                tables.add(new OwnerPhotoRow());
                break;
            }
            case 10:
            {
                tables.add(new TrCookieRecord());
                tables.add(new ConfigEntry());
                tables.add(new TrackingRecord());
                tables.add(new UploadTrackedRow());
                tables.add(new OwnerRow());
                tables.add(new CookieMetaDataRow());
                tables.add(new ClientMetaData());
                tables.add(new OwnerPhotoRow());
                tables.add(new DeviceEntity());
                tables.add(new DeviceNameRecord());
                tables.add(new FirmwareImageRecord());
                tables.add(new FirmwareSet());
                tables.add(new RemoteProgrammingCookie());
                tables.add(new RemoteProgrammingCompletion());
                break;
            }
            case 11:
            case 12:
            case 13:
            {
                tables.add(new TrCookieRecord());
                tables.add(new ConfigEntry());
                tables.add(new TrackingRecord());
                tables.add(new UploadTrackedRow());
                tables.add(new OwnerRow());
                tables.add(new CookieMetaDataRow());
                tables.add(new ClientMetaData());
                tables.add(new OwnerPhotoRow());
                tables.add(new DeviceEntity());
                tables.add(new DeviceNameRecord());
                tables.add(new FirmwareImageRecord());
                tables.add(new FirmwareSet());
                tables.add(new RemoteProgrammingCookie());
                tables.add(new RemoteProgrammingCompletion());
                tables.add(new BeaconRecord());
                break;
            }
            case 14:
            case 15:
            case 16:
            case 17:
            {
                tables.add(new TrCookieRecord());
                tables.add(new ConfigEntry());
                tables.add(new TrackingRecord());
                tables.add(new UploadTrackedRow());
                tables.add(new OwnerRow());
                tables.add(new CookieMetaDataRow());
                tables.add(new ClientMetaData());
                tables.add(new OwnerPhotoRow());
                tables.add(new DeviceEntity());
                tables.add(new DeviceNameRecord());
                tables.add(new FirmwareImageRecord());
                tables.add(new FirmwareSet());
                tables.add(new RemoteProgrammingCookie());
                tables.add(new RemoteProgrammingCompletion());
                tables.add(new BeaconRecord());
                tables.add(new EnvironmentKey());
                break;
            }
            default:
                break;
        }

        // TimedAccessRow is appended after the switch for version 15 and up. Versions 15 to 17
        // therefore report seventeen tables, while version 14 reports sixteen.
        if (forVersion >= 15)
        {
            tables.add(new TimedAccessRow());
        }
        return tables;
    }
    // endregion

    // region APPEND SQL LINES FUNCTIONS

    private void appendCreateNewDbLines(ArrayList<String> sqlLines, int forVersion)
    {
        // The hand-written v1 log tables and the base tracking table are built only when exactly
        // version 1 is requested.
        if (forVersion == DB_VERSION_ONE)
        {
            sqlLines.add("CREATE TABLE tr_keybox_log (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "start_time INTEGER(8), " +
                    "end_time INTEGER(8), " +
                    "keybox_serial_number INTEGER(8), " +
                    "keybox_system_code INTEGER(8), " +
                    "keybox_timestamp INTEGER(8), " +
                    "action INTEGER(4), " +
                    "exit_code INTEGER(4), " +
                    "exit_state INTEGER(4), " +
                    "last_command_id INTEGER(4), " +
                    "battery_status TEXT" +
                    ");");
            sqlLines.add("CREATE TABLE tr_server_log (" +
                    "id INTEGER PRIMARY KEY, " +
                    "start_time INTEGER(8), " +
                    "end_time INTEGER(8), " +
                    "end_network_time INTEGER(8), " +
                    "endpoint TEXT, " +
                    "http_status_code INTEGER(4), " +
                    "http_method TEXT," +
                    "app_error_code INTEGER(4), " +
                    "app_error_message TEXT, " +
                    "server_error_code TEXT, " +
                    "server_error_message TEXT" +
                    ");");
            // The tracking table is created from TrackingRecord's base column types. Later column
            // changes come from TrackingRecord's upgrade line lists.
            sqlLines.add(TableMigrations.createTable("tr_tracking",
                    TrackingRecord.baseColumnTypes(), null));
        }

        // For version 3 or later the debug-log timestamp index is appended. A new database at
        // version 17 gets only this line from here, and tr_debug_log must already exist when the
        // line runs.
        if (forVersion >= DB_VERSION_THREE)
        {
            appendUpgradeToV3SqlLines(sqlLines);
        }
    }

    /**
     * Each downgrade method undoes the upgrade of the same number. Here that means dropping the
     * six tables created for v10 and running TrackingRecord's own v10 reversal lines.
     */
    private void appendDowngradeFromV10SqlLines(ArrayList<String> sqlLines)
    {
        sqlLines.add(TableMigrations.dropTable("tr_device_entity"));
        sqlLines.add(TableMigrations.dropTable("tr_device_name"));
        sqlLines.add(TableMigrations.dropTable("tr_firmware_image"));
        sqlLines.add(TableMigrations.dropTable("tr_firmware_set"));
        sqlLines.add(TableMigrations.dropTable("tr_remote_programming_cookie"));
        sqlLines.add(TableMigrations.dropTable("tr_remote_programming_completion"));
        sqlLines.addAll(TrackingRecord.downgradeFromV10SqlLines());
    }

    private void appendDowngradeFromV11SqlLines(ArrayList<String> sqlLines)
    {
        // This undoes the v11 upgrade, which only created tr_beacon, so any stored beacon rows are
        // lost on a downgrade below 11.
        sqlLines.add(TableMigrations.dropTable("tr_beacon"));
    }

    private void appendDowngradeFromV12SqlLines(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(OwnerRow.downgradeFromV12SqlLines());
    }

    private void appendDowngradeFromV13SqlLines(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(TrCookieRecord.downgradeFromV13SqlLines());
    }

    private void appendDowngradeFromV14SqlLines(ArrayList<String> sqlLines)
    {
        // This mirrors appendUpgradeToV14SqlLines: it drops the environment key table, then
        // reverses the tracking and cookie column changes.
        sqlLines.add(TableMigrations.dropTable("dk_environment_key"));
        sqlLines.addAll(TrackingRecord.downgradeFromV14SqlLines());
        sqlLines.addAll(TrCookieRecord.downgradeFromV14SqlLines());
    }

    private void appendDowngradeFromV15SqlLines(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(TrackingRecord.downgradeFromV15SqlLines());
        sqlLines.addAll(FirmwareImageRecord.downgradeFromV15SqlLines());
        sqlLines.addAll(FirmwareSet.downgradeFromV15SqlLines());
        sqlLines.addAll(BeaconRecord.downgradeFromV15SqlLines());
        sqlLines.addAll(DeviceEntity.downgradeFromV15SqlLines());
    }

    private void appendDowngradeFromV16SqlLines(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(TrCookieRecord.downgradeFromV16SqlLines());
    }

    private void appendDowngradeFromV17SqlLines(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(TrackingRecord.downgradeFromV17SqlLines());
    }

    private void appendDowngradeFromV2SqlLines(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(TrackingRecord.downgradeFromV2SqlLines());
        // This reverses the v2 tracking changes first, then drops the debug log table. The v1
        // keybox and server log tables that v2 dropped are not recreated here.
        sqlLines.add(TableMigrations.dropTable("tr_debug_log"));
    }

    private void appendDowngradeFromV3SqlLines(ArrayList<String> sqlLines)
    {
        sqlLines.add(TableMigrations.dropIndexSql("idx_tr_debug_log_timestamp"));
    }

    private void appendDowngradeFromV4SqlLines(ArrayList<String> sqlLines)
    {
        // The v4 upgrade added upload_state with ALTER TABLE. Undoing it rebuilds tr_debug_log
        // from the LogEntry definition through TableMigrations instead of removing a single
        // column.
        TableMigrations.appendRecreateTableSqlLines(sqlLines, new LogEntry());
    }

    private void appendDowngradeFromV5SqlLines(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(TrCookieRecord.downgradeFromV5SqlLines());
        // This drops tr_owner_data, the table appendUpgradeToV5SqlLines created from OwnerRow,
        // after reversing the cookie changes.
        sqlLines.add(TableMigrations.dropTable("tr_owner_data"));
    }

    private void appendDowngradeFromV6SqlLines(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(TrackingRecord.downgradeFromV6SqlLines());
    }

    private void appendDowngradeFromV7SqlLines(ArrayList<String> sqlLines)
    {
        sqlLines.add(TableMigrations.dropTable("tr_cookie_meta_data"));
    }

    private void appendDowngradeFromV8SqlLines(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(TrackingRecord.downgradeFromV8SqlLines());
        sqlLines.addAll(TrCookieRecord.downgradeFromV8SqlLines());
        sqlLines.addAll(OwnerRow.downgradeFromV8SqlLines());
        sqlLines.add(TableMigrations.dropTable("tr_client_meta_data"));
        // The tables created in appendUpgradeToV8SqlLines are dropped after the column reversals
        // for tracking, cookie and owner rows.
        sqlLines.add(TableMigrations.dropTable("tr_owner_photo"));
    }

    private void appendDowngradeFromV9SqlLines(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(TrCookieRecord.downgradeFromV9SqlLines());
        sqlLines.addAll(TrackingRecord.downgradeFromV9SqlLines());
    }

    private void appendUpgradeToV10SqlLines(ArrayList<String> sqlLines)
    {
        // Each new v10 table is created from a blank record's definition, so the DDL follows the
        // record classes rather than hand-written SQL.
        sqlLines.add(TableMigrations.createTableSql(new DeviceEntity()));
        sqlLines.add(TableMigrations.createTableSql(new DeviceNameRecord()));
        sqlLines.add(TableMigrations.createTableSql(new FirmwareImageRecord()));
        sqlLines.add(TableMigrations.createTableSql(new FirmwareSet()));
        sqlLines.add(TableMigrations.createTableSql(new RemoteProgrammingCookie()));
        sqlLines.add(TableMigrations.createTableSql(new RemoteProgrammingCompletion()));
        sqlLines.addAll(TrackingRecord.upgradeToV10SqlLines());
    }

    private void appendUpgradeToV11SqlLines(ArrayList<String> sqlLines)
    {
        sqlLines.add(TableMigrations.createTableSql(new BeaconRecord()));
    }

    private void appendUpgradeToV12SqlLines(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(OwnerRow.upgradeToV12SqlLines());
    }

    private void appendUpgradeToV13SqlLines(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(TrCookieRecord.upgradeToV13SqlLines());
    }

    private void appendUpgradeToV14SqlLines(ArrayList<String> sqlLines)
    {
        // The environment key table has to exist before bulkInsertCookiesFromJsonReader can clear
        // it and insert EnvironmentPublicKeys entries.
        sqlLines.add(TableMigrations.createTableSql(new EnvironmentKey()));
        sqlLines.addAll(TrackingRecord.upgradeToV14SqlLines());
        sqlLines.addAll(TrCookieRecord.upgradeToV14SqlLines());
    }

    private void appendUpgradeToV15SqlLines(ArrayList<String> sqlLines)
    {
        // Like the matching downgrade, these lines call the record classes in the same order:
        // tracking, firmware image, firmware set, beacon, device entity.
        sqlLines.addAll(TrackingRecord.upgradeToV15SqlLines());
        sqlLines.addAll(FirmwareImageRecord.upgradeToV15SqlLines());
        sqlLines.addAll(FirmwareSet.upgradeToV15SqlLines());
        sqlLines.addAll(BeaconRecord.upgradeToV15SqlLines());
        sqlLines.addAll(DeviceEntity.upgradeToV15SqlLines());
    }

    private void appendUpgradeToV16SqlLines(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(TrCookieRecord.upgradeToV16SqlLines());
    }

    private void appendUpgradeToV17SqlLines(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(TrackingRecord.upgradeToV17SqlLines());
    }

    private void appendUpgradeToV2SqlLines(ArrayList<String> sqlLines)
    {
        // The v2 step creates tr_debug_log from LogEntry and drops the v1 keybox and server log
        // tables, so their rows are discarded rather than migrated.
        sqlLines.addAll(TrackingRecord.upgradeToV2SqlLines());
        sqlLines.add(TableMigrations.createTableSql(new LogEntry()));
        sqlLines.add(TableMigrations.dropTable("tr_keybox_log"));
        sqlLines.add(TableMigrations.dropTable("tr_server_log"));
    }

    private void appendUpgradeToV3SqlLines(ArrayList<String> sqlLines)
    {
        // listDebugLog, listOldestPendingDebugLog and getMostRecentDebugLogTimestamp all sort,
        // filter or take MAX on this timestamp column.
        sqlLines.add(TableMigrations.createIndexSql("tr_debug_log",
                "idx_tr_debug_log_timestamp", "timestamp"));
    }

    private void appendUpgradeToV4SqlLines(ArrayList<String> sqlLines)
    {
        // Adding upload_state lets the pending-log methods select rows with state 1 and lets
        // markAllDebugLogsPending reset every row at once.
        sqlLines.add(TableMigrations.addColumn("tr_debug_log", "upload_state", "INTEGER(4)"));
    }

    private void appendUpgradeToV5SqlLines(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(TrCookieRecord.upgradeToV5SqlLines());
        // The owner table arrives at v5 together with TrCookieRecord's v5 column lines, which is
        // why the v5 downgrade drops tr_owner_data after reversing them.
        sqlLines.add(TableMigrations.createTableSql(new OwnerRow()));
    }

    private void appendUpgradeToV6SqlLines(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(TrackingRecord.upgradeToV6SqlLines());
    }

    private void appendUpgradeToV7SqlLines(ArrayList<String> sqlLines)
    {
        sqlLines.add(TableMigrations.createTableSql(new CookieMetaDataRow()));
    }

    private void appendUpgradeToV8SqlLines(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(TrackingRecord.upgradeToV8SqlLines());
        sqlLines.addAll(TrCookieRecord.upgradeToV8SqlLines());
        sqlLines.addAll(OwnerRow.upgradeToV8SqlLines());
        sqlLines.add(TableMigrations.createTableSql(new ClientMetaData()));
        sqlLines.add(TableMigrations.createTableSql(new OwnerPhotoRow()));
    }

    private void appendUpgradeToV9SqlLines(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(TrCookieRecord.upgradeToV9SqlLines());
        sqlLines.addAll(TrackingRecord.upgradeToV9SqlLines());
    }
    // endregion

    static FrameworkError destroy(Context context)
    {
        // This forwards to BaseDatabase with this class as the type to remove, so the class's own
        // database name is what gets destroyed.
        return BaseDatabase.destroy(context, TRDatabase.class);
    }

    static FrameworkError init(Context context, String password)
    {
        // This forwards the password to BaseDatabase.init, which opens or creates this class's
        // SQLCipher database and reports any problem as a FrameworkError.
        return BaseDatabase.init(context, TRDatabase.class, password);
    }

    // region PRIVATE FUNCTIONS

    private void doDeleteBeaconLogList(ArrayList<BeaconRecord> beaconRecords)
    {
        // This builds "id IN (?,?,…)" with one placeholder per record and binds each row id as a
        // string. For three beacons the clause is "id IN (?,?,?)" with three arguments. Callers
        // pass only non-empty chunks of at most 100.
        StringBuilder sb = new StringBuilder();
        sb.append("id IN (");
        int listSize = beaconRecords.size();
        String[] whereArgs = new String[listSize];
        for (int i = 0; i < listSize; i++)
        {
            sb.append("?");
            BeaconRecord beacon = beaconRecords.get(i);
            // getRowId must be non-null for every record passed in, or the toString call fails
            // before anything is deleted.
            whereArgs[i] = beacon.getRowId().toString();

            if (i < listSize - 1)
            {
                sb.append(",");
            }
        }
        sb.append(")");
        delete("tr_beacon", sb.toString(), whereArgs);
    }

    private void doDeleteDebugLogList(ArrayList<UploadTrackedRow> trackingRecords)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("id IN (");
        int listSize = trackingRecords.size();
        String[] whereArgs = new String[listSize];
        for (int i = 0; i < listSize; i++)
        {
            sb.append("?");
            UploadTrackedRow trackedRecord = trackingRecords.get(i);
            // Debug rows are matched by getEntryId against the id column of tr_debug_log; the
            // clause shape is the same as for beacons.
            whereArgs[i] = trackedRecord.getEntryId().toString();

            if (i < listSize - 1)
            {
                sb.append(",");
            }
        }
        sb.append(")");
        delete("tr_debug_log", sb.toString(), whereArgs);
    }

    private void doDeleteRemoteProgrammingCompletionList(ArrayList<RemoteProgrammingCompletion>
                                                                 remoteProgrammingCompletionList)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("id IN (");
        int listSize = remoteProgrammingCompletionList.size();
        String[] whereArgs = new String[listSize];
        for (int i = 0; i < listSize; i++)
        {
            sb.append("?");
            RemoteProgrammingCompletion remoteProgrammingCompletion =
                    remoteProgrammingCompletionList.get(i);
            // Completion rows are matched by getId; the comma is added between placeholders, never
            // after the last one.
            whereArgs[i] = remoteProgrammingCompletion.getId().toString();

            if (i < listSize - 1)
            {
                sb.append(",");
            }
        }
        sb.append(")");
        delete("tr_remote_programming_completion", sb.toString(), whereArgs);
    }

    private void doDeleteTrackingList(ArrayList<TrackingRecord> trackingRecords)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("id IN (");
        int listSize = trackingRecords.size();
        String[] whereArgs = new String[listSize];
        for (int i = 0; i < listSize; i++)
        {
            sb.append("?");
            TrackingRecord trackedRecord = trackingRecords.get(i);
            // Tracking rows are matched by getId against tr_tracking; the list is assumed to come
            // from listOldestTrackings or listAllTrackings.
            whereArgs[i] = trackedRecord.getId().toString();

            if (i < listSize - 1)
            {
                sb.append(",");
            }
        }
        sb.append(")");
        delete("tr_tracking", sb.toString(), whereArgs);
    }

    private void execSqlLines(SQLiteDatabase db, ArrayList<String> sqlLines)
    {
        try
        {
            // All lines run in one transaction, so a migration either applies in full or not at
            // all. setTransactionSuccessful is reached only after the last line has run.
            db.beginTransaction();
            for (String line : sqlLines)
            {
                // Each statement is logged before it runs, so when a line fails the last logged
                // SQL is the one that failed.
                logSql(line);
                db.execSQL(line);
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            // The exception is logged and not rethrown, so handlePostCreate and handleUpgrade
            // return normally even when a line failed and the transaction was left unmarked.
            Logger.error(TRDatabase.class, "execSqlLines", e);
        }
        finally
        {
            // The transaction is ended in every case; when setTransactionSuccessful was skipped,
            // SQLite discards the whole batch.
            safeEndTransaction(db);
        }
    }

    private void fillCookieMetaData(ArrayList<TrCookieRecord> cookies)
    {
        // This runs one metadata query per cookie, matching cookie_number to the cookie's row id,
        // which is the link insertCookieFromReader writes. A page of 50 cookies costs 50 extra
        // queries.
        String whereClause = String.format(Locale.US,"%s = ?", "cookie_number");
        for (TrCookieRecord cookie : cookies)
        {
            ArrayList<CookieMetaDataRow> cookieMetaDataRows = queryMultipleObjects(
                    CookieMetaDataRow.class,whereClause, new String[]
                            {String.valueOf(cookie.getRowId())}, null, null);
            cookie.setMetaData(cookieMetaDataRows);
        }
    }

    private String getAppStateLogLine()
    {
        // The prefix ends with ", " so that log() can append the caller's value straight after it.
        return String.format(Locale.US,"AppState: %s, PhoneLocked: %s, Battery: %s, ",
                AppStateTracker.getCurrentAppStateName(), AppStateTracker.getDeviceLockedText(),
                DeviceInfo.getBatteryStatus(getContext()));
    }

    private long getCachedKeySerialNumber()
    {
        // The first call reads the serial from config; later calls return the cached Long until
        // saveKeySerialNumber clears it. A missing row caches 0.
        if (cachedKeySerialNumber == null)
        {
            cachedKeySerialNumber = getKeySerialNumber();
        }
        return cachedKeySerialNumber;
    }

    private ConfigEntry getConfigByKey(String id)
    {
        // Config rows are keyed by their id column, and querySingleObject returns null when no row
        // matches, which sends every getter to its default.
        String selection = String.format(Locale.US,"%s = ?", "id");
        String[] args = new String[]{id};
        return querySingleObject(ConfigEntry.class, selection, args, null);
    }

    private boolean hasConfigCookie()
    {
        // The values 1 and 2 are formatted into the SQL as literals. A query failure returns -1,
        // so it reads the same as having no config cookie.
        String sql = String.format(Locale.US,"SELECT COUNT(*) FROM %s WHERE %s = %d OR %s = %d;",
                "tr_cookie", "type", 1, "protobuf_type", 2);
        int cookieCount = querySingleIntCell(sql, -1);
        return cookieCount > 0;
    }

    private void insertCookieFromReader(SQLiteDatabase db, TrCookieRecord cookieRow,
                                        CookieMetaDataRow cookieMetaDataRow, JsonReader reader)
    {
        // The reader is advanced past one cookie object. applyData is then run on the cookie's own
        // data before it is converted to ContentValues.
        cookieRow.fillFromJsonReader(reader);

        cookieRow.applyData(cookieRow.getData());
        // insert returns the new row's id, which is narrowed to int and stored as the cookie
        // number on the shared metadata row. A failed insert returns -1, which would become the
        // number.
        cookieMetaDataRow
                .setCookieNumber(Integer.valueOf((int) db.insert(cookieRow.getTableName(), null,
                        cookieRow.toContentValues())));

        // The metadata map is cast to string keys and string values. Each entry reuses the same
        // metadata row object: only key and value change between inserts, while the cookie number
        // set above stays.
        for (String key : (Set<String>) cookieRow.getMetaData().keySet())
        {
            String value = (String) cookieRow.getMetaData().get(key);
            cookieMetaDataRow.setKey(key);
            cookieMetaDataRow.setValue(value);

            db.insert(cookieMetaDataRow.getTableName(), null, cookieMetaDataRow.toContentValues());
        }
    }

    private void insertEnvironmentKeyFromReader(SQLiteDatabase db, EnvironmentKey environmentKey,
                                                JsonReader reader)
    {
        // The shared EnvironmentKey object is refilled from the reader for each entry and then
        // inserted as a new row.
        environmentKey.readFromJsonReader(reader);
        db.insert(environmentKey.getTableName(), null, environmentKey.toContentValues());
    }

    private boolean isConfigCookieUpdatedForToday()
    {
        // This checks whether the current wall-clock time lies inside the first config cookie's
        // access window. It returns false when there is no config cookie at all.
        TrCookieRecord cookie = getFirstConfigCookie();
        if (cookie != null)
        {
            long start = cookie.getAccessStart();
            long end = cookie.getAccessEnd();
            long now = System.currentTimeMillis();

            String startStr = DateUtils.formatTimestamp(start);
            String endStr = DateUtils.formatTimestamp(end);
            String nowStr = DateUtils.formatTimestamp(now);
            Logger.debug(TRDatabase.class, "isConfigCookieUpdatedForToday",
                    "CookieStart: " + startStr + ", CookieEnd: " + endStr + ", UTCNow: " + nowStr);

            // Both ends are inclusive: with start 1000, end 2000 and now 2000, the method returns
            // true.
            if (now >= start && now <= end)
            {
                return true;
            }
        }
        return false;
    }

    private boolean isDebugLoggingEnabled()
    {
        // This always reads the stored row. Callers on the logging path use
        // isCachedDebugLoggingEnabled instead to avoid a query per entry.
        return getBooleanConfig(DEBUG_LOGGING_ENABLED);
    }

    private static boolean isUpdatedFor(int startSlot, int endSlot, long timestamp)
    {
        long msecondsInReferenceDay = timestamp - DateUtils.toMillis(2000, 1,
                1, 0, 0, 0);

        msecondsInReferenceDay += 3600000L;

        // Number of 15 minute slots since the reference date
        int slotsInReferenceDay = (int) (msecondsInReferenceDay / 1000L / 60L / 15L);

        return (slotsInReferenceDay >= startSlot) && (slotsInReferenceDay <= endSlot);
    }

    private synchronized <T extends DbRecord> void logObjects(Class<T> tableClass, String
            whereClause, String[] whereArgs, String orderBy, String limit)
    {
        // This writes one debug line per row matching the filters. Passing all nulls dumps the
        // whole table, as the logAll* methods do.
        ArrayList<T> objects = queryMultipleObjects(tableClass, whereClause, whereArgs, orderBy,
                limit);
        if (objects != null)
        {
            for (T dbRecord : objects)
            {
                Logger.debug(TRDatabase.class, "logObjects", dbRecord.toString());
            }
        }
    }

    private void queryImages(OwnerRow owner)
    {
        // Photos are matched on owner_id and assigned straight to the owner's images field,
        // replacing whatever list it held before.
        String where = String.format(Locale.US,"%s = ?", "owner_id");
        String[] whereArgs = new String[]{String.valueOf(owner.getId())};

        owner.images = queryMultipleObjects(OwnerPhotoRow.class, where, whereArgs, "owner_id", null);
    }

    private void querySqlCipherVersion(SQLiteDatabase db)
    {
        String sqlCipherSql = "PRAGMA cipher_version;";
        querySingleStringCell(db, sqlCipherSql, null, null);
    }
    // endregion

    public static TRDatabase sharedInstance()
    {
        // This casts whatever BaseDatabase holds in theSharedDatabase; it throws
        // ClassCastException if another BaseDatabase subclass was stored there.
        return (TRDatabase) theSharedDatabase;
    }

    // region CRUD FUNCTIONS

    void addDeviceEntity(DeviceEntity deviceEntity)
    {
        // addObject returns the stored entity with its new id. That id is copied onto every
        // TimedAccessRow so the child rows can later be found and deleted by device_row_id.
        DeviceEntity deviceEntityFromDb = addObject(DeviceEntity.class, deviceEntity);

        ArrayList<TimedAccessRow> timedAccessRowList = deviceEntity.items;
        for (TimedAccessRow timedAccessRow : timedAccessRowList)
        {
            timedAccessRow.deviceRowId = deviceEntityFromDb.getId();
        }

        // The child rows are inserted in one bulk call after their parent id is set.
        // deleteDeviceEntity and listAllDeviceEntities both depend on that link.
        bulkInsert(TimedAccessRow.class, deviceEntity.items);

        logTable("tr_device_entity", "addDeviceEntity");
        logTable("dk_timed_access", "addDeviceEntity");
    }

    void addFirmwareSet(FirmwareSet firmwareSet)
    {
        // The images are inserted as they arrive, with no owner id stamped on them, unlike
        // replaceFirmwareSets, which sets the owner on sets and images.
        addObject(FirmwareSet.class, firmwareSet);

        bulkInsert(FirmwareImageRecord.class, firmwareSet.getImages());
    }

    void addFlashCompleteTracking(SessionRecord session)
    {
        // Operation code 3 is fixed for this record, and the key serial is read fresh from config
        // rather than from the cache.
        TrackingRecord trackingRecord = new TrackingRecord();
        trackingRecord.populateFromSession(session);
        trackingRecord.setOperationCode(3);
        trackingRecord.setKeySerial(getKeySerialNumber());
        addObject(TrackingRecord.class, trackingRecord);

        String actionName = trackingRecord.getOperationName();
        String actionValue = trackingRecord.buildPayload(false).toString();
        String correlationId = trackingRecord.getCorrelationId();
        // The tracking row is always written. The matching debug entry is written only when debug
        // logging is on, because logDebug goes through log().
        logDebug("TRTracking", actionName, 0L, session.serialNumber, actionValue,
                correlationId);
    }

    void addInstallCompleteTracking(SessionRecord session, long timeStamp)
    {
        // This records code 1 with the caller's timestamp as the activity time and marks the row
        // as an install event.
        TrackingRecord trackingRecord = new TrackingRecord();
        trackingRecord.populateFromSession(session);
        trackingRecord.setOperationCode(1);
        trackingRecord.setKeySerial(getKeySerialNumber());
        trackingRecord.setActivityTimestamp(timeStamp);
        trackingRecord.setInstallEvent(true);
        addObject(TrackingRecord.class, trackingRecord);

        String actionName = trackingRecord.getOperationName();
        String actionValue = trackingRecord.buildPayload(false).toString();
        String correlationId = trackingRecord.getCorrelationId();
        logDebug("TRTracking", actionName, 0L, session.serialNumber, actionValue, correlationId);
    }

    void addRemoteProgrammingCompletion(SessionRecord session, long timeStamp)
    {
        // The programmed date is the phone's current time in milliseconds. The device serial and
        // system code come from the session.
        RemoteProgrammingCompletion remoteProgrammingCompletion = new RemoteProgrammingCompletion();
        remoteProgrammingCompletion.setDeviceSerialNumber(session.serialNumber);
        remoteProgrammingCompletion.setProgrammedDate(System.currentTimeMillis());
        remoteProgrammingCompletion.setProgrammedOwnerId(timeStamp);
        remoteProgrammingCompletion.setProgrammedSystemCode(session.ownerCode);

        addObject(RemoteProgrammingCompletion.class, remoteProgrammingCompletion);
    }

    TrackingRecord addTrackingFromBrokerAction(SessionRecord session)
    {
        // resolveCategory returns -1 when the session maps to no category; in that case nothing is
        // written or logged and the method returns null.
        int operationCode = TrackingRecord.resolveCategory(session);
        if (operationCode != -1)
        {
            TrackingRecord trackingRecord = new TrackingRecord();
            trackingRecord.populateFromSession(session);
            trackingRecord.setOperationCode(operationCode);
            trackingRecord.setKeySerial(getKeySerialNumber());
            addObject(TrackingRecord.class, trackingRecord);

            String actionName = trackingRecord.getOperationName();
            String actionValue = trackingRecord.buildPayload(false).toString();
            String correlationId = trackingRecord.getCorrelationId();
            logDebug("TRTracking", actionName, 0L, session.serialNumber, actionValue,
                    correlationId);
            // The stored record is returned so the caller can use the same object, including
            // whatever addObject set on it.
            return trackingRecord;
        }
        return null;
    }

    void addTrackingFromRemoteProgram(SessionRecord session, long timeStamp)
    {
        TrackingRecord trackingRecord = new TrackingRecord();
        trackingRecord.populateFromSession(session);
        // This uses operation code 13 and, like the install record, a caller-supplied activity
        // timestamp and the install-event flag.
        trackingRecord.setOperationCode(13);
        trackingRecord.setKeySerial(getKeySerialNumber());
        trackingRecord.setActivityTimestamp(timeStamp);
        trackingRecord.setInstallEvent(true);
        addObject(TrackingRecord.class, trackingRecord);

        String actionName = trackingRecord.getOperationName();
        String actionValue = trackingRecord.buildPayload(false).toString();
        String correlationId = trackingRecord.getCorrelationId();
        logDebug("TRTracking", actionName, 0L, session.serialNumber, actionValue,
                correlationId);
    }

    final void bulkInsertCookiesFromJsonReader(JsonReader jsonReader)
    {
        // A null reader does nothing at all. Since the finally block sits inside this check, the
        // cookie cache is not reloaded in that case.
        if (jsonReader != null)
        {
            SQLiteDatabase db = null;
            try
            {
                db = getReadWriteDatabase();
                db.beginTransaction();

                // All cookies, cookie metadata and environment keys are cleared inside the same
                // transaction as the inserts. A failed parse therefore leaves the previous
                // credentials in place.
                db.delete("tr_cookie", null, null);
                db.delete("tr_cookie_meta_data", null, null);
                db.delete("dk_environment_key", null, null);

                // One cookie row and one environment key object are reused for every entry. Each
                // insert copies their current values into the table.
                TrCookieRecord cookieRow = new TrCookieRecord();
                EnvironmentKey environmentKey = new EnvironmentKey();

                int legacyCookieCount = 0;
                int protobufCookieCount = 0;

                // The expected input is one top-level object whose members are either a single
                // credential object or an array of them, keyed by names such as ProtoCredentials.
                jsonReader.beginObject();

                CookieMetaDataRow cookieMetaDataRow = new CookieMetaDataRow();
                while ((jsonReader.hasNext()))
                {
                    String name = jsonReader.nextName();

                    boolean isProtobuf = false;
                    // These three member names count as protobuf. Every other member name is
                    // counted as legacy, even though its entries go through the same cookie
                    // insert.
                    if (name.equals("ProtoCredentials") || name.equals("EnvironmentPublicKeys")
                            || name.equals("KeyDevicePermissionCredentials"))
                    {
                        isProtobuf = true;
                    }

                    boolean isEnvironmentKey = false;
                    // Only the EnvironmentPublicKeys member is routed to the environment key
                    // table; all other objects become cookie rows.
                    if (name.equals("EnvironmentPublicKeys"))
                    {
                        isEnvironmentKey = true;
                    }

                    JsonToken token = jsonReader.peek();
                    // A single object under a name is handled the same way as a one-element array.
                    if (token == JsonToken.BEGIN_OBJECT)
                    {
                        if (isEnvironmentKey)
                        {
                            insertEnvironmentKeyFromReader(db, environmentKey, jsonReader);

                        }
                        else
                        {
                            insertCookieFromReader(db, cookieRow, cookieMetaDataRow, jsonReader);
                        }

                        if (isProtobuf)
                        {
                            protobufCookieCount++;
                        }
                        else
                        {
                            legacyCookieCount++;
                        }
                    }
                    else if (token == JsonToken.BEGIN_ARRAY)
                    {
                        // Each element of the array is read as one object by the insert helpers,
                        // so the loop ends when the helper has consumed the last element.
                        jsonReader.beginArray();

                        while (jsonReader.hasNext())
                        {
                            if (isEnvironmentKey)
                            {
                                insertEnvironmentKeyFromReader(db, environmentKey, jsonReader);

                            }
                            else
                            {
                                insertCookieFromReader(db, cookieRow, cookieMetaDataRow, jsonReader);
                            }

                            if (isProtobuf)
                            {
                                protobufCookieCount++;
                            }
                            else
                            {
                                legacyCookieCount++;
                            }
                        }
                        jsonReader.endArray();
                    }
                }
                jsonReader.endObject();

                // The counts cover environment keys too. For example, three legacy entries plus
                // five under the protobuf names log as "Processed 8 cookies … (3 legacy cookies, 5
                // protobuf cookies)".
                int totalCookieCount = legacyCookieCount + protobufCookieCount;
                Logger.debug(TRDatabase.class, "bulkInsertCookiesFromJsonReader",
                        "Processed " + totalCookieCount + " cookies from json (" +
                                legacyCookieCount + " legacy cookies, " + protobufCookieCount +
                                " protobuf cookies)");

                db.setTransactionSuccessful();
            }
            catch (Exception ex)
            {
                // Any parse or insert failure is logged and swallowed; without
                // setTransactionSuccessful, the deletes and inserts are discarded together.
                logException("bulkInsertCookiesFromJsonReader", ex);
            }
            finally
            {
                safeEndTransaction(db);
                // The cache is reloaded after both success and failure, so it reflects whatever
                // the table now holds.
                CookieCache.getInstance().reload();
            }
        }
    }

    public void clearBeaconLog()
    {
        // This empties the whole beacon table; deleteBeaconLogList is the selective alternative.
        truncateTable("tr_beacon");
    }

    final void clearClientMetaData()
    {
        truncateTable("tr_client_meta_data");
    }

    final void clearClientMetaDataValue(String key)
    {
        String table = "tr_client_meta_data";
        String columnKey = "key";
        String sql = String.format(Locale.US, "DELETE FROM %s WHERE %s = ?", table, columnKey);
        // The key is lower-cased the same way setClientMetaDataValue stores it, so a mixed-case
        // key still finds its row.
        execSql(sql, new String[]{key.toLowerCase()});
    }

    void clearDktTables()
    {
        // These six tables are emptied one statement at a time and not in a single transaction.
        // Timed access rows in dk_timed_access are left in place.
        truncateTable("tr_firmware_image");
        truncateTable("tr_firmware_set");
        truncateTable("tr_device_name");
        truncateTable("tr_device_entity");
        truncateTable("tr_remote_programming_cookie");
        truncateTable("tr_remote_programming_completion");
    }

    public int countBeacons()
    {
        return countRecordsInTable("tr_beacon", null, null);
    }

    final int countDeviceAuthorizationCookies()
    {
        // The parentheses keep the legacy test separate from the two-part protobuf test: a row
        // matches with type 52, or with protobuf_type 5 together with auth type 53.
        String selection = String.format(Locale.US, "%s = ? OR (%s = ? AND %s = ?)",
                "type", "protobuf_type", "protobuf_auth_type");

        String[] selectionArgs = new String[]
                {
                        String.valueOf(52),
                        String.valueOf(5),
                        String.valueOf(53)
                };

        return countRecordsInTable("tr_cookie", selection, selectionArgs);
    }

    final int countPendingDebugLogs()
    {
        // Rows with upload_state 1 are the ones markAllDebugLogsPending sets and
        // listOldestPendingDebugLog reads.
        String selection = "upload_state = ?";
        String[] selectionArgs = new String[]{String.valueOf(1)};
        return countRecordsInTable("tr_debug_log", selection, selectionArgs);
    }

    final void deleteAuthorizationCookies()
    {
        // Drops every cookie except the ID and config cookies, legacy and protobuf alike
        String selection =
                // Legacy non-protobuf cookies
                String.format(Locale.US, "(%s NOT IN (?, ?) AND %s IS NULL) OR " +
                                // Protobuf cookies
                                "(%s NOT IN (?, ?) AND %s IS NULL)",
                        // Legacy (non-protobuf cookie) clause
                        "type", "protobuf_type",
                        // Protobuf cookie clause
                        "protobuf_type", "type");

        String[] selectionArgs = new String[]
                {
                        // Legacy ID and config cookies
                        String.valueOf(0),
                        String.valueOf(1),
                        // Protobuf ID and config cookies
                        String.valueOf(1),
                        String.valueOf(2)
                };
        // A NOT IN test on a NULL column is not true, so rows with both type and protobuf_type
        // null are kept. Rows with both columns set match neither branch and are kept too.
        delete("tr_cookie", selection, selectionArgs);
    }

    final void deleteBeaconLogList(ArrayList<BeaconRecord> beaconList)
    {
        // The caller's list is drained from the front in chunks of up to 100, so it is empty
        // afterwards. For example, 250 records delete as 100, 100 and 50, keeping each statement's
        // bound parameters at 100 or fewer.
        while (beaconList.size() > 0)
        {
            ArrayList<BeaconRecord> chunkList = new ArrayList<>();
            for (int i = 0; i < 100 && beaconList.size() > 0; i++)
            {
                BeaconRecord debugRow = beaconList.remove(0);
                chunkList.add(debugRow);
            }
            if (chunkList.size() > 0)
            {
                doDeleteBeaconLogList(chunkList);
            }
        }
    }

    public final void deleteConfig(String key)
    {
        // Only the key identifies the row to delete; the empty value is never read.
        deleteObject(ConfigEntry.class, new ConfigEntry(key, ""));
    }

    final void deleteDebugLogList(ArrayList<UploadTrackedRow> debugList)
    {
        // This drains the list in the same chunks of 100 as the beacon delete, and the caller's
        // list is empty on return.
        while (debugList.size() > 0)
        {
            ArrayList<UploadTrackedRow> chunkList = new ArrayList<>();
            for (int i = 0; i < 100 && debugList.size() > 0; i++)
            {
                UploadTrackedRow debugRow = debugList.remove(0);
                chunkList.add(debugRow);
            }
            if (chunkList.size() > 0)
            {
                doDeleteDebugLogList(chunkList);
            }
        }
    }

    void deleteDeviceEntity(DeviceEntity deviceEntity)
    {
        // The entity is deleted first, then its timed rows by device_row_id. The two deletes are
        // not wrapped in one transaction.
        deleteObject(DeviceEntity.class, deviceEntity);

        String whereForTimedAccessTable = String.format(Locale.US, "%s = ?",
                "device_row_id");
        delete("dk_timed_access", whereForTimedAccessTable,
                new String[]{String.valueOf(deviceEntity.getId())});

        logTable("tr_device_entity", "deleteDeviceEntity");
        logTable("dk_timed_access", "deleteDeviceEntity");
    }

    void deleteDeviceNamesForOwner(long ownerId)
    {
        // This removes every device name row stored for the owner id, whatever the device.
        String whereForDeviceNames = String.format(Locale.US, "%s = ?",
                "owner_id");
        delete("tr_device_name", whereForDeviceNames,
                new String[]{String.valueOf(ownerId)});
    }

    final void deleteRemoteProgrammingCompletionList(ArrayList<RemoteProgrammingCompletion> remoteProgrammingCompletionList)
    {
        // The completion list is drained from the front in batches of up to 100, each sent to one
        // IN-clause delete.
        while (remoteProgrammingCompletionList.size() > 0)
        {
            ArrayList<RemoteProgrammingCompletion> chunkList = new ArrayList<>();
            for (int i = 0; i < 100 && remoteProgrammingCompletionList.size() > 0; i++)
            {
                RemoteProgrammingCompletion remoteProgrammingCompletion =
                        remoteProgrammingCompletionList.remove(0);
                chunkList.add(remoteProgrammingCompletion);
            }
            if (chunkList.size() > 0)
            {
                doDeleteRemoteProgrammingCompletionList(chunkList);
            }
        }
    }

    final void deleteTrackingList(ArrayList<TrackingRecord> trackingList)
    {
        // This works like the other chunked deletes: the caller's list is emptied, and each batch
        // of up to 100 tracking rows is removed with one statement.
        while (trackingList.size() > 0)
        {
            ArrayList<TrackingRecord> chunkList = new ArrayList<>();
            for (int i = 0; i < 100 && trackingList.size() > 0; i++)
            {
                TrackingRecord trackingRow = trackingList.remove(0);
                chunkList.add(trackingRow);
            }
            if (chunkList.size() > 0)
            {
                doDeleteTrackingList(chunkList);
            }
        }
    }

    boolean doesFirmwareSetExist(String title)
    {
        // The title is compared against the desc column; any count above zero counts as existing.
        String selection = String.format(Locale.US, "%s = ?", "desc");
        return countRecordsInTable("tr_firmware_set", selection,
                new String[]{title}) > 0;
    }

    final ArrayList<EnvironmentKey> fetchAllEnvironmentKeys()
    {
        // This returns every environment key row in no set order, with no filter applied.
        return queryMultipleObjects(EnvironmentKey.class, null, null, null, null);
    }

    final byte[] fetchEnvironmentKey(int environmentKeyVersion)
    {
        // The int version is formatted into the SQL as a literal. When no row matches, the null
        // fallback is returned.
        String sql = String.format(Locale.US, "SELECT %s FROM %s WHERE %s = %d;",
                "data", "dk_environment_key",
                "environment_key_version", environmentKeyVersion);
        return querySingleBlobCell(sql, null);
    }

    final TrCookieRecord fetchKeyDeviceCookie(long deviceSerial)
    {
        // The protobuf cookie is preferred, and the legacy one is tried only when no protobuf
        // cookie exists for the serial; the result is null if neither exists.
        TrCookieRecord cookie = fetchKeyDeviceProtobufCookie(deviceSerial);
        if (cookie != null)
        {
            return cookie;
        }

        cookie = fetchKeyDeviceLegacyCookie(deviceSerial);
        if (cookie != null)
        {
            return cookie;
        }
        return null;
    }

    final TrCookieRecord fetchKeyDeviceLegacyCookie(long deviceSerial)
    {
        // This matches legacy type 52 cookies by serial_number; when several match, the one first
        // by number wins.
        String selection = String.format(Locale.US, "%s = %d AND %s = ?",
                "type", 52,
                "serial_number");
        String[] selectionArgs = new String[]{String.valueOf(deviceSerial)};

        return querySingleObject(TrCookieRecord.class, selection, selectionArgs,
                "number");
    }

    final TrCookieRecord fetchKeyDeviceProtobufCookie(long deviceSerial)
    {
        // This needs both protobuf_type 5 and auth type 53 together with the serial. Ordering by
        // number makes the returned row deterministic.
        String selection = String.format(Locale.US, "%s = %d AND %s = %d AND %s = ?",
                "protobuf_type", 5,
                "protobuf_auth_type", 53,
                "serial_number");
        String[] selectionArgs = new String[]{String.valueOf(deviceSerial)};
        return querySingleObject(TrCookieRecord.class, selection, selectionArgs,
                "number");
    }

    final TrCookieRecord fetchKeyOwnerLegacyCookie(long systemCode)
    {
        // Legacy type 51 cookies are matched on system_code, with the system code bound as a
        // decimal string.
        String selection = String.format(Locale.US, "%s = %d AND %s = ?",
                "type", 51,
                "system_code");
        String[] selectionArgs = new String[]{String.valueOf(systemCode)};

        return querySingleObject(TrCookieRecord.class, selection, selectionArgs,
                "number");
    }

    final TrCookieRecord fetchKeyOwnerProtobufCookie(long systemCode)
    {
        // This uses protobuf_type 5 with auth type 54, and the lowest number wins when several
        // rows match.
        String selection = String.format(Locale.US, "%s = %d AND %s = %d AND %s = ?",
                "protobuf_type", 5,
                "protobuf_auth_type", 54,
                "serial_number");
        String[] selectionArgs = new String[]{String.valueOf(systemCode)};
        return querySingleObject(TrCookieRecord.class, selection, selectionArgs,
                "number");
    }

    final byte[] fetchLegacyPdaEncryptionKey(long systemCode)
    {
        // This reads the data blob of a type 51 cookie for the given system code. No ORDER BY is
        // given, so with several matches the row is whichever the query returns first.
        String sql = String.format(Locale.US,"SELECT %s FROM %s WHERE %s = %d AND %s = %d;",
                "data", "tr_cookie",
                "type", 51,
                "system_code", systemCode);
        byte[] data = querySingleBlobCell(sql, null);
        if (data != null && data.length > 33)
        {
            // The blob must be longer than 33 bytes before bytes from offset 15 are copied out;
            // shorter or missing data returns null.
            return ByteArrayUtils.copyRange(data, 15, 18);
        }
        return null;
    }

    RemoteProgrammingCookie fetchRemoteProgrammingCookie(long deviceSerialNumber)
    {
        // This matches on the device serial; the lowest number wins if more than one cookie
        // exists.
        String selection = String.format(Locale.US, "%s = ?", "device_serial_number");
        String[] selectionArgs = new String[]{String.valueOf(deviceSerialNumber)};
        return querySingleObject(RemoteProgrammingCookie.class, selection, selectionArgs, "number");
    }

    final SiteInfo findOwnerByName(String name)
    {
        // When the name matches an owner, that owner's photos are loaded before it is wrapped; an
        // unknown name returns null.
        String selection = String.format(Locale.US,"%s = ?", "name");
        String[] selectionArgs = new String[]{name};

        SiteInfo site = null;
        OwnerRow ownerRow = querySingleObject(OwnerRow.class, selection, selectionArgs, null);
        if (ownerRow != null)
        {
            queryImages(ownerRow);
            site = new SiteInfo(ownerRow);
        }
        return site;
    }

    final HashMap<String, String> getAllClientMetaData()
    {
        // Keys are returned as stored, which is lower case when written by setClientMetaDataValue.
        // A later duplicate key would overwrite an earlier one in the map.
        HashMap<String, String> allItems = new HashMap<>();
        ArrayList<ClientMetaData> itemList =
                queryMultipleObjects(ClientMetaData.class, null, null, null, null);
        for (ClientMetaData metaItem : itemList)
        {
            allItems.put(metaItem.getKey(), metaItem.getValue());
        }
        return allItems;
    }

    synchronized ArrayList<TrCookieRecord> getAuthenticationCookies(long ownerSystemCode, long
            keyDeviceSerialNumber)
    {
        // The hex form is built only for the log line; the query below binds the system code in
        // decimal.
        String systemCodeStr = Long.toHexString(ownerSystemCode);
        Logger.debug(TRDatabase.class, "getAuthenticationCookies",
                "SystemCode: " + systemCodeStr + ", Serial: " + keyDeviceSerialNumber);

        ArrayList<String> argNames = new ArrayList<>();
        StringBuilder where = new StringBuilder();

        // A nonzero system code adds "system_code = ? AND type IN (?,?)" with types 49 and 51. A
        // zero code adds nothing.
        if (ownerSystemCode != 0L)
        {
            where.append(String.format(Locale.US,
                    "%s = ? AND %s IN (?,?)", "system_code",
                    "type"));
            argNames.add(String.valueOf(ownerSystemCode));
            argNames.add(String.valueOf(49));
            argNames.add(String.valueOf(51));
        }

        // A nonzero serial adds a second group joined by OR, with types 48 and 52. AND binds
        // tighter than OR, so each group stays intact. With code 4660 and serial 99 the arguments
        // are 4660, 49, 51, 99, 48, 52.
        if (keyDeviceSerialNumber != 0L)
        {
            if (where.length() > 0)
            {
                where.append(" OR ");
            }
            where.append(String.format(Locale.US,"%s = ? AND %s IN (?,?)",
                    "serial_number",
                    "type"));
            argNames.add(String.valueOf(keyDeviceSerialNumber));
            argNames.add(String.valueOf(48));
            argNames.add(String.valueOf(52));
        }

        // The arguments are copied into an array in the same order as the placeholders were
        // appended; that order must match the clause text.
        String[] argValues = new String[argNames.size()];
        for (int i = 0; i < argNames.size(); i++)
        {
            argValues[i] = argNames.get(i);
        }

        String debugWhere = where.toString();
        String debugArgs = DataConverter.joinStrings(argValues, ", ");
        Logger.debug(TRDatabase.class, "getAuthenticationCookies",
                "WHERE: " + debugWhere + ", Args: " + debugArgs);

        // Results are ordered by number. Metadata is not filled here, unlike the list* cookie
        // methods.
        ArrayList<TrCookieRecord> cookies =
                queryMultipleObjects(TrCookieRecord.class, where.toString(), argValues,
                        "number", null);

        // Each cookie is logged in full, so the debug log carries the whole credential list on
        // every call.
        if (cookies != null)
        {
            int cookieCount = cookies.size();
            Logger.debug(TRDatabase.class, "getAuthenticationCookies",
                    "There are " + cookieCount + " authentication cookies.");

            for (TrCookieRecord cookie : cookies)
            {
                Logger.debug(TRDatabase.class, "getAuthenticationCookies", cookie.toString());
            }
        }
        else
        {
            Logger.debug(TRDatabase.class, "getAuthenticationCookies", "No authentication cookies!");
        }

        return cookies;
    }

    final byte[] getAuthorizationId()
    {
        // The authorization id is a plain blob row. hasClientBeenAuthorized treats null and zero
        // length alike, as not authorized.
        return getBlobConfig(AUTH_ID_KEY);
    }

    final boolean getAutosyncEnabled()
    {
        return getBooleanConfig(AUTOSYNC_ENABLED_KEY, DEFAULT_AUTOSYNC_ENABLED);
    }

    final ScanMode getBeaconLoggingMode()
    {
        ScanMode defaultValue = ScanMode.Off;
        // The mode is stored as its enum name, with Off as the default. valueOf throws
        // IllegalArgumentException if the stored text names no ScanMode constant.
        String mode = getStringConfig(BEACON_LOGGING_MODE_KEY, defaultValue.name());
        return ScanMode.valueOf(mode);
    }

    final long getBrokerCommSetupTimeout()
    {
        // These timeout getters return the stored value or the class default. The units are
        // whatever the matching setter was given.
        return getLongConfig(BROKER_COMM_SETUP_TIMEOUT_KEY,
                DEFAULT_BROKER_COMM_SETUP_TIMEOUT);
    }

    final int getBrokerConnectAttempts()
    {
        return getIntConfig(BROKER_CONNECT_ATTEMPTS_KEY,
                DEFAULT_BROKER_CONNECT_ATTEMPTS);
    }

    final long getBrokerConnectTimeout()
    {
        return getLongConfig(BROKER_CONNECT_TIMEOUT_KEY,
                DEFAULT_BROKER_CONNECT_TIMEOUT);
    }

    final int getBtleMessageTimeout()
    {
        return getIntConfig(BTLE_MESSAGE_TIMEOUT_KEY,
                DEFAULT_MESSAGE_TIMEOUT);
    }

    final int getBtlePostConnectSleep()
    {
        return getIntConfig(BTLE_POST_CONNECT_SLEEP_TIMEOUT_KEY,
                DEFAULT_POST_CONNECT_SLEEP_TIME);
    }

    final String getClientMetaDataValue(String key)
    {
        // The key is lower-cased before the lookup to match how setClientMetaDataValue stores
        // keys; a missing key returns null.
        String query = String.format(Locale.US, "SELECT %s FROM %s WHERE %s = ?",
                "val", "tr_client_meta_data", "key");
        return querySingleStringCell(query, new String[]{key.toLowerCase()}, null);
    }

    final TrCookieRecord getCookieByTypeAndKeyboxSerialNumber(int cType, long kbSerial)
    {
        // The cookie type is formatted into the SQL, while the serial is bound as a decimal
        // string; the lowest number wins.
        String selection = String.format(Locale.US, "%s = %d AND %s = ?",
                "type", cType, "serial_number");
        String[] selectionArgs = new String[]{String.valueOf(kbSerial)};
        return querySingleObject(TrCookieRecord.class, selection, selectionArgs,
                "number");
    }

    final int getCredentialSyncFrequency()
    {
        return getIntConfig(CREDENTIAL_SYNC_FREQUENCY_KEY,
                DEFAULT_CREDENTIAL_SYNC_FREQUENCY);
    }

    @Override
    public String getDatabaseName()
    {
        return DATABASE_NAME;
    }

    final boolean getDefaultFilterByPermission()
    {
        // Filtering by permission defaults to true when no row exists, unlike the plain
        // one-argument boolean getters, which default to false.
        return getBooleanConfig(DEFAULT_FILTER_BY_PERMISSION_KEY, true);
    }

    final Boolean getDefaultIncludeOwnerPermissions()
    {
        // This returns ScanConfig.DEFAULT_INCLUDE_OWNER when the row is absent, including after
        // the setter was called with null.
        return getBooleanOptConfig(INCLUDE_OWNER_PERMISSIONS_KEY,
                ScanConfig.DEFAULT_INCLUDE_OWNER);
    }

    final float getDefaultIntentToOpenRssi()
    {
        // Each scan default below returns its literal until a float setter stores a row, for
        // example -60.0F here and -120 for the RSSI filter level.
        return getFloatConfig(DEFAULT_INTENT_TO_OPEN_RSSI_KEY, -60.0F);
    }

    final float getDefaultIntentToOpenTime()
    {
        return getFloatConfig(DEFAULT_INTENT_OPEN_TIME_KEY, 1.0F);
    }

    final float getDefaultOutOfRangeTimeout()
    {
        return getFloatConfig(DEFAULT_OUT_OF_RANGE_TIMEOUT_KEY, 10.0F);
    }

    final float getDefaultRssiAverageParam()
    {
        return getFloatConfig(DEFAULT_RSSI_AVG_PARAM_KEY, 0.75F);
    }

    final int getDefaultRssiFilterLevel()
    {
        return getIntConfig(DEFAULT_RSSI_FILTER_LEVEL_KEY, -120);
    }

    final int getDefaultRssiOutOfRangeFilterLevel()
    {
        return getIntConfig(DEFAULT_RSSI_OUT_OF_RANGE_FILTER_LEVEL_KEY, -130);
    }

    final float getDefaultScanRestartWatchdogTimeout()
    {
        return getFloatConfig(DEFAULT_SCAN_RESTART_WATCHDOG_TIMEOUT_KEY, 6.0F);
    }

    final float getDefaultUpdateFrequency()
    {
        return getFloatConfig(DEFAULT_UPDATE_FREQUENCY_KEY, 1.0F);
    }

    final String getDns()
    {
        return getStringConfig(DNS_KEY);
    }

    final byte[] getEncryptionKey()
    {
        return getBlobConfig(ENCRYPTION_KEY_KEY);
    }

    final TrCookieRecord getFirstConfigCookie()
    {
        // The protobuf config cookie (protobuf_type 2) is tried first and the legacy one (type 1)
        // second, matching the ID/config pairs listed in deleteAuthorizationCookies. The lowest
        // row_id wins.
        String protoTypeKeyConfig = String.format(Locale.US, "%s = ?", "protobuf_type");

        String[] selectionArgs = new String[]{
                String.valueOf(2)
        };

        TrCookieRecord cookie = querySingleObject(TrCookieRecord.class, protoTypeKeyConfig,
                selectionArgs, "row_id");

        if (cookie == null)
        {
            String keyConfig = String.format(Locale.US, "%s = ?", "type");
            selectionArgs = new String[]{
                    String.valueOf(1)
            };
            cookie = querySingleObject(TrCookieRecord.class, keyConfig, selectionArgs,
                    "row_id");
        }
        return cookie;
    }

    final TrCookieRecord getFirstIdCookie()
    {
        // This has the same shape as getFirstConfigCookie but uses the ID pair: protobuf_type 1
        // first, then legacy type 0.
        String protoTypeId = String.format(Locale.US, "%s = ?", "protobuf_type");

        String[] selectionArgs = new String[]{
                String.valueOf(1)
        };

        TrCookieRecord cookie = querySingleObject(TrCookieRecord.class, protoTypeId,
                selectionArgs, "row_id");

        if (cookie == null)
        {
            String type = String.format(Locale.US, "%s = ?", "type");
            selectionArgs = new String[]{
                    String.valueOf(0)
            };

            cookie = querySingleObject(TrCookieRecord.class, type, selectionArgs,
                    "row_id");
        }
        return cookie;
    }

    final byte[] getFirstRawCookieOfLegacyType(int cookieType)
    {
        // No ordering is given, so "first" is whichever row the query returns first; the result is
        // null when none exists.
        String sql = String.format(Locale.US, "SELECT %s FROM %s WHERE %s = %d;",
                "data", "tr_cookie",
                "type", cookieType);
        return querySingleBlobCell(sql, null);
    }

    final byte[] getFirstRawCookieOfProtobufType(CredentialType cookieType)
    {
        // The protobuf type is formatted as the enum's number, and a missing row returns null.
        String sql = String.format(Locale.US, "SELECT %s FROM %s WHERE %s = %d;",
                "data", "tr_cookie",
                "protobuf_type", cookieType.getNumber());
        return querySingleBlobCell(sql, null);
    }

    final int getInvalidFrameAckLimit()
    {
        return getIntConfig(INVALID_FRAME_ACK_LIMIT_KEY,
                DEFAULT_INVALID_FRAME_ACK_LIMIT);
    }

    final String getInventoryDns()
    {
        // This returns an empty string, not null, when the shackle option is off, and the default
        // host when it is on but nothing was saved.
        return isPinCodeReleaseShackleEnabled() ? getStringConfig(INVENTORY_DNS_KEY, DEFAULT_INVENTORY_URL) : "";
    }

    final byte[] getKPinEncrypted()
    {
        // This needs more than 24 bytes of the first type 1 cookie and copies the 16 bytes at
        // offsets 8 to 23; shorter or missing data returns null.
        byte[] firstIdCookie = getFirstRawCookieOfLegacyType(1);
        if (firstIdCookie != null && firstIdCookie.length > 24)
        {
            byte[] encryptedPortion = new byte[16];
            ByteUtils.copyBytes(firstIdCookie, 8, encryptedPortion, 0, 16);
            return encryptedPortion;
        }
        else
        {
            return null;
        }
    }

    final byte[] getKPinToken()
    {
        byte[] kToken = null;
        // All three inputs must exist, namely the device key, the IV row and the ciphertext row;
        // if any is missing the result is null without any decryption attempted.
        byte[] deviceKey = CipherHelper.getDeviceKey(getContext());
        byte[] iv = getBlobConfig(KPIN_TOKEN_IV_KEY);
        byte[] secureKToken = getBlobConfig(KPIN_TOKEN_KEY);
        if (deviceKey != null && iv != null && secureKToken != null)
        {
            kToken = CipherHelper.cbcDecrypt(deviceKey, iv, secureKToken, true);
        }
        return kToken;
    }

    final long getKeySerialNumber()
    {
        // The serial is read straight from config with 0 as the default. log() uses the cached
        // copy instead.
        return getLongConfig(SERIAL_NUMBER_KEY);
    }

    final long getKeyholderSystemCode()
    {
        // Protobuf ID cookies are parsed and the system code taken from the identity message as an
        // unsigned value. Legacy cookies read a 32-bit value at offset 8. Anything else returns 0.
        TrCookieRecord idCookie = getFirstIdCookie();
        if (idCookie != null)
        {
            if (idCookie.hasProtobufType())
            {
                Object protoCred = ProtoConverter.parseCredentialMessage(idCookie);
                if (protoCred instanceof NextGenCredential$KeyIdentityCredential)
                {
                    NextGenCredential$KeyIdentityCredential keyIdentityCookie =
                            (NextGenCredential$KeyIdentityCredential) protoCred;
                    return ByteUtils.toUnsignedLong(keyIdentityCookie.getSystemCode());
                }
            }
            else
            {
                byte[] data = idCookie.getData();
                if (data != null)
                {
                    // Only a null check guards this read; ByteUtils.readUInt32 is handed the data
                    // and offset 8 as they are.
                    return ByteUtils.readUInt32(1, data, 8);
                }
            }
        }

        return 0L;
    }

    final String getKeyholderSystemCodeAsHexString()
    {
        long keyholderSystemCode = getKeyholderSystemCode();
        if (keyholderSystemCode != 0L)
        {
            // The code is formatted as 8 upper-case hex digits, so 0x1A2B becomes "00001A2B"; this
            // is the same form lookupOwnerId uses against tr_owner_data. A code of 0 gives null.
            return String.format(Locale.US, "%08X", keyholderSystemCode);
        }
        return null;
    }

    final int getKeyholderTimeZoneOffset()
    {
        // 0 is returned when there is no config cookie, when parsing fails, or when the data is
        // null.
        int timeZoneOffset = 0;

        TrCookieRecord configCookie = getFirstConfigCookie();
        if (configCookie != null)
        {
            if (configCookie.hasProtobufType())
            {
                Object protoCred = ProtoConverter.parseCredentialMessage(configCookie);
                if (protoCred instanceof NextGenCredential$KeyConfigurationCredential)
                {
                    NextGenCredential$KeyConfigurationCredential keyConfigurationCredential =
                            (NextGenCredential$KeyConfigurationCredential) protoCred;
                    timeZoneOffset = keyConfigurationCredential
                            .getTimezoneOffsetInMinutesFromGMT();
                }
            }
            else
            {
                byte[] data = configCookie.getData();
                if (data != null)
                {
                    // Legacy config cookies keep the offset as the byte at index 25, read through
                    // ByteUtils.readByte.
                    timeZoneOffset = ByteUtils.readByte(data, 25);
                }
            }
        }
        return timeZoneOffset;
    }

    final long getLastAutoSyncTime()
    {
        return getLongConfig(LAST_AUTOSYNC_TIME_KEY);
    }

    final long getLastCredentialSyncTime()
    {
        return getLongConfig(LAST_CREDENTIAL_SYNC_TIME_KEY);
    }

    final SiteInfo getLocalDeviceOwner()
    {
        // The owner table stores system codes as hex strings, so the hex form is what is compared;
        // no ID cookie means no owner.
        String systemCode = getKeyholderSystemCodeAsHexString();
        if (systemCode == null)
        {
            return null;
        }

        String selection = "system_code = ?";
        String[] selectionArgs = new String[]{systemCode};

        OwnerRow ownerRow = querySingleObject(OwnerRow.class, selection, selectionArgs, null);
        if (ownerRow != null)
        {
            // Unlike findOwnerByName, this does not load the owner's photos before wrapping the
            // row.
            return new SiteInfo(ownerRow);
        }
        return null;
    }

    public final long getMostRecentDebugLogTimestamp()
    {
        // The most recent timestamp is MAX over the whole debug log, with 0 supplied as the
        // fallback for an empty table.
        String sql = String.format(Locale.US,"SELECT MAX(%s) FROM %s;", "timestamp",
                "tr_debug_log");
        return querySingleLongCell(sql, 0L);
    }

    final int getNoDeviceOnScanSyncDelay()
    {
        return getIntConfig(NO_DEVICE_ON_SCAN_SYNC_DELAY_KEY,
                DEFAULT_NO_DEVICE_ON_SCAN_SYNC_DELAY);
    }

    final int getNumBackReads()
    {
        return getIntConfig(NUM_BACK_READS_KEY);
    }

    final byte[] getPDAEncryptionKey(ArrayList<TrCookieRecord> cookies)
    {
        if (cookies != null)
        {
            for (TrCookieRecord cookie : cookies)
            {
                // The first cookie of type 48, 49 or 51 in list order wins. Its data must hold at
                // least 33 bytes, since 18 bytes are copied from offset 15.
                int cookieType = cookie.getType();
                if (cookieType == 48 ||
                        cookieType == 49 ||
                        cookieType == 51
                        )
                {
                    byte[] cookieData = cookie.getData();
                    byte[] key = new byte[18];
                    ByteUtils.copyBytes(cookieData, 15, key, 0, key.length);
                    return key;
                }
            }
        }

        return null;
    }

    final String getPendingUserPin()
    {
        return getStringConfig(PENDING_USER_PIN_KEY);
    }

    final byte[] getPhonePrivateKey()
    {
        // This works like getKPinToken: the device key, IV row and ciphertext row must all exist,
        // or null is returned.
        byte[] key = null;
        byte[] deviceKey = CipherHelper.getDeviceKey(getContext());
        byte[] iv = getBlobConfig(PHONE_PRIVATE_IV_KEY);
        byte[] secureKey = getBlobConfig(PHONE_PRIVATE_KEY);
        if (deviceKey != null && iv != null && secureKey != null)
        {
            key = CipherHelper.cbcDecrypt(deviceKey, iv, secureKey, true);
        }
        return key;
    }

    final byte[] getPhonePublicKey()
    {
        byte[] key = null;
        byte[] deviceKey = CipherHelper.getDeviceKey(getContext());
        byte[] iv = getBlobConfig(PHONE_PUBLIC_IV_KEY);
        byte[] secureKey = getBlobConfig(PHONE_PUBLIC_KEY);
        if (deviceKey != null && iv != null && secureKey != null)
        {
            key = CipherHelper.cbcDecrypt(deviceKey, iv, secureKey, true);
        }
        return key;
    }

    final boolean getScanForBrokerUuid()
    {
        return getBooleanConfig(SCAN_FOR_BROKER_UUID_KEY, false);
    }

    final int getServerApiVersion()
    {
        return getIntConfig(SERVER_API_VERSION_KEY, 0);
    }

    final long getSyncTimeout()
    {
        // With no stored row this returns 60000, the same default as the broker comm setup
        // timeout.
        return getLongConfig(SYNC_TIMEOUT_KEY,
                DEFAULT_BROKER_COMM_SETUP_TIMEOUT);
    }

    final String getSyncToken()
    {
        String ret = null;
        // Decrypted bytes are converted to a string with bytesToUtf8Lenient; a failed decryption
        // leaves the result null.
        byte[] deviceKey = CipherHelper.getDeviceKey(getContext());
        byte[] iv = getBlobConfig(SYNC_TOKEN_IV_KEY);
        byte[] cipherText = getBlobConfig(SYNC_TOKEN_KEY);
        if (deviceKey != null && iv != null && cipherText != null)
        {
            byte[] decrypted =
                    CipherHelper.cbcDecrypt(deviceKey, iv, cipherText, true);
            if (decrypted != null)
            {
                ret = DataConverter.bytesToUtf8Lenient(decrypted);
            }
        }
        return ret;
    }

    @Override
    public int getVersion()
    {
        return DATABASE_VERSION;
    }

    @Override
    public void handlePostCreate(SQLiteDatabase db)
    {
        ArrayList<String> sqlLines = new ArrayList<>();
        // The version passed is DATABASE_VERSION, so only the lines appendCreateNewDbLines adds
        // for that version run after creation.
        appendCreateNewDbLines(sqlLines, DATABASE_VERSION);
        execSqlLines(db, sqlLines);
    }

    @Override
    public void handlePostOpen(SQLiteDatabase db)
    {
        querySqlCipherVersion(db);
    }

    @Override
    public void handleUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The upgrade block runs first, then the downgrade block, and all collected lines run in
        // one transaction. Since old and new versions differ in one direction, only one block adds
        // lines.
        Logger.debug(TRDatabase.class, "handleUpgrade", "Upgrading database from version " +
                oldVersion + " to " + newVersion);

        ArrayList<String> sqlLines = new ArrayList<>();

        // Each step runs when the range crosses its boundary. For example, 12 to 17 appends the
        // v13, v14, v15, v16 and v17 lines, in that order.
        if (oldVersion < DB_VERSION_TWO && newVersion >= DB_VERSION_TWO)
        {
            appendUpgradeToV2SqlLines(sqlLines);
        }
        if (oldVersion < DB_VERSION_THREE && newVersion >= DB_VERSION_THREE)
        {
            appendUpgradeToV3SqlLines(sqlLines);
        }
        if (oldVersion < DB_VERSION_FOUR && newVersion >= DB_VERSION_FOUR)
        {
            appendUpgradeToV4SqlLines(sqlLines);
        }
        if (oldVersion < DB_VERSION_FIVE && newVersion >= DB_VERSION_FIVE)
        {
            appendUpgradeToV5SqlLines(sqlLines);
        }
        if (oldVersion < DB_VERSION_SIX && newVersion >= DB_VERSION_SIX)
        {
            appendUpgradeToV6SqlLines(sqlLines);
        }
        if (oldVersion < DB_VERSION_SEVEN && newVersion >= DB_VERSION_SEVEN)
        {
            appendUpgradeToV7SqlLines(sqlLines);
        }
        if (oldVersion < DB_VERSION_EIGHT && newVersion >= DB_VERSION_EIGHT)
        {
            appendUpgradeToV8SqlLines(sqlLines);
        }
        if (oldVersion < DB_VERSION_NINE && newVersion >= DB_VERSION_NINE)
        {
            appendUpgradeToV9SqlLines(sqlLines);
        }
        if (oldVersion < DB_VERSION_TEN && newVersion >= DB_VERSION_TEN)
        {
            appendUpgradeToV10SqlLines(sqlLines);
        }
        if (oldVersion < DB_VERSION_11 && newVersion >= DB_VERSION_11)
        {
            appendUpgradeToV11SqlLines(sqlLines);
        }
        if (oldVersion < DB_VERSION_12 && newVersion >= DB_VERSION_12)
        {
            appendUpgradeToV12SqlLines(sqlLines);
        }
        if (oldVersion < DB_VERSION_13 && newVersion >= DB_VERSION_13)
        {
            appendUpgradeToV13SqlLines(sqlLines);
        }
        if (oldVersion < DB_VERSION_14 && newVersion >= DB_VERSION_14)
        {
            appendUpgradeToV14SqlLines(sqlLines);
        }
        if (oldVersion < DB_VERSION_15 && newVersion >= DB_VERSION_15)
        {
            appendUpgradeToV15SqlLines(sqlLines);
        }
        if (oldVersion < DB_VERSION_16 && newVersion >= DB_VERSION_16)
        {
            appendUpgradeToV16SqlLines(sqlLines);
        }
        if (oldVersion < DB_VERSION_17 && newVersion >= DB_VERSION_17)
        {
            appendUpgradeToV17SqlLines(sqlLines);
        }

        // Downgrades are checked from the highest version down, so 17 to 14 appends the v17, v16
        // and v15 reversals, in reverse order of the upgrades.
        if (newVersion < DB_VERSION_17 && oldVersion >= DB_VERSION_17)
        {
            appendDowngradeFromV17SqlLines(sqlLines);
        }
        if (newVersion < DB_VERSION_16 && oldVersion >= DB_VERSION_16)
        {
            appendDowngradeFromV16SqlLines(sqlLines);
        }
        if (newVersion < DB_VERSION_15 && oldVersion >= DB_VERSION_15)
        {
            appendDowngradeFromV15SqlLines(sqlLines);
        }
        if (newVersion < DB_VERSION_14 && oldVersion >= DB_VERSION_14)
        {
            appendDowngradeFromV14SqlLines(sqlLines);
        }
        if (newVersion < DB_VERSION_13 && oldVersion >= DB_VERSION_13)
        {
            appendDowngradeFromV13SqlLines(sqlLines);
        }
        if (newVersion < DB_VERSION_12 && oldVersion >= DB_VERSION_12)
        {
            appendDowngradeFromV12SqlLines(sqlLines);
        }
        if (newVersion < DB_VERSION_11 && oldVersion >= DB_VERSION_11)
        {
            appendDowngradeFromV11SqlLines(sqlLines);
        }
        if (newVersion < DB_VERSION_TEN && oldVersion >= DB_VERSION_TEN)
        {
            appendDowngradeFromV10SqlLines(sqlLines);
        }
        if (newVersion < DB_VERSION_NINE && oldVersion >= DB_VERSION_NINE)
        {
            appendDowngradeFromV9SqlLines(sqlLines);
        }
        if (newVersion < DB_VERSION_EIGHT && oldVersion >= DB_VERSION_EIGHT)
        {
            appendDowngradeFromV8SqlLines(sqlLines);
        }
        if (newVersion < DB_VERSION_SEVEN && oldVersion >= DB_VERSION_SEVEN)
        {
            appendDowngradeFromV7SqlLines(sqlLines);
        }
        if (newVersion < DB_VERSION_SIX && oldVersion >= DB_VERSION_SIX)
        {
            appendDowngradeFromV6SqlLines(sqlLines);
        }
        if (newVersion < DB_VERSION_FIVE && oldVersion >= DB_VERSION_FIVE)
        {
            appendDowngradeFromV5SqlLines(sqlLines);
        }
        if (newVersion < DB_VERSION_FOUR && oldVersion >= DB_VERSION_FOUR)
        {
            appendDowngradeFromV4SqlLines(sqlLines);
        }
        if (newVersion < DB_VERSION_THREE && oldVersion >= DB_VERSION_THREE)
        {
            appendDowngradeFromV3SqlLines(sqlLines);
        }
        if (newVersion < DB_VERSION_TWO && oldVersion >= DB_VERSION_TWO)
        {
            appendDowngradeFromV2SqlLines(sqlLines);
        }

        // An empty list still opens and commits an empty transaction. Failures are logged by
        // execSqlLines, not raised.
        execSqlLines(db, sqlLines);
    }

    final boolean hasAnyAuthorizationCookies()
    {
        // This matches any type 52 cookie or any protobuf_type 5 cookie, whatever its auth type.
        String selection = String.format(Locale.US, "%s = %d OR %s = %d",
                "type", 52,
                "protobuf_type", 5);
        return countRecordsInTable("tr_cookie", selection, null) > 0;
    }

    final boolean hasAuthCookieBySerial(long keyboxSerial)
    {
        // This matches protobuf type 5 or legacy type 52, restricted by the parentheses to the
        // given serial.
        String selection = String.format(Locale.US,"(%s = %d OR %s = %d) AND %s = ?",
                "protobuf_type", 5,
                "type", 52,
                "serial_number");
        String[] selectionArgs = new String[] { String.valueOf(keyboxSerial) };
        return countRecordsInTable("tr_cookie", selection, selectionArgs) > 0;
    }

    final boolean hasAuthCookieBySystemCode(long systemCode)
    {
        // This mirrors hasAuthCookieBySerial but pairs protobuf type 5 with legacy type 51 and
        // filters on system_code.
        String selection = String.format(Locale.US, "(%s = %d OR %s = %d) AND %s = ?",
                "protobuf_type", 5,
                "type", 51,
                "system_code");

        String[] selectionArgs = new String[] { String.valueOf(systemCode) };
        return countRecordsInTable("tr_cookie", selection, selectionArgs) > 0;
    }

    final boolean hasAuthorizedWithServer()
    {
        // Server authorization needs the client checks and also a k-pin token that decrypts to at
        // least one byte.
        if (!hasClientBeenAuthorized())
        {
            return false;
        }
        byte[] kPinToken = getKPinToken();
        return kPinToken != null && kPinToken.length > 0;
    }

    final boolean hasClientBeenAuthorized()
    {
        // The DNS, authorization id and encryption key must all be non-empty; the checks stop at
        // the first missing one.
        String dns = getDns();
        if (dns != null && dns.length() > 0)
        {
            byte[] authId = getAuthorizationId();
            if (authId != null && authId.length > 0)
            {
                byte[] encryptionKey = getEncryptionKey();
                return encryptionKey != null && encryptionKey.length > 0;
            }
        }
        return false;
    }

    final boolean hasPhonePrivateKey()
    {
        // The key is decrypted just to test it, so a stored key that fails to decrypt reads as
        // absent.
        byte[] key = getPhonePrivateKey();
        return key != null && key.length > 0;
    }

    final boolean hasPhonePublicKey()
    {
        byte[] key = getPhonePublicKey();
        return key != null && key.length > 0;
    }

    synchronized boolean hasSystemAuthCookie
            (long ownerSystemCode)
    {
        // This builds the same system-code group as getAuthenticationCookies and returns whether
        // any row matches. A code of 0 leaves both the clause and the argument list empty.
        String systemCodeStr = Long.toHexString(ownerSystemCode);
        Logger.debug(TRDatabase.class, "hasSystemAuthCookie", "SystemCode: " + systemCodeStr);

        ArrayList<String> argNames = new ArrayList<>();
        StringBuilder where = new StringBuilder();

        if (ownerSystemCode != 0L)
        {
            where.append(String.format(Locale.US,
                    "%s = ? AND %s IN (?,?)", "system_code",
                    "type"));
            argNames.add(String.valueOf(ownerSystemCode));
            argNames.add(String.valueOf(49));
            argNames.add(String.valueOf(51));
        }

        String[] argValues = new String[argNames.size()];
        for (int i = 0; i < argNames.size(); i++)
        {
            argValues[i] = argNames.get(i);
        }

        String debugWhere = where.toString();
        String debugArgs = DataConverter.joinStrings(argValues, ", ");
        Logger.debug(TRDatabase.class, "hasSystemAuthCookie", "WHERE: " + debugWhere + ", " +
                "Args: " + debugArgs);

        return countRecordsInTable("tr_cookie", where.toString(), argValues) > 0;
    }

    final void invalidateOwnerImage(long ownerId, String userId)
    {
        String table = "tr_owner_photo";
        String lastUpdate = "last_update";
        String id = "owner_id";
        String name = "name";

        // Setting last_update to 0 marks only the photo matching both owner id and name; the row
        // is kept.
        String sql = String.format(Locale.US, "UPDATE %s SET %s = 0 WHERE %s = ? AND %s = ?",
                table, lastUpdate, id, name);

        execSql(sql, new String[] { String.valueOf(ownerId), userId });
    }

    final void invalidateOwnerLogo(long ownerId)
    {
        String table = "tr_owner_data";
        String lastUpdate = "last_logo_update";
        String id = "id";

        // This zeroes last_logo_update on the owner row with the given id and keeps everything
        // else.
        String sql = String.format(Locale.US, "UPDATE %s SET %s = 0 WHERE %s = ?",
                table, lastUpdate, id);

        execSql(sql, new String[] { String.valueOf(ownerId) });
    }

    final boolean isCachedDebugLoggingEnabled()
    {
        // The stored flag is read only once. Later changes reach the cache only through
        // saveDebugLoggingEnabled.
        if (cachedDebugLoggingEnabled == null)
        {
            cachedDebugLoggingEnabled = isDebugLoggingEnabled();
        }
        return cachedDebugLoggingEnabled;
    }

    final boolean isKeyUpdated()
    {
        // Both the count query and the first config cookie's time window must pass; a missing
        // cookie gives false.
        return hasConfigCookie() && isConfigCookieUpdatedForToday();
    }

    final boolean isPhoneTimeTrusted()
    {
        return getBooleanConfig(TRUST_PHONE_TIME_KEY);
    }

    final boolean isPinCodeReleaseShackleEnabled()
    {
        // For protobuf config cookies the options message's flag is used. Legacy cookies test bit
        // 0x08 of the byte at offset 24, so an options byte of 0x0C returns true and 0x04 returns
        // false.
        TrCookieRecord configCookie = getFirstConfigCookie();
        if (configCookie != null)
        {
            if (configCookie.hasProtobufType())
            {
                Object protoCred = ProtoConverter.parseCredentialMessage(configCookie);
                if (protoCred instanceof NextGenCredential$KeyConfigurationCredential)
                {
                    NextGenCredential$KeyConfigurationCredential keyConfigurationCredential =
                            (NextGenCredential$KeyConfigurationCredential) protoCred;
                    if (keyConfigurationCredential.getOptions() != null)
                    {
                        return keyConfigurationCredential.getOptions()
                               .getAllowPINReleaseShackle();
                    }
                }
            }
            else
            {
                byte[] data = configCookie.getData();
                if (data != null)
                {
                    int options = ByteUtils.readByte(data, 24);
                    return ByteUtils.hasFlag(options, 0x08);
                }
            }
        }
        return false;
    }

    final ArrayList<TrCookieRecord> listAllCookies()
    {
        // All cookies are returned ordered by number, without metadata filled.
        return queryMultipleObjects(TrCookieRecord.class, null, null, "number",
                null);
    }

    final ArrayList<TrCookieRecord> listAllCookiesOfProtobufType(CredentialType
                                                                         protobufType)
    {
        // This matches the enum's number against protobuf_type and orders by row_id.
        String where = String.format(Locale.US, "%s = ?", "protobuf_type");

        return queryMultipleObjects(TrCookieRecord.class, where,
                new String[]{String.valueOf(protobufType.getNumber())},
                "row_id", null);
    }

    final ArrayList<TrCookieRecord> listAllCookiesWithDeviceNames()
    {
        // Only cookies with a non-null device_name are returned; an empty string still counts as
        // present.
        String where = String.format(Locale.US, "%s IS NOT NULL", "device_name");
        return queryMultipleObjects(TrCookieRecord.class, where, null, "number",
                null);
    }

    ArrayList<DeviceEntity> listAllDeviceEntities()
    {
        // For each entity its timed rows are reloaded in time_slot order and replace the in-memory
        // items list. This runs one query per entity.
        ArrayList<DeviceEntity> allDeviceEntities = queryMultipleObjects(DeviceEntity.class,
                null, null, null, null);

        for (DeviceEntity deviceEntity : allDeviceEntities)
        {
            String whereForTimedItems = String.format(Locale.US, "%s = ?",
                    "device_row_id");

            ArrayList<TimedAccessRow> timedItems = queryMultipleObjects(TimedAccessRow.class,
                    whereForTimedItems, new String[]{String.valueOf(deviceEntity.getId())},
                    "time_slot ASC", null);
            deviceEntity.items.clear();
            deviceEntity.items.addAll(timedItems);
        }
        return allDeviceEntities;
    }

    final ArrayList<TrCookieRecord> listAllLegacyCookies()
    {
        // Legacy cookies are those with no protobuf_type, ordered by row_id.
        String where = String.format(Locale.US, "%s IS NULL",
                "protobuf_type");
        return queryMultipleObjects(TrCookieRecord.class, where, null,
                "row_id", null);
    }

    final ArrayList<OwnerRow> listAllOwnerData()
    {
        // Owners are ordered by id, and each gets its photos through one extra query.
        ArrayList<OwnerRow> results = queryMultipleObjects(OwnerRow.class, null, null,
                "id", null);
        for (OwnerRow owner : results)
        {
            queryImages(owner);
        }
        return results;
    }

    final ArrayList<TrackingRecord> listAllTrackings()
    {
        return queryMultipleObjects(TrackingRecord.class, null, null, null, null);
    }

    public final ArrayList<BeaconRecord> listBeacons(long startIdx, long recs)
    {
        // The newest beacons come first; formatLimitClause turns the start index and count into
        // the LIMIT text for paging.
        String orderBy = String.format(Locale.US,"%s DESC", "timestamp");
        String limit = formatLimitClause(startIdx, recs);
        return queryMultipleObjects(BeaconRecord.class, null, null, orderBy, limit);
    }

    final ArrayList<UploadTrackedRow> listDebugLog(long startIdx, long recs)
    {
        // Debug entries are paged newest first in the same way as listBeacons.
        String orderBy = String.format(Locale.US,"%s DESC", "timestamp");
        String limit = formatLimitClause(startIdx, recs);
        return queryMultipleObjects(UploadTrackedRow.class, null, null, orderBy, limit);
    }

    final ArrayList<TrCookieRecord> listDeviceAuthorizationCookies(long startIdx, long recs)
    {
        // This uses the same selector as countDeviceAuthorizationCookies, so a count and a page of
        // results agree; each returned cookie has its metadata filled.
        String selection = String.format(Locale.US, "%s = ? OR (%s = ? AND %s = ?)",
                "type", "protobuf_type",
                "protobuf_auth_type");

        String[] selectionArgs = new String[]
                {
                    String.valueOf(52),
                    String.valueOf(5),
                    String.valueOf(53)
                };

        String limit = formatLimitClause(startIdx, recs);
        ArrayList<TrCookieRecord> cookies =
                queryMultipleObjects(TrCookieRecord.class, selection,
                        selectionArgs, "number", limit);
        fillCookieMetaData(cookies);
        return cookies;
    }

    ArrayList<BeaconConfig> listDeviceNames(SiteInfo site)
    {
        // Each name row for the site's owner id becomes a BeaconConfig bound to the same SiteInfo.
        String selection = String.format(Locale.US, "%s = ?", "owner_id");
        String[] selectionArgs = new String[]{String.valueOf(site.getId())};

        ArrayList<DeviceNameRecord> deviceNameRecords =
                queryMultipleObjects(DeviceNameRecord.class, selection, selectionArgs, null, null);
        ArrayList<BeaconConfig> configs = new ArrayList<>();
        for (DeviceNameRecord record : deviceNameRecords)
        {
            BeaconConfig config = new BeaconConfig(record, site);
            configs.add(config);
        }
        return configs;
    }

    ArrayList<FirmwareBundle> listFirmwareSets(String modelNumber)
    {
        String selection = null;
        String[] selectionArgs = null;

        // A null or empty model number lists every set. Otherwise product is compared with "_"
        // prefixed, so "X100" matches "_X100".
        if (modelNumber != null && modelNumber.length() > 0)
        {
            selection = String.format(Locale.US, "%s = ?", "product");
            selectionArgs = new String[]{"_" + modelNumber};
        }

        ArrayList<FirmwareSet> sets = queryMultipleObjects(FirmwareSet.class, selection,
                selectionArgs, null, null);
        ArrayList<FirmwareBundle> bundles = new ArrayList<>();

        for (FirmwareSet set : sets)
        {
            String firmwareSetSelection =
                    String.format(Locale.US, "%s = ?", "firmware_set_id");

            String[] firmwareSetSelectionArgs = new String[]
                    {String.valueOf(set.getFirmwareSetId())};

            // Images are linked by firmware_set_guid when the set has a non-empty guid, and by
            // firmware_set_id otherwise.
            String guid = set.getGuid();
            if (guid != null && guid.length() > 0)
            {
                firmwareSetSelection = String.format(Locale.US, "%s = ?",
                        "firmware_set_guid");
                firmwareSetSelectionArgs = new String[]{String.valueOf(set.getGuid())};
            }

            ArrayList<FirmwareImageRecord> firmwareImageRecordList =
                    queryMultipleObjects(FirmwareImageRecord.class,
                            firmwareSetSelection, firmwareSetSelectionArgs, null, null);
            set.setImages(firmwareImageRecordList);

            FirmwareBundle bundle = new FirmwareBundle(set);
            bundles.add(bundle);
        }

        return bundles;
    }

    final ArrayList<TrCookieRecord>
    listLegacyKeyDevicePermissionCookiesForKeyboxSerialNumber(long kbSerialNumber)
    {
        // This returns every legacy type 52 cookie for the keybox serial, ordered by number, with
        // metadata filled.
        String selection = String.format(Locale.US, "%s = %d AND %s = ?",
                "type", 52,
                "serial_number");
        String[] selectionArgs = new String[]{String.valueOf(kbSerialNumber)};
        ArrayList<TrCookieRecord> cookies =
                queryMultipleObjects(TrCookieRecord.class, selection, selectionArgs,
                        "number", null);
        fillCookieMetaData(cookies);
        return cookies;
    }

    final ArrayList<TrCookieRecord>
    listLegacyKeyOwnerPermissionCookies(long ownerSystemCode)
    {
        // Legacy type 51 cookies are matched on system_code, in number order, with metadata.
        String selection = String.format(Locale.US, "%s = %d AND %s = ?",
                "type", 51,
                "system_code");
        String[] selectionArgs = new String[]{String.valueOf(ownerSystemCode)};
        ArrayList<TrCookieRecord> cookies =
                queryMultipleObjects(TrCookieRecord.class, selection, selectionArgs,
                        "number", null);
        fillCookieMetaData(cookies);
        return cookies;
    }

    final ArrayList<BeaconRecord> listOldestBeacondLogs(int max, long ts)
    {
        // Only beacons strictly older than ts are returned, oldest first, with at most max rows.
        String where = "timestamp < ?";
        String orderBy = String.format(Locale.US,"%s ASC", "timestamp");
        return queryMultipleObjects(BeaconRecord.class, where, new String[]{String.valueOf(ts)},
                orderBy, String.valueOf(max));

    }

    final ArrayList<UploadTrackedRow> listOldestPendingDebugLog(int max)
    {
        // This returns up to max entries still in upload state 1, oldest first.
        String where = "upload_state = ?";
        String orderBy = String.format(Locale.US,"%s ASC", "timestamp");
        return queryMultipleObjects(UploadTrackedRow.class,
                where, new String[]{String.valueOf(1)},
                orderBy, String.valueOf(max));

    }

    final ArrayList<TrackingRecord> listOldestTrackings(int howMany)
    {
        // Tracking rows are ordered by key_timestamp with howMany as the limit; the result is
        // suited to deleteTrackingList after upload.
        String orderBy = String.format(Locale.US,"%s ASC", "key_timestamp");
        return queryMultipleObjects(TrackingRecord.class, null, null, orderBy,
                String.valueOf(howMany));
    }

    final ArrayList<TrCookieRecord> listOwnerAuthorizationCookies(long startIdx, long
            recs)
    {
        String type = "type";
        String protoType = "protobuf_type";
        String protoAuthType = "protobuf_auth_type";

        // This is the owner counterpart of listDeviceAuthorizationCookies: legacy type 51, or
        // protobuf 5 with auth type 54, paged and with metadata.
        String selection = String.format(Locale.US, "%s = ? OR (%s = ? AND %s = ?)",
                type, protoType, protoAuthType);

        String[] selectionArgs = new String[]
                {
                    String.valueOf(51),
                    String.valueOf(5),
                    String.valueOf(54)
                };

        String orderBy = "number";
        String limit = formatLimitClause(startIdx, recs);
        ArrayList<TrCookieRecord> cookies =
                queryMultipleObjects(TrCookieRecord.class, selection, selectionArgs,
                orderBy, limit);
        fillCookieMetaData(cookies);
        return cookies;
    }

    ArrayList<Long> listOwnerIds()
    {
        // This returns every owner id with no filter or order.
        String sql = String.format(Locale.US,"SELECT %s FROM %s", "id",
                "tr_owner_data");
        return listSingleLongColumn(sql, null);
    }

    final ArrayList<TrCookieRecord>
    listProtobufKeyDevicePermissionCookiesForKeyboxSerialNumber(long kbSerialNumber)
    {
        // This needs both protobuf fields and the serial; each returned cookie gets its metadata
        // in a separate query.
        String selection = String.format(Locale.US,"%s = %d AND %s = %d AND %s = ?",
                "protobuf_type",
                5,
                "protobuf_auth_type",
                53,
                "serial_number");

        String[] selectionArgs = new String[]{String.valueOf(kbSerialNumber)};

        ArrayList<TrCookieRecord> cookies =
                queryMultipleObjects(TrCookieRecord.class, selection, selectionArgs,
                "number", null);
        fillCookieMetaData(cookies);
        return cookies;
    }

    final ArrayList<TrCookieRecord> listProtobufKeyOwnerPermissionCookies(long ownerSystemCode)
    {
        // Protobuf owner cookies are matched on system_code here; fetchKeyOwnerProtobufCookie uses
        // a different column for the same value.
        String selection = String.format(Locale.US,"%s = %d AND %s = %d AND %s = ?",
                "protobuf_type",
                5,
                "protobuf_auth_type",
                54,
                "system_code");

        String[] selectionArgs = new String[]{String.valueOf(ownerSystemCode)};
        ArrayList<TrCookieRecord> cookies =
                queryMultipleObjects(TrCookieRecord.class, selection, selectionArgs,
                "number", null);
        fillCookieMetaData(cookies);
        return cookies;
    }

    ArrayList<byte[]> loadFirmwareLines(FirmwareImage image)
    {
        ArrayList<byte[]> lines = new ArrayList<>();
        // An image without an id, or with no stored record, yields an empty list rather than null.
        if (image.firmwareImageId != null)
        {
            String where = String.format(Locale.US,"%s = ?", "firmware_image_id");
            FirmwareImageRecord record = querySingleObject(FirmwareImageRecord.class, where,
                    new String[] { String.valueOf(image.firmwareImageId) }, null);
            if (record != null)
            {
                lines.addAll(record.getFirmwareChunks());
            }
        }
        return lines;
    }

    public void log(String category, String action, LogEntry.Level level,
                    long duration, long serial, String value, String correlationId)
    {
        // Nothing is written unless debug logging is on, which makes all the logDebug, logInfo,
        // logWarn and logError calls cheap when it is off.
        if (isCachedDebugLoggingEnabled())
        {
            UploadTrackedRow entry = new UploadTrackedRow();
            entry.setTimestamp(System.currentTimeMillis());
            entry.setLevel(level);
            entry.setApp("TRFramework_Android");
            entry.setCategory(category);
            entry.setAction(action);

            // The message is the app state, phone lock and battery prefix followed by the caller's
            // value.
            String logMessage = getAppStateLogLine() + value;
            entry.setLogMessage(logMessage);

            entry.setOtherContext(correlationId);

            String deviceId = DeviceInfo.getAndroidId(getContext());
            entry.setMachineName(deviceId);
            entry.setActionDuration(duration);
            // The cached serial avoids a config query per entry; saveKeySerialNumber clears it so
            // the next entry rereads it.
            entry.setKeySerial(getCachedKeySerialNumber());
            entry.setDeviceSerial(serial);
            entry.clearUploadState();

            addObject(UploadTrackedRow.class, entry);
        }
    }

    public void logAllClientMetaData()
    {
        // The logAll* methods dump every row of one table through logObjects at debug level.
        logObjects(ClientMetaData.class, null, null, null, null);
    }

    public void logAllConfigs()
    {
        logObjects(ConfigEntry.class, null, null, null, null);
    }

    public void logAllCookies()
    {
        logObjects(TrCookieRecord.class, null, null, null, null);
    }

    public void logAllTracking()
    {
        logObjects(TrackingRecord.class, null, null, null, null);
    }

    void logBeacon(BeaconRecord record)
    {
        addObject(BeaconRecord.class, record);
    }

    void logDebug(String category, String action, long duration, long serial, String value,
                  String correlationId)
    {
        // The four wrappers differ only in the LogEntry level they pass to log().
        log(category, action, LogEntry.Level.Debug, duration, serial, value, correlationId);
    }

    void logError(String category, String action, long duration, long serial, String value,
                  String correlationId)
    {
        log(category, action, LogEntry.Level.Error, duration, serial, value, correlationId);
    }

    void logInfo(String category, String action, long duration, long serial, String value,
                 String correlationId)
    {
        log(category, action, LogEntry.Level.Info, duration, serial, value, correlationId);
    }

    void logWarn(String category, String action, long duration, long serial, String value,
                 String correlationId)
    {
        log(category, action, LogEntry.Level.Warning, duration, serial, value, correlationId);
    }

    final Long lookupOwnerId(Long systemCode)
    {
        // A null input returns null. The code is formatted as 8 upper-case hex digits to match
        // tr_owner_data, and a missing owner returns null.
        if (systemCode == null)
        {
            return null;
        }
        String query = String.format(Locale.US, "SELECT %s FROM %s WHERE %s = ?",
                "id", "tr_owner_data", "system_code");
        String hexSystemCode = String.format(Locale.US,"%08X", systemCode);
        return querySingleLongOptCell(query, new String[] { hexSystemCode }, null);
    }

    final Long lookupOwnerSystemCode(String ownerName)
    {
        // The stored hex string is parsed back to a Long; a missing owner or an unparseable value
        // returns null.
        String querySystemCode = String.format(Locale.US,"SELECT %s FROM %s WHERE %s = ?",
                "system_code", "tr_owner_data", "name");
        String hexSystemCodeStr = querySingleStringCell(querySystemCode, new String[]{ownerName},
                null);
        if (hexSystemCodeStr == null)
        {
            return null;
        }
        return StringParser.parseLongHexOrDefault(hexSystemCodeStr, null);
    }

    final Long lookupOwnerSystemCodeByModuleSerial(Long moduleSerialNumber)
    {
        // This walks serial to key device cookie to owner name to system code, and returns null as
        // soon as any link is missing.
        if (moduleSerialNumber == null)
        {
            return null;
        }
        TrCookieRecord keyDeviceCookie = fetchKeyDeviceCookie(moduleSerialNumber);
        if (keyDeviceCookie == null)
        {
            return null;
        }

        String ownerName = keyDeviceCookie.getOwnerName();
        if (ownerName == null)
        {
            return null;
        }
        return lookupOwnerSystemCode(ownerName);
    }

    final byte[] makeKPin(long serial)
    {
        // Without a decryptable k-pin token there is no k-pin, and null is returned.
        byte[] kToken = getKPinToken();
        if (kToken == null)
        {
            return null;
        }

        byte[] kPin = new byte[16];

        // A 12 byte k-token is prefixed with the serial number.
        int destOffset = 0;
        // A 12-byte token gets the 32-bit serial in its first 4 bytes, giving 4 + 12 = 16. Any
        // other length is copied from offset 0 into the 16-byte buffer.
        if (kToken.length == 12)
        {
            ByteUtils.writeUInt32(1, kPin, 0, serial);
            destOffset = 4;
        }

        // Copy the kToken into the kPin.
        ByteUtils.copyBytes(kToken, 0, kPin, destOffset, kToken.length);
        return kPin;
    }

    final void markAllDebugLogsPending()
    {
        // Every debug row is set back to upload_state 1, so all of them become eligible for
        // listOldestPendingDebugLog again.
        execSql(String.format(Locale.US,"UPDATE %s SET %s = %d;",
                "tr_debug_log", "upload_state",
                1));
    }

    void removeFirmwareSet(FirmwareBundle firmwareBundle)
    {
        // Sets and their images are removed by the bundle's guid. The two deletes are separate
        // statements, not one transaction.
        String selectionForFirmwareSets = String.format(Locale.US, "%s = ?", "guid");
        delete("tr_firmware_set", selectionForFirmwareSets,
                new String[]{firmwareBundle.guid});

        String selectionForFirmwareImages = String.format(Locale.US, "%s = ?",
                "firmware_set_guid");
        delete("tr_firmware_image", selectionForFirmwareImages,
                new String[]{firmwareBundle.guid});
    }

    void removeFirmwareSets(long ownerId)
    {
        // Both deletes use the owner_id column, which is why replaceFirmwareSets stamps the owner
        // id on every set and image.
        String selectionForFirmwareSets = String.format(Locale.US, "%s = ?",
                "owner_id");
        delete("tr_firmware_set", selectionForFirmwareSets,
                new String[]{String.valueOf(ownerId)});

        String selectionForFirmwareImages = String.format(Locale.US, "%s = ?",
                "owner_id");
        delete("tr_firmware_image", selectionForFirmwareImages,
                new String[]{String.valueOf(ownerId)});
    }

    void replaceFirmwareSets(ArrayList<FirmwareSet> firmwareSets, long ownerId)
    {
        // First we clear out all the existing firmware sets.
        removeFirmwareSets(ownerId);

        // Owner ids are set on every set and its images before insert, so the next
        // removeFirmwareSets for this owner also clears what is stored now.
        for (FirmwareSet firmwareSet : firmwareSets)
        {
            firmwareSet.setOwnerId(ownerId);
            for (FirmwareImageRecord imageRecord : firmwareSet.getImages())
            {
                imageRecord.setOwnerId(ownerId);
            }
        }

        // The sets are inserted before their images, and the images are collected from all sets
        // into one bulk insert.
        bulkInsert(FirmwareSet.class, firmwareSets);

        ArrayList<FirmwareImageRecord> updatedImages = new ArrayList<>();
        for(FirmwareSet firmwareSet : firmwareSets)
        {
            updatedImages.addAll(firmwareSet.getImages());
        }

        bulkInsert(FirmwareImageRecord.class, updatedImages);
    }

    final void saveAuthorizationId(byte[] authId)
    {
        updateConfig(AUTH_ID_KEY, authId);
    }

    final void saveDebugLoggingEnabled(boolean isEnabled)
    {
        // The cache is updated after the row is written, so isCachedDebugLoggingEnabled reflects
        // the change at once.
        updateConfig(DEBUG_LOGGING_ENABLED, isEnabled);
        cachedDebugLoggingEnabled = isEnabled;
    }

    final void saveDns(String dns)
    {
        updateConfig(DNS_KEY, dns);
    }

    final void saveEncryptionKey(byte[] key)
    {
        updateConfig(ENCRYPTION_KEY_KEY, key);
    }

    final void saveInventoryDns(String inventoryDns)
    {
        // Saves are dropped silently while the shackle option is off, matching getInventoryDns,
        // which then returns an empty string.
        if (isPinCodeReleaseShackleEnabled())
        {
            updateConfig(INVENTORY_DNS_KEY, inventoryDns);
        }
    }

    final void saveKPinToken(byte[] kToken)
    {
        byte[] deviceKey = CipherHelper.getDeviceKey(getContext());
        if (deviceKey != null)
        {
            // A fresh random IV the length of the device key is made for each save. The ciphertext
            // and IV rows are written one after the other.
            byte[] iv = CipherHelper.randomBytes(deviceKey.length);
            if (iv != null && kToken != null)
            {
                byte[] secureToken = CipherHelper.cbcEncrypt(deviceKey, iv, kToken);
                updateConfig(KPIN_TOKEN_KEY, secureToken);
                updateConfig(KPIN_TOKEN_IV_KEY, iv);
            }
        }
    }

    final void saveKeySerialNumber(long serialNumber)
    {
        // Clearing the cache before the write makes the next getCachedKeySerialNumber read the new
        // value.
        cachedKeySerialNumber = null;
        updateConfig(SERIAL_NUMBER_KEY, serialNumber);
    }

    final void saveNumBackReads(int numBackReads)
    {
        updateConfig(NUM_BACK_READS_KEY, numBackReads);
    }

    final void savePhonePrivateKey(byte[] key)
    {
        byte[] deviceKey = CipherHelper.getDeviceKey(getContext());
        if (deviceKey != null)
        {
            // If the device key or random IV cannot be had, or the key is null, nothing is written
            // and any earlier stored key remains.
            byte[] iv = CipherHelper.randomBytes(deviceKey.length);
            if (iv != null && key != null)
            {
                byte[] secureKey = CipherHelper.cbcEncrypt(deviceKey, iv, key);
                updateConfig(PHONE_PRIVATE_KEY, secureKey);
                updateConfig(PHONE_PRIVATE_IV_KEY, iv);
            }
        }
    }

    final void savePhonePublicKey(byte[] key)
    {
        byte[] deviceKey = CipherHelper.getDeviceKey(getContext());
        if (deviceKey != null)
        {
            // This follows savePhonePrivateKey with the public key's pair of config rows.
            byte[] iv = CipherHelper.randomBytes(deviceKey.length);
            if (iv != null && key != null)
            {
                byte[] secureKey = CipherHelper.cbcEncrypt(deviceKey, iv, key);
                updateConfig(PHONE_PUBLIC_KEY, secureKey);
                updateConfig(PHONE_PUBLIC_IV_KEY, iv);
            }
        }
    }

    final void savePhoneTimeTrusted(boolean isTrusted)
    {
        updateConfig(TRUST_PHONE_TIME_KEY, isTrusted);
    }

    final void saveServerApiVersion(int apiVer)
    {
        updateConfig(SERVER_API_VERSION_KEY, apiVer);
    }

    final void saveSyncToken(String token)
    {
        byte[] deviceKey = CipherHelper.getDeviceKey(getContext());
        if (deviceKey != null)
        {
            byte[] iv = CipherHelper.randomBytes(deviceKey.length);

            // The token is stored as encrypted UTF-8 bytes; getSyncToken decodes it back with
            // bytesToUtf8Lenient.
            byte[] utf8Token = DataConverter.toUtf8Bytes(token);
            if (iv != null && utf8Token != null)
            {
                byte[] secureToken = CipherHelper.cbcEncrypt(deviceKey, iv, utf8Token);
                updateConfig(SYNC_TOKEN_KEY, secureToken);
                updateConfig(SYNC_TOKEN_IV_KEY, iv);
            }
        }
    }

    final void setAutosyncEnabled(boolean autosyncEnabled)
    {
        updateConfig(AUTOSYNC_ENABLED_KEY, autosyncEnabled);
    }

    final void setBeaconLoggingMode(ScanMode scanMode)
    {
        // The enum name is what getBeaconLoggingMode passes to ScanMode.valueOf, so renaming a
        // constant makes stored values unreadable.
        updateConfig(BEACON_LOGGING_MODE_KEY, scanMode.name());
    }

    final void setBrokerCommSetupTimeout(long timeout)
    {
        updateConfig(BROKER_COMM_SETUP_TIMEOUT_KEY, timeout);
    }

    final void setBrokerConnectAttempts(int attempts)
    {
        updateConfig(BROKER_CONNECT_ATTEMPTS_KEY, attempts);
    }

    final void setBrokerConnectTimeout(long timeout)
    {
        updateConfig(BROKER_CONNECT_TIMEOUT_KEY, timeout);
    }

    final void setBtleMessageTimeout(int timeout)
    {
        updateConfig(BTLE_MESSAGE_TIMEOUT_KEY, timeout);
    }

    final void setBtlePostConnectSleep(int sleep)
    {
        updateConfig(BTLE_POST_CONNECT_SLEEP_TIMEOUT_KEY, sleep);
    }

    final void setClientMetaDataValue(String key, String value)
    {
        // Keys rejected by HexFormatter.isNotEmptyString are ignored. Accepted keys are
        // lower-cased, so "Foo" and "foo" share one row.
        if (HexFormatter.isNotEmptyString(key))
        {
            ClientMetaData record = new ClientMetaData();
            record.setKey(key.toLowerCase());
            record.setValue(value);
            updateObject(ClientMetaData.class, record);
        }
    }

    final void setCredentialSyncFrequency(int minutes)
    {
        updateConfig(CREDENTIAL_SYNC_FREQUENCY_KEY, minutes);
    }

    final void setDefaultFilterByPermission(boolean enabled)
    {
        updateConfig(DEFAULT_FILTER_BY_PERMISSION_KEY, enabled);
    }

    final void setDefaultIncludeOwnerPermissions(Boolean includeOwner)
    {
        // null removes the row so the getter falls back to ScanConfig.DEFAULT_INCLUDE_OWNER; true
        // and false are stored as booleans.
        if (includeOwner == null)
        {
            deleteConfig(INCLUDE_OWNER_PERMISSIONS_KEY);
        }
        else
        {
            updateConfig(INCLUDE_OWNER_PERMISSIONS_KEY, includeOwner.booleanValue());
        }
    }

    final void setDefaultIntentOpenTime(float secs)
    {
        // The float seconds widen to double through the double updateConfig overload.
        updateConfig(DEFAULT_INTENT_OPEN_TIME_KEY, secs);
    }

    final void setDefaultIntentToOpenRssi(float rssi)
    {
        updateConfig(DEFAULT_INTENT_TO_OPEN_RSSI_KEY, rssi);
    }

    final void setDefaultOutOfRangeTimeout(float timeout)
    {
        updateConfig(DEFAULT_OUT_OF_RANGE_TIMEOUT_KEY, timeout);
    }

    final void setDefaultRssiAverageParam(float param)
    {
        updateConfig(DEFAULT_RSSI_AVG_PARAM_KEY, param);
    }

    final void setDefaultRssiFilterLevel(int level)
    {
        updateConfig(DEFAULT_RSSI_FILTER_LEVEL_KEY, level);
    }

    final void setDefaultRssiOutOfRangeFilterLevel(int level)
    {
        updateConfig(DEFAULT_RSSI_OUT_OF_RANGE_FILTER_LEVEL_KEY, level);
    }

    final void setDefaultScanRestartWatchdogTimeout(float secs)
    {
        updateConfig(DEFAULT_SCAN_RESTART_WATCHDOG_TIMEOUT_KEY, secs);
    }

    final void setDefaultUpdateFreqency(float secs)
    {
        updateConfig(DEFAULT_UPDATE_FREQUENCY_KEY, secs);
    }

    void setInvalidFrameAckLimit(int invalidFrameAckLimit)
    {
        updateConfig(INVALID_FRAME_ACK_LIMIT_KEY, invalidFrameAckLimit);
    }

    final void setLastAutoSyncTime(long timestamp)
    {
        updateConfig(LAST_AUTOSYNC_TIME_KEY, timestamp);
    }

    final void setLastCredentialSyncTime(long timestamp)
    {
        updateConfig(LAST_CREDENTIAL_SYNC_TIME_KEY, timestamp);
    }

    final void setNoDeviceOnScanSyncDelay(int noDeviceOnScanSyncDelay)
    {
        updateConfig(NO_DEVICE_ON_SCAN_SYNC_DELAY_KEY, noDeviceOnScanSyncDelay);
    }

    final void setPendingUserPin(String pin)
    {
        updateConfig(PENDING_USER_PIN_KEY, pin);
    }

    final void setScanForBrokerUuid(boolean yn)
    {
        updateConfig(SCAN_FOR_BROKER_UUID_KEY, yn);
    }

    final void setSyncTimeout(long timeout)
    {
        updateConfig(SYNC_TIMEOUT_KEY, timeout);
    }

    final void updateProtobufOwnerIds()
    {
        // This selects every protobuf owner cookie (type 5, auth type 54), ordered by number.
        String selection = String.format(Locale.US,"%s = %d AND %s = %d",
                "protobuf_type",
                5,
                "protobuf_auth_type",
                54);

        ArrayList<TrCookieRecord> allKeyDeviceOwnerProtobufCookies =
                queryMultipleObjects(TrCookieRecord.class, selection, null,
                "number", null);
        for (TrCookieRecord cookie : allKeyDeviceOwnerProtobufCookies)
        {
            // Only cookies with no owner id or 0 are looked up. The lookup can return null when no
            // owner row has that system code.
            if (cookie.getOwnerId() == null ||
                    cookie.getOwnerId() == 0L)
            {
                cookie.setOwnerId(lookupOwnerId(cookie.getSystemCode()));
            }
            // Every selected cookie is written back, including those whose owner id was already
            // set.
            updateObject(TrCookieRecord.class, cookie);
        }
    }

    // endregion
}
