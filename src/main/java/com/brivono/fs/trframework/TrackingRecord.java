/*
 * Builds, stores and uploads one tracking report for a finished device session.
 * populateFromSession copies timings, packet counts, error codes, location and request details
 * from a SessionRecord, and packs extra context into a JSON notes string. toContentValues and
 * readFromCursor move the same fields to and from the tr_tracking table by column name.
 * buildPayload and toJson turn a record into an upload object, reading some values back out of the
 * notes string. The static schema helpers describe each table version's columns, and the upgrade
 * and downgrade factories turn those descriptions into migration step lists for the database
 * layer.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Database record representing a tracking report for a device operation.
 */
final class TrackingRecord implements DbRecord, JsonSerializable
{
    /**
     * Database row id, the autoincrement primary key. It stays null until setId or readFromCursor
     * assigns it, and getPrimaryKeys turns it into text.
     */
    private Long id;
    /**
     * Uploaded as a two-digit uppercase hex string by getOperationCodeHex, which unboxes it. It
     * must therefore be set before buildPayload or toJson runs, because a null value throws there.
     */
    private Integer operationCode;
    private Long keySerial;
    private Long deviceSerial;
    private Long deviceSystemCode;
    private Long activityTimestamp;
    /**
     * populateFromSession sets this to the current wall-clock time in milliseconds. It also
     * becomes the activity timestamp when the session reports no device serial.
     */
    private Long keyTimestamp;
    /**
     * Raw battery bytes from the session. getDeviceBatteryLevel decodes them only when there are
     * at least two bytes, and otherwise falls back to beaconMfgData.
     */
    private byte[] deviceBatteryStatus;
    private Double latitude;
    private Double longitude;
    private Double locationAccuracy;
    private Long locationTimestamp;
    private String operationReason;
    private String optField0;
    private String optField1;
    private Long remoteProgrammingId;
    private Long actionDuration;
    private Long keyboxCommDuration;
    private String keyholderInfo;
    /**
     * The constructor sets this to the tracking type code, and readFromCursor replaces it with the
     * stored column value.
     */
    private Integer downloadType;
    private Long brokerReferenceTime;
    /**
     * Holds the session's raw exitCode, widened to long. It is uploaded as uppercase hex: an
     * exitCode of 36940 becomes "904C".
     */
    private Long keyboxErrorCode;
    /**
     * 0 when the session's exitCode is 0. Otherwise it holds the session's start error code, or,
     * if that is absent, one derived from exitCode by FrameworkError.toErrorCode.
     */
    private Long trErrorCode;
    private Long lastCommandId;
    private Long rxMissedPacketRequestCount;
    private Long rxTotalPackets;
    private Long txMissedPacketRequestCount;
    private Long txRetryPackets;
    private Long txTotalPackets;
    private Long brokerTimeAdjustment;
    private String logTag;
    /**
     * Holds the code of the session's connection mode. describeOperation turns it into a readable
     * name for the notes and for getOperationName.
     */
    private Long kbAction;
    private String hostSessionId;
    private Long connectDuration;
    private Long userIntentDuration;
    private Long activeDuration;
    /**
     * Raw advertisement bytes from the session. They are uploaded as hex under "bcn" and are the
     * second source for the battery level.
     */
    private byte[] beaconMfgData;
    private Integer deviceRssiLevel;
    private String sessionIntent;
    private String sessionStateOnIntent;
    /**
     * JSON object text built at the end of populateFromSession. buildPayload reads "pId", "osv"
     * and "fwv" back out of it and merges all its keys into the notes output, so those key names
     * must match what populateFromSession writes.
     */
    private String additionalNotes;
    /**
     * Null and false both upload as 0. setInstallEvent always stores true or false, but
     * readFromCursor can restore null from an empty column.
     */
    private Boolean installEvent;
    private Integer checksum;
    private Long keySystemCode;
    /**
     * accessCodeUsed, authType and intentType have no accessors. They are read and written
     * directly.
     */
    private String correlationId;
    private Boolean accessCodeUsed;
    private String authType;
    private String intentType;
    /**
     * Taken from metrics.getAdjustedConnectAttempts and uploaded under the notes key "connRetry".
     */
    private Long connectRetries;

    /**
     * Creates a new empty tracking record with the tracking download type.
     */
    TrackingRecord()
    {
        // New records carry the tracking download type from the start. readFromCursor later
        // overwrites it with whatever the row holds.
        this.setDownloadType(TrackingType.Tracking.getCode());
    }

    /**
     * Maps a command to its tracking operation code, or -1 when it has none.
     */
    private static int operationCodeOf(final BrokerCommand command)
    {
        // Examples: ReadAuditLog and ReadBrokerConfig both give 2, and RemoteRtcUpdate gives 48,
        // which uploads as hex "30". Commands not listed, such as FlashFirmware or WriteRtc, give
        // -1. A null command makes the enum switch throw NullPointerException.
        switch (command)
        {
            case SecondaryOpen:
                return 1;
            case ReadAuditLog:
            case ReadBrokerConfig:
                return 2;
            case WriteBrokerConfig:
            case ProgramBroker:
                return 3;
            case RemoteRtcUpdate:
                return 48;
            case StartHostSession:
                return 49;
            case EndHostSession:
                return 50;
            case HostCommand:
                return 51;
            case ObtainKey:
                return 0;
            default:
                return -1;
        }
    }

    // ---------------------------------------------------------------
    // Schema helpers
    // ---------------------------------------------------------------

    /**
     * Returns the column types of the first table version.
     */
    static Map<String, String> baseColumnTypes()
    {
        // Returns a fresh mutable map on each call, so each later version can add its own keys
        // without touching the base. A HashMap keeps no column order. downgradeFromV2SqlLines uses
        // this map to recreate the first-version table.
        Map<String, String> columns = new HashMap<>();
        columns.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        columns.put("operation_code", "INTEGER(4)");
        columns.put("key_serial", "INTEGER(8)");
        columns.put("device_serial", "INTEGER(8)");
        columns.put("device_system_code", "INTEGER(8)");
        columns.put("activity_timestamp", "INTEGER(8)");
        columns.put("key_timestamp", "INTEGER(8)");
        columns.put("device_battery_status", "BLOB");
        columns.put("latitude", "REAL");
        columns.put("longitude", "REAL");
        columns.put("location_accuracy", "REAL");
        columns.put("location_timestamp", "INTEGER(8)");
        columns.put("operation_reason", "TEXT");
        columns.put("opt_field0", "TEXT");
        columns.put("opt_field1", "TEXT");
        columns.put("remote_programming_id", "INTEGER(8)");
        columns.put("action_duration", "INTEGER(8)");
        columns.put("keybox_comm_duration", "INTEGER(8)");
        columns.put("keyholder_info", "TEXT");
        columns.put("download_type", "INTEGER(4)");
        columns.put("broker_reference_time", "INTEGER(8)");
        return columns;
    }

    /**
     * The explicit list of columns that downgradeFromV2SqlLines copies back. It holds exactly the
     * keys of baseColumnTypes. Any column left off this list loses its data during the downgrade.
     */
    private static String[] columnNamesV1()
    {
        return new String[] {
            "id", "operation_code", "key_serial", "device_serial", "device_system_code",
            "activity_timestamp", "key_timestamp", "device_battery_status",
            "latitude", "longitude", "location_accuracy", "location_timestamp",
            "operation_reason", "opt_field0", "opt_field1",
            "remote_programming_id", "action_duration", "keybox_comm_duration",
            "keyholder_info", "download_type", "broker_reference_time"
        };
    }

    /**
     * Returns the column types of table version 2 (adds Keybox diagnostic columns).
     */
    private static Map<String, String> columnTypesV2()
    {
        // Each columnTypesVn calls the previous version and adds its own columns. A type declared
        // in an earlier version therefore appears unchanged in every later one, unless a later
        // version puts the same key again.
        Map<String, String> columns = baseColumnTypes();
        columns.put("connect_retries", "INTEGER(8)");
        columns.put("keybox_error_code", "INTEGER(8)");
        columns.put("tr_error_code", "INTEGER(8)");
        columns.put("last_command_id", "INTEGER(8)");
        columns.put("rx_missed_packet_request_count", "INTEGER(8)");
        columns.put("rx_total_packets", "INTEGER(8)");
        columns.put("tx_missed_packet_request_count", "INTEGER(8)");
        columns.put("tx_retry_packets", "INTEGER(8)");
        columns.put("tx_total_packets", "INTEGER(8)");
        columns.put("broker_time_adjustment", "INTEGER(8)");
        columns.put("log_tag", "INTEGER(8)");
        columns.put("kb_action", "TEXT");
        return columns;
    }

    /**
     * Lists exactly the keys of columnTypesV2. downgradeFromV6SqlLines copies only these columns
     * from the renamed table into the rebuilt one.
     */
    private static String[] columnNamesV2()
    {
        return new String[] {
            "id", "operation_code", "key_serial", "device_serial", "device_system_code",
            "activity_timestamp", "key_timestamp", "device_battery_status",
            "latitude", "longitude", "location_accuracy", "location_timestamp",
            "operation_reason", "opt_field0", "opt_field1",
            "remote_programming_id", "action_duration", "keybox_comm_duration",
            "keyholder_info", "download_type", "broker_reference_time",
            "connect_retries", "keybox_error_code", "tr_error_code",
            "last_command_id", "rx_missed_packet_request_count", "rx_total_packets",
            "tx_missed_packet_request_count", "tx_retry_packets", "tx_total_packets",
            "broker_time_adjustment", "log_tag", "kb_action"
        };
    }

    /**
     * Returns the column types of table version 3 (adds host_session_id column).
     */
    private static Map<String, String> columnTypesV3()
    {
        // Schema version 3 adds only host_session_id, the column that upgradeToV6SqlLines adds.
        Map<String, String> columns = columnTypesV2();
        columns.put("host_session_id", "TEXT");
        return columns;
    }

    private static String[] columnNamesV3()
    {
        // Matches the keys of columnTypesV3. downgradeFromV8SqlLines uses it to carry rows back to
        // schema version 3.
        return new String[] {
            "id", "operation_code", "key_serial", "device_serial", "device_system_code",
            "activity_timestamp", "key_timestamp", "device_battery_status",
            "latitude", "longitude", "location_accuracy", "location_timestamp",
            "operation_reason", "opt_field0", "opt_field1",
            "remote_programming_id", "action_duration", "keybox_comm_duration",
            "keyholder_info", "download_type", "broker_reference_time",
            "connect_retries", "keybox_error_code", "tr_error_code",
            "last_command_id", "rx_missed_packet_request_count", "rx_total_packets",
            "tx_missed_packet_request_count", "tx_retry_packets", "tx_total_packets",
            "broker_time_adjustment", "log_tag", "kb_action", "host_session_id"
        };
    }

    /**
     * Returns the column types of table version 4 (adds timing & RSSI columns).
     */
    private static Map<String, String> columnTypesV4()
    {
        // Schema version 4 adds the seven timing, beacon, RSSI and intent columns that
        // upgradeToV8SqlLines adds.
        Map<String, String> columns = columnTypesV3();
        columns.put("connect_duration", "INTEGER(8)");
        columns.put("user_intent_duration", "INTEGER(8)");
        columns.put("active_duration", "INTEGER(8)");
        columns.put("beacon_mfg_data", "BLOB");
        columns.put("device_rssi_level", "INTEGER(4)");
        columns.put("session_intent", "TEXT");
        columns.put("session_state_on_intent", "TEXT");
        return columns;
    }

    private static String[] columnNamesV4()
    {
        // Matches the keys of columnTypesV4. downgradeFromV9SqlLines copies these columns.
        return new String[] {
            "id", "operation_code", "key_serial", "device_serial", "device_system_code",
            "activity_timestamp", "key_timestamp", "device_battery_status",
            "latitude", "longitude", "location_accuracy", "location_timestamp",
            "operation_reason", "opt_field0", "opt_field1",
            "remote_programming_id", "action_duration", "keybox_comm_duration",
            "keyholder_info", "download_type", "broker_reference_time",
            "connect_retries", "keybox_error_code", "tr_error_code",
            "last_command_id", "rx_missed_packet_request_count", "rx_total_packets",
            "tx_missed_packet_request_count", "tx_retry_packets", "tx_total_packets",
            "broker_time_adjustment", "log_tag", "kb_action", "host_session_id",
            "connect_duration", "user_intent_duration", "active_duration",
            "beacon_mfg_data", "device_rssi_level", "session_intent", "session_state_on_intent"
        };
    }

    /**
     * Returns the column types of table version 5 (adds additional_notes column).
     */
    private static Map<String, String> columnTypesV5()
    {
        // Schema version 5 adds additional_notes, matching upgradeToV9SqlLines.
        Map<String, String> columns = columnTypesV4();
        columns.put("additional_notes", "TEXT");
        return columns;
    }

    private static String[] columnNamesV5()
    {
        // Matches the keys of columnTypesV5. downgradeFromV10SqlLines copies these columns.
        return new String[] {
            "id", "operation_code", "key_serial", "device_serial", "device_system_code",
            "activity_timestamp", "key_timestamp", "device_battery_status",
            "latitude", "longitude", "location_accuracy", "location_timestamp",
            "operation_reason", "opt_field0", "opt_field1",
            "remote_programming_id", "action_duration", "keybox_comm_duration",
            "keyholder_info", "download_type", "broker_reference_time",
            "connect_retries", "keybox_error_code", "tr_error_code",
            "last_command_id", "rx_missed_packet_request_count", "rx_total_packets",
            "tx_missed_packet_request_count", "tx_retry_packets", "tx_total_packets",
            "broker_time_adjustment", "log_tag", "kb_action", "host_session_id",
            "connect_duration", "user_intent_duration", "active_duration",
            "beacon_mfg_data", "device_rssi_level", "session_intent", "session_state_on_intent",
            "additional_notes"
        };
    }

    /**
     * Returns the column types of table version 6 (adds install_event column).
     */
    private static Map<String, String> columnTypesV6()
    {
        // Schema version 6 adds install_event, matching upgradeToV10SqlLines.
        Map<String, String> columns = columnTypesV5();
        columns.put("install_event", "INTEGER(1)");
        return columns;
    }

    private static String[] columnNamesV6()
    {
        // Matches the keys of columnTypesV6. downgradeFromV14SqlLines copies these columns.
        return new String[] {
            "id", "operation_code", "key_serial", "device_serial", "device_system_code",
            "activity_timestamp", "key_timestamp", "device_battery_status",
            "latitude", "longitude", "location_accuracy", "location_timestamp",
            "operation_reason", "opt_field0", "opt_field1",
            "remote_programming_id", "action_duration", "keybox_comm_duration",
            "keyholder_info", "download_type", "broker_reference_time",
            "connect_retries", "keybox_error_code", "tr_error_code",
            "last_command_id", "rx_missed_packet_request_count", "rx_total_packets",
            "tx_missed_packet_request_count", "tx_retry_packets", "tx_total_packets",
            "broker_time_adjustment", "log_tag", "kb_action", "host_session_id",
            "connect_duration", "user_intent_duration", "active_duration",
            "beacon_mfg_data", "device_rssi_level", "session_intent", "session_state_on_intent",
            "additional_notes", "install_event"
        };
    }

    /**
     * Returns the column types of table version 7 (adds checksum, key_system_code).
     */
    private static Map<String, String> columnTypesV7()
    {
        // Schema version 7 adds checksum and key_system_code, matching upgradeToV14SqlLines.
        Map<String, String> columns = columnTypesV6();
        columns.put("checksum", "INTEGER(4)");
        columns.put("key_system_code", "INTEGER(8)");
        return columns;
    }

    private static String[] columnNamesV7()
    {
        // Matches the keys of columnTypesV7. downgradeFromV15SqlLines copies these columns.
        return new String[] {
            "id", "operation_code", "key_serial", "device_serial", "device_system_code",
            "activity_timestamp", "key_timestamp", "device_battery_status",
            "latitude", "longitude", "location_accuracy", "location_timestamp",
            "operation_reason", "opt_field0", "opt_field1",
            "remote_programming_id", "action_duration", "keybox_comm_duration",
            "keyholder_info", "download_type", "broker_reference_time",
            "connect_retries", "keybox_error_code", "tr_error_code",
            "last_command_id", "rx_missed_packet_request_count", "rx_total_packets",
            "tx_missed_packet_request_count", "tx_retry_packets", "tx_total_packets",
            "broker_time_adjustment", "log_tag", "kb_action", "host_session_id",
            "connect_duration", "user_intent_duration", "active_duration",
            "beacon_mfg_data", "device_rssi_level", "session_intent", "session_state_on_intent",
            "additional_notes", "install_event", "checksum", "key_system_code"
        };
    }

    /**
     * Returns the column types of table version 8 (adds correlation_id, access_code_used, auth_type).
     */
    private static Map<String, String> columnTypesV8()
    {
        // Schema version 8 adds correlation_id, access_code_used and auth_type, matching
        // upgradeToV15SqlLines. intent_type, which upgradeToV17SqlLines adds, has no versioned
        // map, because nothing shown downgrades from the schema that includes it.
        Map<String, String> columns = columnTypesV7();
        columns.put("correlation_id", "TEXT");
        columns.put("access_code_used", "INTEGER(1)");
        columns.put("auth_type", "TEXT");
        return columns;
    }

    private static String[] columnNamesV8()
    {
        // Matches the keys of columnTypesV8. downgradeFromV17SqlLines copies these columns, so
        // intent_type values are dropped on that downgrade.
        return new String[] {
            "id", "operation_code", "key_serial", "device_serial", "device_system_code",
            "activity_timestamp", "key_timestamp", "device_battery_status",
            "latitude", "longitude", "location_accuracy", "location_timestamp",
            "operation_reason", "opt_field0", "opt_field1",
            "remote_programming_id", "action_duration", "keybox_comm_duration",
            "keyholder_info", "download_type", "broker_reference_time",
            "connect_retries", "keybox_error_code", "tr_error_code",
            "last_command_id", "rx_missed_packet_request_count", "rx_total_packets",
            "tx_missed_packet_request_count", "tx_retry_packets", "tx_total_packets",
            "broker_time_adjustment", "log_tag", "kb_action", "host_session_id",
            "connect_duration", "user_intent_duration", "active_duration",
            "beacon_mfg_data", "device_rssi_level", "session_intent", "session_state_on_intent",
            "additional_notes", "install_event", "checksum", "key_system_code",
            "correlation_id", "access_code_used", "auth_type"
        };
    }

    // ---------------------------------------------------------------
    // Migration factory methods
    // ---------------------------------------------------------------

    /**
     * Adds connection retry and diagnostics columns.
     */
    static ArrayList upgradeToV2SqlLines()
    {
        // These steps add columns in place with addColumn. downgradeFromV6SqlLines, by contrast, rebuilds the
        // whole table through a temporary copy.
        ArrayList migrations = new ArrayList<>();
        // The number in each factory name is a database version, not a schema version.
        // upgradeToV2SqlLines moves the table from schema 1 to schema 2, and
        // downgradeFromV2SqlLines reverses it by rebuilding with baseColumnTypes.
        migrations.add(TableMigrations.addColumn("tr_tracking", "connect_retries", "INTEGER(8)"));
        migrations.add(TableMigrations.addColumn("tr_tracking", "keybox_error_code", "INTEGER(8)"));
        migrations.add(TableMigrations.addColumn("tr_tracking", "tr_error_code", "INTEGER(8)"));
        migrations.add(TableMigrations.addColumn("tr_tracking", "last_command_id", "INTEGER(8)"));
        migrations.add(TableMigrations.addColumn("tr_tracking", "rx_missed_packet_request_count", "INTEGER(8)"));
        migrations.add(TableMigrations.addColumn("tr_tracking", "rx_total_packets", "INTEGER(8)"));
        migrations.add(TableMigrations.addColumn("tr_tracking", "tx_missed_packet_request_count", "INTEGER(8)"));
        migrations.add(TableMigrations.addColumn("tr_tracking", "tx_retry_packets", "INTEGER(8)"));
        migrations.add(TableMigrations.addColumn("tr_tracking", "tx_total_packets", "INTEGER(8)"));
        migrations.add(TableMigrations.addColumn("tr_tracking", "broker_time_adjustment", "INTEGER(8)"));
        migrations.add(TableMigrations.addColumn("tr_tracking", "log_tag", "TEXT"));
        migrations.add(TableMigrations.addColumn("tr_tracking", "kb_action", "INTEGER(8)"));
        // The returned steps are not run here. The caller executes them in list order.
        return migrations;
    }

    static ArrayList downgradeFromV2SqlLines()
    {
        // Rebuilds the table with the first-version columns. The four steps must run in this
        // order: the live table is renamed first, which frees its name for the new table; rows are
        // copied next; and the old table is dropped only after the copy.
        ArrayList migrations = new ArrayList<>();
        migrations.add(TableMigrations.renameTable("tr_tracking", "tr_tracking_old"));
        migrations.add(TableMigrations.createTable("tr_tracking", baseColumnTypes(), null));
        // Only the columnNamesV1 columns are copied, so every newer column's data is lost, while
        // ids and the base fields survive.
        migrations.add(TableMigrations.copyTable("tr_tracking_old", "tr_tracking", columnNamesV1()));
        migrations.add(TableMigrations.dropTable("tr_tracking_old"));
        return migrations;
    }

    static ArrayList downgradeFromV6SqlLines()
    {
        // Reverses upgradeToV6SqlLines. The table is rebuilt at schema 2, which removes
        // host_session_id and keeps the schema-2 columns.
        ArrayList migrations = new ArrayList<>();
        migrations.add(TableMigrations.renameTable("tr_tracking", "tr_tracking_old_v2"));
        migrations.add(TableMigrations.createTable("tr_tracking", columnTypesV2(), null));
        migrations.add(TableMigrations.copyTable("tr_tracking_old_v2", "tr_tracking", columnNamesV2()));
        migrations.add(TableMigrations.dropTable("tr_tracking_old_v2"));
        return migrations;
    }

    /**
     * Adds host_session_id column.
     */
    static ArrayList upgradeToV6SqlLines()
    {
        // Moves the table from schema 2 to schema 3. downgradeFromV6SqlLines undoes it.
        ArrayList migrations = new ArrayList<>();
        migrations.add(TableMigrations.addColumn("tr_tracking", "host_session_id", "TEXT"));
        return migrations;
    }

    static ArrayList downgradeFromV8SqlLines()
    {
        // Reverses upgradeToV8SqlLines by rebuilding at schema 3. The timing, beacon, RSSI and
        // intent columns and their data are removed.
        ArrayList migrations = new ArrayList<>();
        migrations.add(TableMigrations.renameTable("tr_tracking", "tr_tracking_old_v3"));
        migrations.add(TableMigrations.createTable("tr_tracking", columnTypesV3(), null));
        migrations.add(TableMigrations.copyTable("tr_tracking_old_v3", "tr_tracking", columnNamesV3()));
        migrations.add(TableMigrations.dropTable("tr_tracking_old_v3"));
        return migrations;
    }

    /**
     * Adds connection timing duration columns.
     */
    static ArrayList upgradeToV8SqlLines()
    {
        // Moves the table from schema 3 to schema 4. downgradeFromV8SqlLines undoes it.
        ArrayList migrations = new ArrayList<>();
        migrations.add(TableMigrations.addColumn("tr_tracking", "connect_duration", "INTEGER(8)"));
        migrations.add(TableMigrations.addColumn("tr_tracking", "user_intent_duration", "INTEGER(8)"));
        migrations.add(TableMigrations.addColumn("tr_tracking", "active_duration", "INTEGER(8)"));
        migrations.add(TableMigrations.addColumn("tr_tracking", "beacon_mfg_data", "BLOB"));
        migrations.add(TableMigrations.addColumn("tr_tracking", "device_rssi_level", "INTEGER(4)"));
        migrations.add(TableMigrations.addColumn("tr_tracking", "session_intent", "TEXT"));
        migrations.add(TableMigrations.addColumn("tr_tracking", "session_state_on_intent", "TEXT"));
        return migrations;
    }

    static ArrayList downgradeFromV9SqlLines()
    {
        // Reverses upgradeToV9SqlLines by rebuilding at schema 4, which drops additional_notes and
        // the notes JSON stored in it.
        ArrayList migrations = new ArrayList<>();
        migrations.add(TableMigrations.renameTable("tr_tracking", "tr_tracking_old_v4"));
        migrations.add(TableMigrations.createTable("tr_tracking", columnTypesV4(), null));
        migrations.add(TableMigrations.copyTable("tr_tracking_old_v4", "tr_tracking", columnNamesV4()));
        migrations.add(TableMigrations.dropTable("tr_tracking_old_v4"));
        return migrations;
    }

    static ArrayList upgradeToV9SqlLines()
    {
        // Moves the table from schema 4 to schema 5. downgradeFromV9SqlLines undoes it.
        ArrayList migrations = new ArrayList<>();
        migrations.add(TableMigrations.addColumn("tr_tracking", "additional_notes", "TEXT"));
        return migrations;
    }

    static ArrayList downgradeFromV10SqlLines()
    {
        ArrayList migrations = new ArrayList<>();
        // This reuses downgradeFromV9SqlLines's temporary name. It works only because each sequence drops its
        // temporary table as its final step, so the two sequences must never be interleaved.
        migrations.add(TableMigrations.renameTable("tr_tracking", "tr_tracking_old_v4"));
        // The rebuilt table uses schema 5, so install_event is dropped while additional_notes is
        // kept.
        migrations.add(TableMigrations.createTable("tr_tracking", columnTypesV5(), null));
        migrations.add(TableMigrations.copyTable("tr_tracking_old_v4", "tr_tracking", columnNamesV5()));
        migrations.add(TableMigrations.dropTable("tr_tracking_old_v4"));
        return migrations;
    }

    /**
     * Adds install_event column.
     */
    static ArrayList upgradeToV10SqlLines()
    {
        // Moves the table from schema 5 to schema 6. downgradeFromV10SqlLines undoes it.
        ArrayList migrations = new ArrayList<>();
        migrations.add(TableMigrations.addColumn("tr_tracking", "install_event", "INTEGER(1)"));
        return migrations;
    }

    static ArrayList downgradeFromV14SqlLines()
    {
        ArrayList migrations = new ArrayList<>();
        // Reverses upgradeToV14SqlLines by rebuilding at schema 6, which removes checksum and
        // key_system_code.
        migrations.add(TableMigrations.renameTable("tr_tracking", "tr_tracking_old_v6"));
        migrations.add(TableMigrations.createTable("tr_tracking", columnTypesV6(), null));
        migrations.add(TableMigrations.copyTable("tr_tracking_old_v6", "tr_tracking", columnNamesV6()));
        migrations.add(TableMigrations.dropTable("tr_tracking_old_v6"));
        return migrations;
    }

    /**
     * Adds checksum and key_system_code columns.
     */
    static ArrayList upgradeToV14SqlLines()
    {
        // Moves the table from schema 6 to schema 7. downgradeFromV14SqlLines undoes it.
        ArrayList migrations = new ArrayList<>();
        migrations.add(TableMigrations.addColumn("tr_tracking", "checksum", "INTEGER(4)"));
        migrations.add(TableMigrations.addColumn("tr_tracking", "key_system_code", "INTEGER(8)"));
        return migrations;
    }

    static ArrayList downgradeFromV15SqlLines()
    {
        ArrayList migrations = new ArrayList<>();
        // Reverses upgradeToV15SqlLines by rebuilding at schema 7, which removes the correlation,
        // access-code and auth columns.
        migrations.add(TableMigrations.renameTable("tr_tracking", "tr_tracking_old_v7"));
        migrations.add(TableMigrations.createTable("tr_tracking", columnTypesV7(), null));
        migrations.add(TableMigrations.copyTable("tr_tracking_old_v7", "tr_tracking", columnNamesV7()));
        migrations.add(TableMigrations.dropTable("tr_tracking_old_v7"));
        return migrations;
    }

    /**
     * Adds correlation_id, access_code_used, and auth_type columns.
     */
    static ArrayList upgradeToV15SqlLines()
    {
        // Moves the table from schema 7 to schema 8. downgradeFromV15SqlLines undoes it.
        ArrayList migrations = new ArrayList<>();
        migrations.add(TableMigrations.addColumn("tr_tracking", "correlation_id", "TEXT"));
        migrations.add(TableMigrations.addColumn("tr_tracking", "access_code_used", "INTEGER(1)"));
        migrations.add(TableMigrations.addColumn("tr_tracking", "auth_type", "TEXT"));
        return migrations;
    }

    static ArrayList downgradeFromV17SqlLines()
    {
        ArrayList migrations = new ArrayList<>();
        // Reverses upgradeToV17SqlLines by rebuilding at schema 8, which removes intent_type.
        migrations.add(TableMigrations.renameTable("tr_tracking", "tr_tracking_old_v8"));
        migrations.add(TableMigrations.createTable("tr_tracking", columnTypesV8(), null));
        migrations.add(TableMigrations.copyTable("tr_tracking_old_v8", "tr_tracking", columnNamesV8()));
        migrations.add(TableMigrations.dropTable("tr_tracking_old_v8"));
        return migrations;
    }

    /**
     * Adds intent_type column.
     */
    static ArrayList upgradeToV17SqlLines()
    {
        // Brings the table to the column set that getColumnNames, toContentValues and
        // readFromCursor use.
        ArrayList migrations = new ArrayList<>();
        migrations.add(TableMigrations.addColumn("tr_tracking", "intent_type", "TEXT"));
        return migrations;
    }

    // ---------------------------------------------------------------
    // Static helpers
    // ---------------------------------------------------------------

    /**
     * Determines the tracking operation category for a session, or -1 without a session state.
     */
    static int resolveCategory(final SessionRecord session)
    {
        // A result of -1 means no category. It happens either when the config has no pairing
        // code or when the command has no tracking code.
        int category = -1;
        // session and session.config must be non-null, because both are dereferenced directly.
        if (session.config.pairingCode != null)
        {
            if (session.exitCode == 0)
            {
                // A clean exit takes its category from the command. For example, exitCode 0 with a
                // ReadAuditLog connection mode gives 2.
                category = TrackingRecord.operationCodeOf(session.connectionMode);
            }
            else
            {
                // A failed exit ignores the command. For example, exitCode 36940 gives 0x25, which
                // is 37, whatever the connection mode.
                category = TrackingRecord.mapErrorCategory(session.exitCode);
            }
        }
        return category;
    }

    /**
     * Maps a keybox error code to a tracking category.
     */
    private static int mapErrorCategory(final int errorCode)
    {
        // Any code not listed, including 0, falls to 0x28, which is 40. Worked values: 39447 gives
        // 0x23 (35), and 39468 gives 0x22 (34). The results lie from 0x22 to 0x28 and do not
        // overlap the 0 to 3 and 48 to 51 range that operationCodeOf returns.
        switch (errorCode)
        {
            case 36901:
            case 36903:
            case 36982:
            case 36983:
            case 36984:
            case 36985:
            case 36986:
            case 36989:
                return 0x24;

            case 36940:
                return 0x25;

            case 36977:
            case 36978:
            case 36979:
                return 0x26;

            case 36992:
                return 0x27;

            case 39447:
                return 0x23;

            case 39457:
            case 39466:
            case 39468:
            case 39469:
            case 39470:
                return 0x22;

            default:
                return 0x28;
        }
    }

    // ---------------------------------------------------------------
    // Population
    // ---------------------------------------------------------------

    /**
     * Copies session data into this tracking record.
     *
     * @param session the completed session record
     */
    void populateFromSession(final SessionRecord session)
    {
        // session, session.metrics, session.config, its mode and session.connectionMode must all
        // be non-null, because they are dereferenced directly. Each timer's getDuration result is
        // copied as returned.
        setDeviceBatteryStatus(session.rawBatteryStatus);
        setDeviceSerial(session.serialNumber);
        setDeviceSystemCode(session.ownerCode);
        // This may be replaced further down when the session has no device serial.
        setActivityTimestamp(session.brokerTime);
        // Timer mapping used by the upload: openLockTimer feeds OperationTotalDurationMS,
        // getTotalTime feeds OperationCommDurationMS, and sessionTimer feeds OperationDurationMS.
        setActionDuration(session.metrics.openLockTimer.getDuration());
        setKeyboxCommDuration(session.metrics.getTotalTime());
        setActiveDuration(session.metrics.sessionTimer.getDuration());
        setUserIntentDuration(session.metrics.userIntentTimer.getDuration());
        setConnectDuration(session.metrics.connectTimer.getDuration());
        setBrokerReferenceTime(session.brokerReferenceTime);
        // The counters are widened to long so they fit the INTEGER(8) columns. Widening never
        // changes a value.
        setConnectRetries((long) session.metrics.getAdjustedConnectAttempts());
        setTxMissedPacketRequestCount((long) session.metrics.txMissedPacketRequestCount);
        setTxRetryPackets((long) session.metrics.txRetryPackets);
        setTxTotalPackets((long) session.metrics.txTotalPackets);
        setRxMissedPacketRequestCount((long) session.metrics.rxMissedPacketRequestCount);
        setRxTotalPackets((long) session.metrics.rxTotalPackets);
        setBrokerTimeAdjustment((long) session.adjustedTicks);
        setKeyboxErrorCode((long) session.exitCode);
        setLastCommandId((long) session.lastCommand);
        // Stores the numeric code of the connection mode. describeOperation reads it back through
        // BrokerCommand.fromCode.
        setKbAction((long) session.connectionMode.code);
        setLogTag(session.label);
        // This is the value for a session without a keybox error. The block below replaces it when
        // exitCode is non-zero.
        setTrErrorCode(0L);
        setHostSessionId(session.sessionId);
        setBeaconMfgData(session.rawPayload);
        // RSSI stays null when the session has no scan result, so the notes key "rssi" carries no
        // value.
        setDeviceRssiLevel(session.scanResult != null ? session.scanResult.getRssi() : null);
        setSessionIntent(session.config.mode.toString());
        // The config's pairing code is read as a ConnectionState code. A null or unknown code is
        // stored as "None".
        setSessionStateOnIntent(describeSessionState(session.config.pairingCode));
        // This must run before the serial fallback below, which copies the key timestamp into the
        // activity timestamp.
        setKeyTimestamp(System.currentTimeMillis());

        // These are reset before the request check. A session without a request then stores
        // empty correlation and auth strings and a null access-code flag. intentType is assigned
        // only inside the block and otherwise keeps its current value.
        this.correlationId = "";
        this.authType = "";
        this.accessCodeUsed = null;
        if (session.config != null && session.config.request != null)
        {
            final DeviceRequest request = session.config.request;
            this.correlationId = request.correlationId;
            if (request.authentication != null)
            {
                // True only when an access code can be extracted and is non-empty. It stays null
                // when the request has no authentication.
                this.accessCodeUsed = !DataConverter.isNullOrEmpty(AuthCode.extractAccessCode(request.authentication));
                // Any code type other than 0 is reported as "module".
                this.authType = request.authentication.codeType == 0 ? "pin" : "module";
            }
            this.intentType = request.intentType;
        }

        // The framework error stays 0 whenever exitCode is 0, even if session.startSessionError is
        // set.
        if (session.exitCode != 0)
        {
            // Prefer the error reported by the session, else derive it from the keybox error code.
            if (session.startSessionError != null && session.startSessionError.getErrorCode() != null)
            {
                // The error carried by the session's start attempt takes priority over the one
                // derived from exitCode.
                setTrErrorCode((long) session.startSessionError.getErrorCode().intVal());
            }
            else
            {
                // Derived purely from exitCode, so the same keybox code always gives the same
                // framework code.
                setTrErrorCode((long) FrameworkError.toErrorCode(session.exitCode).intVal());
            }
        }

        // Without a device serial, take it from the advertisement and use the key timestamp as activity time
        if (this.deviceSerial == null || this.deviceSerial == 0)
        {
            final AdvertisementFrame advertisement = session.scanResult;
            if (advertisement != null)
            {
                // The advertisement's getTimestamp value becomes the device serial, and its
                // getSequence value becomes the system code.
                this.deviceSerial = advertisement.getTimestamp();
                this.deviceSystemCode = advertisement.getSequence();
            }
            // The activity timestamp is replaced even when there is no advertisement, so a missing
            // serial always yields activity time equal to key time.
            setActivityTimestamp(getKeyTimestamp());
        }

        // GPS location
        Location gpsLocation = session.location;
        if (gpsLocation != null)
        {
            // All four location fields are set together, or none are when the session has no
            // location. getAccuracy returns a float, which is widened to double.
            setLatitude(gpsLocation.getLatitude());
            setLongitude(gpsLocation.getLongitude());
            setLocationAccuracy((double) gpsLocation.getAccuracy());
            setLocationTimestamp(gpsLocation.getTime());
        }

        // The notes start from the config's own JSON. The keys put below are added to it, and
        // "pId", "osv" and "fwv" are later read back by buildPayload.
        final JSONObject notesJson = session.config.toJson();
        JsonUtil.put(notesJson, "plat", DeviceInfo.getDeviceModel());
        JsonUtil.put(notesJson, "osv", DeviceInfo.getOsVersion());
        JsonUtil.put(notesJson, "fwv", TRFramework.VERSION);
        // With no device in the config, "pId" is given null, and getLongFromNotes then finds no
        // permission id.
        JsonUtil.put(notesJson, "pId", session.config.device != null ? session.config.device.getPermissionId() : null);
        JsonUtil.put(notesJson, "connMode", session.connectionMode);
        JsonUtil.put(notesJson, "mtu", session.mtu);

        // "retryErrors" is always written, as an empty array when the session reports no exit
        // codes.
        ArrayList<String> errors = session.formatExitCodes();
        JSONArray errorsArray = new JSONArray();
        for (String error : errors)
        {
            errorsArray.put(error);
        }
        JsonUtil.put(notesJson, "retryErrors", errorsArray);

        // "cmdRetries" appears only when the session produces event JSON.
        final JSONObject commandRetriesJson = session.toEventJson();
        if (commandRetriesJson != null)
        {
            JsonUtil.put(notesJson, "cmdRetries", commandRetriesJson);
        }
        // The notes are stored as text in the additional_notes column and parsed again every time
        // they are read.
        setAdditionalNotes(notesJson.toString());
    }

    /**
     * Build the upload payload. Set {@code embeddedNotes} to false to place
     * the Keybox/diagnostic fields individually instead of as a Notes string.
     */
    public JSONObject buildPayload(boolean embeddedNotes)
    {
        // Values come from the stored fields, except KeyEntryDate, which is the time of this call,
        // and PermissionId, OSVersion and LibraryVersion, which come from the notes JSON.
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "DeviceSerial", getDeviceSerial());
        JsonUtil.put(json, "KeySerial", getKeySerial());
        // Each timestamp goes through formatTimestamp, so a null field becomes null rather than a
        // formatted date.
        JsonUtil.put(json, "ActivityDate", formatTimestamp(getActivityTimestamp()));
        // Throws if operationCode was never set, because getOperationCodeHex unboxes it.
        JsonUtil.put(json, "OperationCode", getOperationCodeHex());
        JsonUtil.put(json, "DownloadType", getDownloadType());
        // Always a string. It is "0" when neither the battery bytes nor the beacon data give a
        // value.
        JsonUtil.put(json, "DeviceBatteryLevel", getDeviceBatteryLevel());
        JsonUtil.put(json, "KeyholderInfo", getKeyholderInfo());
        // The system code is sent as padded hex rather than as a number.
        JsonUtil.put(json, "SystemCode", DataConverter.toPaddedHex(getDeviceSystemCode()));
        JsonUtil.put(json, "KeyTime", formatTimestamp(getKeyTimestamp()));
        JsonUtil.put(json, "Opt1", getOptField0());
        JsonUtil.put(json, "Opt2", getOptField1());
        JsonUtil.put(json, "GpsLatitude", getLatitude());
        JsonUtil.put(json, "GpsLongitude", getLongitude());
        JsonUtil.put(json, "GpsAccuracy", getLocationAccuracy());
        JsonUtil.put(json, "GpsDate", formatTimestamp(getLocationTimestamp()));
        JsonUtil.put(json, "OperationReason", getOperationReason());
        JsonUtil.put(json, "RemoteProgrammingCommandID", getRemoteProgrammingId());
        JsonUtil.put(json, "OperationDurationMS", getActiveDuration());
        JsonUtil.put(json, "OperationCommDurationMS", getKeyboxCommDuration());
        JsonUtil.put(json, "OperationConnectDurationMS", getConnectDuration());
        JsonUtil.put(json, "OperationTotalDurationMS", getActionDuration());
        JsonUtil.put(json, "OperationUserIntentDurationMS", getUserIntentDuration());
        JsonUtil.put(json, "HostEventDate", formatTimestamp(getBrokerReferenceTime()));
        // Taken at build time, so two payloads built from the same record differ in this field.
        JsonUtil.put(json, "KeyEntryDate", formatTimestamp(System.currentTimeMillis()));
        // Both error codes use toHexUpper. For example, a framework code of 0 is sent as "0" and a
        // keybox code of 36940 as "904C".
        JsonUtil.put(json, "KeyboxErrorCode", toHexUpper(getKeyboxErrorCode()));
        JsonUtil.put(json, "FrameworkErrorCode", toHexUpper(getTrErrorCode()));
        JsonUtil.put(json, "SessionStartReason", getSessionIntent());
        JsonUtil.put(json, "SessionStateOnIntent", getSessionStateOnIntent());
        // Null and false both give 0, so the upload cannot tell an unknown install flag from
        // false.
        JsonUtil.put(json, "InstallEvent", installEvent != null && installEvent ? 1 : 0);
        JsonUtil.put(json, "CorrelationId", correlationId);
        JsonUtil.put(json, "AuthType", authType);
        JsonUtil.put(json, "AccessCodeUsed", accessCodeUsed != null && accessCodeUsed ? 1 : 0);
        // Parses the notes string again. A missing or unparsable "pId" gives null.
        JsonUtil.put(json, "PermissionId", getLongFromNotes("pId"));
        JsonUtil.put(json, "IntentType", intentType);
        JsonUtil.put(json, "LastCommand", toHexUpper(getLastCommandId()));
        JsonUtil.put(json, "OSVersion", getStringFromNotes("osv"));
        JsonUtil.put(json, "LibraryVersion", getStringFromNotes("fwv"));
        // With true, the diagnostic and notes keys are nested in one "Notes" string. With false,
        // they are written straight into this payload after the fields above.
        if (embeddedNotes)
        {
            JsonUtil.put(json, "Notes", buildNotesForUpload());
        }
        else
        {
            putNotesFields(json);
        }

        return json;
    }

    private String formatTimestamp(Long unixMs)
    {
        // Milliseconds are handed to DateUtils.formatDate, and null passes through as null.
        return unixMs != null ? DateUtils.formatDate(unixMs) : null;
    }

    private String toHexUpper(Long value)
    {
        // 36940 gives "904C". Negative values give the 16-digit two's-complement form, so -1 gives
        // "FFFFFFFFFFFFFFFF".
        return value != null ? Long.toHexString(value).toUpperCase() : null;
    }

    private byte[] getBeaconMfgData()
    {
        return this.beaconMfgData;
    }

    private Long getActionDuration()
    {
        return this.actionDuration;
    }

    private Long getConnectDuration()
    {
        return this.connectDuration;
    }

    private Long getKeyboxCommDuration()
    {
        return this.keyboxCommDuration;
    }

    private Long getUserIntentDuration()
    {
        return this.userIntentDuration;
    }

    private Long getActiveDuration()
    {
        return this.activeDuration;
    }

    private String getSessionIntent()
    {
        return this.sessionIntent;
    }

    private String getSessionStateOnIntent()
    {
        return this.sessionStateOnIntent;
    }

    private String getAdditionalNotes()
    {
        return this.additionalNotes;
    }

    private String getHostSessionId()
    {
        return this.hostSessionId;
    }

    private void setOperationReason(final String reason)
    {
        this.operationReason = reason;
    }

    private void setOptField0(final String value)
    {
        this.optField0 = value;
    }

    private void setOptField1(final String value)
    {
        this.optField1 = value;
    }

    private void setRemoteProgrammingId(final Long id)
    {
        this.remoteProgrammingId = id;
    }

    private void setActionDuration(final Long duration)
    {
        this.actionDuration = duration;
    }

    private void setKeyboxCommDuration(final Long duration)
    {
        this.keyboxCommDuration = duration;
    }

    private void setConnectRetries(final Long retries)
    {
        this.connectRetries = retries;
    }

    private void setKeyboxErrorCode(final Long code)
    {
        this.keyboxErrorCode = code;
    }

    private void setTrErrorCode(final Long code)
    {
        this.trErrorCode = code;
    }

    private void setLastCommandId(final Long commandId)
    {
        this.lastCommandId = commandId;
    }

    private void setRxMissedPacketRequestCount(final Long count)
    {
        this.rxMissedPacketRequestCount = count;
    }

    private void setRxTotalPackets(final Long total)
    {
        this.rxTotalPackets = total;
    }

    private void setTxMissedPacketRequestCount(final Long count)
    {
        this.txMissedPacketRequestCount = count;
    }

    private void setTxRetryPackets(final Long count)
    {
        this.txRetryPackets = count;
    }

    private void setTxTotalPackets(final Long total)
    {
        this.txTotalPackets = total;
    }

    private void setBrokerTimeAdjustment(final Long adjustmentMs)
    {
        this.brokerTimeAdjustment = adjustmentMs;
    }

    private void setLogTag(final String tag)
    {
        this.logTag = tag;
    }

    private void setKbAction(final Long action)
    {
        this.kbAction = action;
    }

    private void setHostSessionId(final String sessionId)
    {
        this.hostSessionId = sessionId;
    }

    private void setConnectDuration(final Long duration)
    {
        this.connectDuration = duration;
    }

    private void setUserIntentDuration(final Long duration)
    {
        this.userIntentDuration = duration;
    }

    private void setActiveDuration(final Long duration)
    {
        this.activeDuration = duration;
    }

    private void setBeaconMfgData(final byte[] data)
    {
        this.beaconMfgData = data;
    }

    private void setDeviceRssiLevel(final Integer rssiLevel)
    {
        this.deviceRssiLevel = rssiLevel;
    }

    private void setSessionIntent(final String intent)
    {
        this.sessionIntent = intent;
    }

    private Integer getDeviceRssiLevel()
    {
        return this.deviceRssiLevel;
    }

    private void setSessionStateOnIntent(final String state)
    {
        this.sessionStateOnIntent = state;
    }

    private void setAdditionalNotes(final String notes)
    {
        this.additionalNotes = notes;
    }

    /**
     * Takes a primitive boolean, so after this call the field is never null.
     */
    void setInstallEvent(final boolean install)
    {
        this.installEvent = install;
    }

    /**
     * Priority order: battery bytes first, then beacon manufacturer data, then 0.
     */
    private String getDeviceBatteryLevel()
    {
        int batteryLevel = 0;
        // A single-byte or empty status is skipped, because ByteUtils.readBcd2 reads from offset 0
        // and needs two bytes here.
        if (this.deviceBatteryStatus != null && this.deviceBatteryStatus.length > 1)
        {
            batteryLevel = ByteUtils.readBcd2(this.deviceBatteryStatus, 0);
        }
        else if (this.beaconMfgData != null)
        {
            // Used only when there are no usable battery bytes. The parser's result is passed
            // through as is.
            batteryLevel = AdvertisementDataParser.parseVendorDataValue(this.beaconMfgData);
        }
        return String.valueOf(batteryLevel);
    }

    void setChecksum(final Integer value)
    {
        this.checksum = value;
    }

    void setKeySystemCode(final Long value)
    {
        this.keySystemCode = value;
    }

    Integer getChecksum()
    {
        return this.checksum;
    }

    Long getKeySystemCodeValue()
    {
        return this.keySystemCode;
    }

    String getCorrelationId()
    {
        return this.correlationId;
    }

    /**
     * Serializes the diagnostic fields as a JSON string for the Notes field.
     *
     * @return Notes
     */
    private String buildNotesForUpload()
    {
        // Builds the same keys that putNotesFields writes into a flattened payload, but serialized
        // into one string.
        JSONObject notesToUpload = new JSONObject();
        putNotesFields(notesToUpload);
        String serializedNotes = notesToUpload.toString();
        // Logs the length and full text of the notes at debug level before they are returned.
        Logger.debug(TrackingRecord.class, "formatNotesForUpload", String.format(Locale.US, "Notes for upload (%d) - %s", serializedNotes.length(), serializedNotes));
        return serializedNotes;
    }

    private void putNotesFields(final JSONObject notesToUpload)
    {
        // Counters that were never set, for example on a record read from an older row, are passed
        // to JsonUtil.put as null.
        JsonUtil.put(notesToUpload, "connRetry", getConnectRetries());
        JsonUtil.put(notesToUpload, "txTot", getTxTotalPackets());
        JsonUtil.put(notesToUpload, "rxTot", getRxTotalPackets());
        JsonUtil.put(notesToUpload, "txMiss", getTxMissedPacketRequestCount());
        JsonUtil.put(notesToUpload, "rxMiss", getRxMissedPacketRequestCount());
        JsonUtil.put(notesToUpload, "txRetry", getTxRetryPackets());
        // The last command id uses the same uppercase hex as the top-level LastCommand field.
        JsonUtil.put(notesToUpload, "lastCmd", toHexUpper(getLastCommandId()));
        // "kbAction" is left out when no connection mode code was stored. Otherwise it is a name,
        // or "Unknown-" followed by the code.
        if (this.kbAction != null)
        {
            JsonUtil.put(notesToUpload, "kbAction", describeOperation(this.kbAction.intValue()));
        }
        JsonUtil.put(notesToUpload, "logTag", getLogTag());
        JsonUtil.put(notesToUpload, "hsId", this.hostSessionId);
        JsonUtil.put(notesToUpload, "rssi", getDeviceRssiLevel());
        // The beacon bytes are sent as a hex string under "bcn".
        JsonUtil.put(notesToUpload, "bcn", DataConverter.bytesToHex(getBeaconMfgData()));
        // Like the top-level AccessCodeUsed field, null and false both give 0.
        JsonUtil.put(notesToUpload, "acUsed", this.accessCodeUsed != null && this.accessCodeUsed ? 1 : 0);
        JsonUtil.put(notesToUpload, "corId", this.correlationId);
        JsonUtil.put(notesToUpload, "auth", this.authType);
        JsonUtil.put(notesToUpload, "intent", this.intentType);
        // This runs last, so every stored notes key is written after the diagnostic keys above.
        // That covers "plat", "mtu", "retryErrors" and the config's own keys. If a notes key has
        // the same name as one above, it is written second.
        appendAdditionalNotes(notesToUpload);
    }

    private void appendAdditionalNotes(final JSONObject notesToUpload)
    {
        try
        {
            // Parses the stored notes on each call. When JsonUtil.parseObject gives null, nothing
            // is added.
            JSONObject notesInformation = JsonUtil.parseObject(this.additionalNotes);
            if (notesInformation != null)
            {
                // Keys are copied one at a time, so an exception partway through leaves the keys
                // already copied in the output.
                for (Iterator<String> notesIter = notesInformation.keys(); notesIter.hasNext();)
                {
                    String key = notesIter.next();
                    JsonUtil.put(notesToUpload, key, notesInformation.get(key));
                }
            }
        }
        catch (Exception ignored)
        {
            // The error is logged and swallowed, so the payload is still returned without the
            // remaining notes keys.
            Logger.error(TrackingRecord.class, "appendAdditionalNotes", ignored);
        }
    }

    private String getStringFromNotes(final String key)
    {
        try
        {
            // Parses the whole notes string for one key. buildPayload parses the notes four times
            // in all: three lookups plus the merge.
            JSONObject notesObject = JsonUtil.parseObject(this.additionalNotes);
            if (notesObject != null)
            {
                // An unparsable string or a missing object gives null, not an exception.
                return JsonUtil.getString(notesObject, key);
            }
        }
        catch (Exception ignored)
        {
            Logger.error(TrackingRecord.class, "getStringFromNotes", ignored);
        }
        return null;
    }

    private Long getLongFromNotes(final String key)
    {
        try
        {
            JSONObject notesObject = JsonUtil.parseObject(this.additionalNotes);
            if (notesObject != null)
            {
                // Same path as getStringFromNotes, but returns the value through JsonUtil.getLong.
                return JsonUtil.getLong(notesObject, key);
            }
        }
        catch (Exception ignored)
        {
            Logger.error(TrackingRecord.class, "getLongFromNotes", ignored);
        }
        return null;
    }

    private String getOperationCodeHex()
    {
        // Examples: 2 gives "02", 48 gives "30", and 0x28 gives "28". Values over 0xFF give more
        // than two digits, and -1 gives "FFFFFFFF", where the padding changes nothing.
        return DataConverter.padLeft(Integer.toHexString(this.operationCode).toUpperCase(), '0', 2);
    }

    String getOperationName()
    {
        // "Unknown" with no suffix means no code was stored. A stored code without a listed
        // command instead gives "Unknown-" plus its decimal value.
        String operationName = "Unknown";
        if (this.kbAction != null)
        {
            operationName = describeOperation(this.kbAction.intValue());
        }
        return operationName;
    }

    private static String describeOperation(int operationCode)
    {
        // A code that BrokerCommand.fromCode cannot map, or a command not listed below, falls
        // through to the formatted "Unknown-" text.
        final BrokerCommand command = BrokerCommand.fromCode(operationCode);
        if (command != null)
        {
            switch (command)
            {
                case None:
                    return "None";
                case ObtainKey:
                    return "Open Device";
                case SecondaryOpen:
                    return "Secondary Open";
                case ProgramBroker:
                    return "Program Broker";
                case FlashFirmware:
                    return "Flash Firmware";
                case WriteRtc:
                    return "Write RTC";
                case ReadBrokerConfig:
                    return "Read Broker Config";
                case WriteBrokerConfig:
                    return "Write Broker Config";
                case ReadOneVersion:
                    return "Read One Version";
                case ReadAllVersions:
                    return "Read All Versions";
                case VerifyAuthPermission:
                    return "Verify Auth Permission";
                case RemoteProgram:
                    return "Remote Program";
                case RemoteRtcUpdate:
                    return "Remote RTC Update";
                case StartHostSession:
                    return "Start Host Session";
                case EndHostSession:
                    return "End Host Session";
                case HostCommand:
                    return "Host Command";
                default:
                    break;
            }
        }
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "Unknown-%d", operationCode);
    }

    private String describeSessionState(final Integer state)
    {
        // Both a null code and a code unknown to ConnectionState give "None".
        if (state != null)
        {
            final ConnectionState sessionState = ConnectionState.fromCode(state);
            if (sessionState != null)
            {
                return sessionState.toString();
            }
        }
        return "None";
    }

    // ---------------------------------------------------------------
    // DbRecord interface
    // ---------------------------------------------------------------

    @Override
    public String getTableName()
    {
        // Must match the literal "tr_tracking" used by every migration step above.
        return "tr_tracking";
    }

    @Override
    public String[] getColumnNames()
    {
        // The current column set is schema 8 plus intent_type. toContentValues and readFromCursor
        // use the same names, so adding a column means changing all three together with a new
        // migration pair.
        return new String[] {
            "id", "operation_code", "key_serial", "device_serial", "device_system_code",
            "activity_timestamp", "key_timestamp", "device_battery_status",
            "latitude", "longitude", "location_accuracy", "location_timestamp",
            "operation_reason", "opt_field0", "opt_field1",
            "remote_programming_id", "action_duration", "keybox_comm_duration",
            "keyholder_info", "download_type", "broker_reference_time",
            "connect_retries", "keybox_error_code", "tr_error_code",
            "last_command_id", "rx_missed_packet_request_count", "rx_total_packets",
            "tx_missed_packet_request_count", "tx_retry_packets", "tx_total_packets",
            "broker_time_adjustment", "log_tag", "kb_action", "host_session_id",
            "connect_duration", "user_intent_duration", "active_duration",
            "beacon_mfg_data", "device_rssi_level", "session_intent", "session_state_on_intent",
            "additional_notes", "install_event", "checksum", "key_system_code",
            "correlation_id", "access_code_used", "auth_type", "intent_type"
        };
    }

    @Override
    public String[] getIndexedColumns()
    {
        // Returns SQL type strings, one per entry, rather than column names.
        return new String[] {
            "INTEGER PRIMARY KEY AUTOINCREMENT",
            "INTEGER(4)",
            "INTEGER(8)",
            "INTEGER(8)",
            "INTEGER(8)",
            "INTEGER(8)",
            "INTEGER(8)",
            "BLOB",
            "REAL",
            "REAL",
            "REAL",
            "INTEGER(8)",
            "TEXT",
            "TEXT",
            "TEXT",
            "INTEGER(8)",
            "INTEGER(8)",
            "INTEGER(8)",
            "TEXT",
            "INTEGER(4)",
            "INTEGER(8)",
            "INTEGER(8)",
            "INTEGER(8)",
            "INTEGER(8)",
            "INTEGER(8)",
            "INTEGER(8)",
            "INTEGER(8)",
            "INTEGER(8)",
            "INTEGER(8)",
            "INTEGER(8)",
            "INTEGER(8)",
            "INTEGER(8)",
            "TEXT",
            "TEXT",
            "INTEGER(8)",
            "INTEGER(8)",
            "INTEGER(8)",
            "BLOB",
            "INTEGER(4)",
            "TEXT",
            "TEXT",
            "TEXT",
            "INTEGER(1)",
            "INTEGER(4)",
            "INTEGER(8)",
            "TEXT",
            "INTEGER(1)",
            "TEXT",
            "TEXT"
        };
    }

    // ---------------------------------------------------------------
    // ContentValues serialization
    // ---------------------------------------------------------------

    @Override
    public final ContentValues toContentValues()
    {
        // Every column in getColumnNames is written, including id. Each value goes through a
        // ContentValuesHelper method chosen by the field's type.
        ContentValues values = new ContentValues();

        ContentValuesHelper.putLong(values, "id", getId());
        ContentValuesHelper.putInteger(values, "operation_code", getOperationCode());
        ContentValuesHelper.putLong(values, "key_serial", getKeySerial());
        ContentValuesHelper.putLong(values, "device_serial", getDeviceSerial());
        ContentValuesHelper.putLong(values, "device_system_code", getDeviceSystemCode());
        ContentValuesHelper.putLong(values, "activity_timestamp", getActivityTimestamp());
        ContentValuesHelper.putLong(values, "key_timestamp", getKeyTimestamp());
        ContentValuesHelper.putBlob(values, "device_battery_status", getDeviceBatteryStatus());
        ContentValuesHelper.putDouble(values, "latitude", getLatitude());
        ContentValuesHelper.putDouble(values, "longitude", getLongitude());
        ContentValuesHelper.putDouble(values, "location_accuracy", getLocationAccuracy());
        ContentValuesHelper.putLong(values, "location_timestamp", getLocationTimestamp());
        ContentValuesHelper.putString(values, "operation_reason", getOperationReason());
        ContentValuesHelper.putString(values, "opt_field0", getOptField0());
        ContentValuesHelper.putString(values, "opt_field1", getOptField1());
        ContentValuesHelper.putLong(values, "remote_programming_id", getRemoteProgrammingId());
        ContentValuesHelper.putLong(values, "action_duration", getActionDuration());
        ContentValuesHelper.putLong(values, "keybox_comm_duration", getKeyboxCommDuration());
        ContentValuesHelper.putString(values, "keyholder_info", getKeyholderInfo());
        ContentValuesHelper.putInteger(values, "download_type", getDownloadType());
        ContentValuesHelper.putLong(values, "broker_reference_time", getBrokerReferenceTime());
        ContentValuesHelper.putLong(values, "connect_retries", getConnectRetries());
        ContentValuesHelper.putLong(values, "keybox_error_code", getKeyboxErrorCode());
        ContentValuesHelper.putLong(values, "tr_error_code", getTrErrorCode());
        ContentValuesHelper.putLong(values, "last_command_id", getLastCommandId());
        ContentValuesHelper.putLong(values, "rx_missed_packet_request_count", getRxMissedPacketRequestCount());
        ContentValuesHelper.putLong(values, "rx_total_packets", getRxTotalPackets());
        ContentValuesHelper.putLong(values, "tx_missed_packet_request_count", getTxMissedPacketRequestCount());
        ContentValuesHelper.putLong(values, "tx_retry_packets", getTxRetryPackets());
        ContentValuesHelper.putLong(values, "tx_total_packets", getTxTotalPackets());
        ContentValuesHelper.putLong(values, "broker_time_adjustment", getBrokerTimeAdjustment());
        ContentValuesHelper.putString(values, "log_tag", getLogTag());
        ContentValuesHelper.putLong(values, "kb_action", getKbAction());
        ContentValuesHelper.putString(values, "host_session_id", getHostSessionId());
        ContentValuesHelper.putLong(values, "connect_duration", getConnectDuration());
        ContentValuesHelper.putLong(values, "user_intent_duration", getUserIntentDuration());
        ContentValuesHelper.putLong(values, "active_duration", getActiveDuration());
        ContentValuesHelper.putBlob(values, "beacon_mfg_data", getBeaconMfgData());
        ContentValuesHelper.putInteger(values, "device_rssi_level", getDeviceRssiLevel());
        ContentValuesHelper.putString(values, "session_intent", getSessionIntent());
        ContentValuesHelper.putString(values, "session_state_on_intent", getSessionStateOnIntent());
        ContentValuesHelper.putString(values, "additional_notes", getAdditionalNotes());
        // The Boolean fields are passed through as is, so a null flag reaches the helper as null.
        ContentValuesHelper.putBoolean(values, "install_event", installEvent);
        ContentValuesHelper.putInteger(values, "checksum", getChecksum());
        ContentValuesHelper.putLong(values, "key_system_code", getKeySystemCodeValue());
        ContentValuesHelper.putString(values, "correlation_id", correlationId);
        ContentValuesHelper.putBoolean(values, "access_code_used", accessCodeUsed);
        ContentValuesHelper.putString(values, "auth_type", authType);
        ContentValuesHelper.putString(values, "intent_type", intentType);

        return values;
    }

    @Override
    public void readFromCursor(final Cursor cursor)
    {
        // Reads every column by name, so column order in the cursor does not matter. Each value
        // overwrites the field, including the download type set by the constructor.
        setId(CursorReader.getLongObj(cursor, "id"));
        setOperationCode(CursorReader.getIntegerObj(cursor, "operation_code"));
        setKeySerial(CursorReader.getLongObj(cursor, "key_serial"));
        setDeviceSerial(CursorReader.getLongObj(cursor, "device_serial"));
        setDeviceSystemCode(CursorReader.getLongObj(cursor, "device_system_code"));
        setActivityTimestamp(CursorReader.getLongObj(cursor, "activity_timestamp"));
        setKeyTimestamp(CursorReader.getLongObj(cursor, "key_timestamp"));
        setDeviceBatteryStatus(CursorReader.getBlob(cursor, "device_battery_status"));
        setLatitude(CursorReader.getDoubleObj(cursor, "latitude"));
        setLongitude(CursorReader.getDoubleObj(cursor, "longitude"));
        setLocationAccuracy(CursorReader.getDoubleObj(cursor, "location_accuracy"));
        setLocationTimestamp(CursorReader.getLongObj(cursor, "location_timestamp"));
        setOperationReason(CursorReader.getStringObj(cursor, "operation_reason"));
        setOptField0(CursorReader.getStringObj(cursor, "opt_field0"));
        setOptField1(CursorReader.getStringObj(cursor, "opt_field1"));
        setRemoteProgrammingId(CursorReader.getLongObj(cursor, "remote_programming_id"));
        setActionDuration(CursorReader.getLongObj(cursor, "action_duration"));
        setKeyboxCommDuration(CursorReader.getLongObj(cursor, "keybox_comm_duration"));
        setKeyholderInfo(CursorReader.getStringObj(cursor, "keyholder_info"));
        setDownloadType(CursorReader.getIntegerObj(cursor, "download_type"));
        setBrokerReferenceTime(CursorReader.getLongObj(cursor, "broker_reference_time"));
        setConnectRetries(CursorReader.getLongObj(cursor, "connect_retries"));
        setKeyboxErrorCode(CursorReader.getLongObj(cursor, "keybox_error_code"));
        setTrErrorCode(CursorReader.getLongObj(cursor, "tr_error_code"));
        setLastCommandId(CursorReader.getLongObj(cursor, "last_command_id"));
        setRxMissedPacketRequestCount(CursorReader.getLongObj(cursor, "rx_missed_packet_request_count"));
        setRxTotalPackets(CursorReader.getLongObj(cursor, "rx_total_packets"));
        setTxMissedPacketRequestCount(CursorReader.getLongObj(cursor, "tx_missed_packet_request_count"));
        setTxRetryPackets(CursorReader.getLongObj(cursor, "tx_retry_packets"));
        setTxTotalPackets(CursorReader.getLongObj(cursor, "tx_total_packets"));
        setBrokerTimeAdjustment(CursorReader.getLongObj(cursor, "broker_time_adjustment"));
        setLogTag(CursorReader.getStringObj(cursor, "log_tag"));
        setKbAction(CursorReader.getLongObj(cursor, "kb_action"));
        setHostSessionId(CursorReader.getStringObj(cursor, "host_session_id"));
        setConnectDuration(CursorReader.getLongObj(cursor, "connect_duration"));
        setUserIntentDuration(CursorReader.getLongObj(cursor, "user_intent_duration"));
        setActiveDuration(CursorReader.getLongObj(cursor, "active_duration"));
        setBeaconMfgData(CursorReader.getBlob(cursor, "beacon_mfg_data"));
        setDeviceRssiLevel(CursorReader.getIntegerObj(cursor, "device_rssi_level"));
        setSessionIntent(CursorReader.getStringObj(cursor, "session_intent"));
        setSessionStateOnIntent(CursorReader.getStringObj(cursor, "session_state_on_intent"));
        setAdditionalNotes(CursorReader.getStringObj(cursor, "additional_notes"));
        // These fields have no setter and are assigned directly.
        this.installEvent = CursorReader.getBooleanObj(cursor, "install_event");
        setChecksum(CursorReader.getIntegerObj(cursor, "checksum"));
        setKeySystemCode(CursorReader.getLongObj(cursor, "key_system_code"));
        this.correlationId = CursorReader.getStringObj(cursor, "correlation_id");
        this.accessCodeUsed = CursorReader.getBooleanObj(cursor, "access_code_used");
        this.authType = CursorReader.getStringObj(cursor, "auth_type");
        this.intentType = CursorReader.getStringObj(cursor, "intent_type");
    }

    @Override
    public final String getWhereClause()
    {
        return null;
    }

    @Override
    public String getOrderBy()
    {
        return String.format("%s = ?", "id");
    }

    @Override
    public String[] getPrimaryKeys()
    {
        // The only key is the id as text. An id that was never assigned becomes the text "null",
        // because String.valueOf is given a null object.
        return new String[] { String.valueOf(getId()) };
    }

    @Override
    public JSONObject toJson()
    {
        // Always uses the embedded form, with the diagnostic fields nested in a "Notes" string.
        return buildPayload(true);
    }

    @Override
    public String toString()
    {
        // Prints the column values. Any exception while building them falls back to the default
        // object description.
        try
        {
            return toContentValues().toString();
        }
        catch (Exception e)
        {
            return super.toString();
        }
    }

    // ---------------------------------------------------------------
    // Getters & Setters
    // ---------------------------------------------------------------

    Long getId() { return this.id; }
    /**
     * Package-visible accessors below are plain field reads and writes, with no validation or
     * conversion.
     */
    Integer getOperationCode() { return this.operationCode; }
    Long getKeySerial() { return this.keySerial; }
    Long getDeviceSerial() { return this.deviceSerial; }
    Long getDeviceSystemCode() { return this.deviceSystemCode; }
    Long getActivityTimestamp() { return this.activityTimestamp; }
    Long getKeyTimestamp() { return this.keyTimestamp; }
    byte[] getDeviceBatteryStatus() { return this.deviceBatteryStatus; }
    Double getLatitude() { return this.latitude; }
    Double getLongitude() { return this.longitude; }
    Double getLocationAccuracy() { return this.locationAccuracy; }
    Long getLocationTimestamp() { return this.locationTimestamp; }
    String getOperationReason() { return this.operationReason; }
    private String getOptField0() { return this.optField0; }
    private String getOptField1() { return this.optField1; }
    Long getRemoteProgrammingId() { return this.remoteProgrammingId; }
    String getKeyholderInfo() { return this.keyholderInfo; }
    Integer getDownloadType() { return this.downloadType; }
    Long getBrokerReferenceTime() { return this.brokerReferenceTime; }
    private Long getKeyboxErrorCode() { return this.keyboxErrorCode; }
    private Long getTrErrorCode() { return this.trErrorCode; }
    private Long getLastCommandId() { return this.lastCommandId; }
    private Long getRxMissedPacketRequestCount() { return this.rxMissedPacketRequestCount; }
    private Long getRxTotalPackets() { return this.rxTotalPackets; }
    private Long getTxMissedPacketRequestCount() { return this.txMissedPacketRequestCount; }
    private Long getTxRetryPackets() { return this.txRetryPackets; }
    private Long getTxTotalPackets() { return this.txTotalPackets; }
    private Long getBrokerTimeAdjustment() { return this.brokerTimeAdjustment; }
    String getLogTag() { return this.logTag; }
    private Long getKbAction() { return this.kbAction; }
    void setId(final Long id) { this.id = id; }
    void setOperationCode(final Integer code) { this.operationCode = code; }
    void setKeySerial(final Long serial) { this.keySerial = serial; }
    void setDeviceSerial(final Long serial) { this.deviceSerial = serial; }
    void setDeviceSystemCode(final Long code) { this.deviceSystemCode = code; }
    void setActivityTimestamp(final Long timestamp) { this.activityTimestamp = timestamp; }
    void setKeyTimestamp(final Long timestamp) { this.keyTimestamp = timestamp; }
    private void setDeviceBatteryStatus(final byte[] status) { this.deviceBatteryStatus = status; }
    private void setLatitude(final Double latitudeValue) { this.latitude = latitudeValue; }
    private void setLongitude(final Double longitudeValue) { this.longitude = longitudeValue; }
    private void setLocationAccuracy(final Double accuracy) { this.locationAccuracy = accuracy; }
    private void setLocationTimestamp(final Long timestamp) { this.locationTimestamp = timestamp; }
    void setKeyholderInfo(final String info) { this.keyholderInfo = info; }
    void setDownloadType(final Integer type) { this.downloadType = type; }
    void setBrokerReferenceTime(final Long time) { this.brokerReferenceTime = time; }
    private Long getConnectRetries() { return this.connectRetries; }
}
