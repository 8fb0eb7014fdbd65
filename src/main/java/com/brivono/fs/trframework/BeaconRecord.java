package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Data access entity that represents the tr_beacon table in the SQL database.
 */
class BeaconRecord implements DbRecord, JsonSerializable {

    /**
     * Null until the row has been stored or read back; toContentValues never writes it, so the
     * database assigns the id.
     */
    private Long rowId;
    private String scanId;
    private String mac;
    private Integer rssi;
    private byte[] beaconData;
    private Long serialNumber;
    private Long systemCode;
    private Boolean isFullBeacon;
    private Long timestamp;
    private Boolean isBackground;
    private Boolean isPhoneLocked;
    private String frameworkVersion;
    private String osVersion;
    private String osPlatform;

    private Integer batteryCapacity;
    private Integer eventCounter;
    private byte[] eventData;

    private Boolean doorUnlocked;
    private Boolean doorOpen;
    private Boolean deadbolt;
    private Boolean rtcReset;

    private Integer capabilitiesReferenceId;
    private String capabilityBits;
    private Integer capabilityFlags;

    private Boolean iBeaconEnabled;
    private Boolean oneWayRmsEnabled;
    private Boolean oneWayRmsEncryptionEnabled;
    private Boolean oplEnabled;
    private Integer productCode;

    private Boolean supportsMode4;
    private Boolean supportsMode6;
    private Boolean supportsMode7;
    private Boolean supportsMode8;

    private Boolean twoWayRmsEnabled;

    BeaconRecord() {
    }

    /**
     * Copies one received frame into a new, not yet stored record. The timestamp is the phone's
     * wall-clock time at capture. serialNumber comes from the frame's getTimestamp() and
     * systemCode from getSequence(). rowId, scanId, frameworkVersion, osVersion and osPlatform
     * stay null until their setters are called.
     */
    BeaconRecord(AdvertisementFrame frame) {
        timestamp = System.currentTimeMillis();
        mac = frame.getMac();
        isFullBeacon = frame.isTimeSequenceValid();
        systemCode = frame.getSequence();
        serialNumber = frame.getTimestamp();
        beaconData = frame.getScanRecord();
        rssi = frame.getRssi();
        isBackground = AppStateTracker.isAppInBackground();
        isPhoneLocked = AppStateTracker.isDeviceLocked();
        batteryCapacity = frame.getStatus();
        eventCounter = frame.getCounter();
        eventData = frame.getPayloadBytes();
        doorUnlocked = frame.isDoorUnlocked();
        doorOpen = frame.isDoorOpen();
        deadbolt = frame.isDeadbolt();
        rtcReset = frame.isRtcResetRequired();
        capabilitiesReferenceId = frame.minor;
        capabilityBits = frame.payload;
        capabilityFlags = frame.options;
        iBeaconEnabled = frame.isIBeaconEnabled();
        oneWayRmsEnabled = frame.isOneWayRmsEnabled();
        oneWayRmsEncryptionEnabled = frame.isOneWayRmsEncryptionEnabled();
        oplEnabled = frame.isOplEnabled();
        productCode = frame.major;
        supportsMode4 = frame.isSixOnlyMode();
        supportsMode6 = frame.isSixCompatible();
        supportsMode7 = frame.isSixAndSevenMode();
        supportsMode8 = frame.isEightMode();
        twoWayRmsEnabled = frame.isTwoWayRmsEnabled();
    }

    // region Version Upgrade Statements
    /**
     * Get a list of all new columns added in the upgrade to schema version 2.
     */
    static ArrayList upgradeToV15SqlLines() {
        // Turns an existing version 1 table into version 2 by adding each new column in place.
        // Names and types must stay identical to the version 2 block of columnsForVersion, or an
        // upgraded table and a freshly created one end up declared differently.
        ArrayList statements = new ArrayList();
        statements.add(TableMigrations.addColumn("tr_beacon", "capabilities_reference_id", "INTEGER(4)"));
        statements.add(TableMigrations.addColumn("tr_beacon", "capability_bits", "TEXT"));
        statements.add(TableMigrations.addColumn("tr_beacon", "capability_flags", "INTEGER(4)"));
        statements.add(TableMigrations.addColumn("tr_beacon", "i_beacon_enabled", "INTEGER(4)"));
        statements.add(TableMigrations.addColumn("tr_beacon", "one_way_rms_enabled", "INTEGER(4)"));
        statements.add(TableMigrations.addColumn("tr_beacon", "one_way_rms_encryption_enabled", "INTEGER(4)"));
        statements.add(TableMigrations.addColumn("tr_beacon", "opl_enabled", "INTEGER(4)"));
        statements.add(TableMigrations.addColumn("tr_beacon", "product_code", "INTEGER(4)"));
        statements.add(TableMigrations.addColumn("tr_beacon", "supports_mode_4", "INTEGER(4)"));
        statements.add(TableMigrations.addColumn("tr_beacon", "supports_mode_6", "INTEGER(4)"));
        statements.add(TableMigrations.addColumn("tr_beacon", "supports_mode_7", "INTEGER(4)"));
        statements.add(TableMigrations.addColumn("tr_beacon", "supports_mode_8", "INTEGER(4)"));
        statements.add(TableMigrations.addColumn("tr_beacon", "two_way_rms_enabled", "INTEGER(4)"));
        return statements;
    }

    /**
     * Get a list of all statements to upgrade the table.
     */
    static ArrayList downgradeFromV15SqlLines() {
        // Rebuilds tr_beacon with the version 1 column set. The order is fixed: rename aside,
        // create the new table, copy the version 1 columns across, then drop the old table. The
        // copy needs both tables to exist, and dropping any earlier would lose the rows.
        ArrayList statements = new ArrayList();
        statements.add(TableMigrations.renameTable("tr_beacon", "tr_beacon_old_v2"));
        statements.add(TableMigrations.createTable("tr_beacon", columnsForVersion(1), null));
        statements.add(TableMigrations.copyTable("tr_beacon_old_v2", "tr_beacon", columnNamesForVersion(1)));
        statements.add(TableMigrations.dropTable("tr_beacon_old_v2"));
        return statements;
    }

    private static String[] columnNamesForVersion(int version) {
        return TableMigrations.getColumnNames(columnsForVersion(version));
    }

    private static String[] columnDefinitionsForVersion(int version) {
        return TableMigrations.getColumnDefinitions(columnsForVersion(version));
    }

    /**
     * Column sets are cumulative: version 2 is the version 1 columns followed by the version 2
     * columns, and a version below 1 gives an empty map. LinkedHashMap keeps insertion order, so
     * the name and definition arrays derived from it line up index by index, with id first.
     */
    private static Map columnsForVersion(int version) {
        Map columns = new LinkedHashMap();
        if (version >= 1) {
            columns.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT");
            columns.put("scan_id", "TEXT");
            columns.put("mac", "TEXT");
            columns.put("rssi", "INTEGER(4)");
            columns.put("beacon_data", "BLOB");
            columns.put("serial_number", "INTEGER(8)");
            columns.put("system_code", "INTEGER(8)");
            columns.put("is_full_beacon", "INTEGER(4)");
            columns.put("timestamp", "INTEGER(8)");
            columns.put("is_background", "INTEGER(4)");
            columns.put("is_phone_locked", "INTEGER(4)");
            columns.put("framework_version", "TEXT");
            columns.put("os_version", "TEXT");
            columns.put("os_platform", "TEXT");
            columns.put("battery_capacity", "INTEGER(4)");
            columns.put("event_counter", "INTEGER(4)");
            columns.put("event_data", "BLOB");
            columns.put("door_unlocked", "INTEGER(4)");
            columns.put("door_open", "INTEGER(4)");
            columns.put("deadbolt", "INTEGER(4)");
            columns.put("rtc_reset", "INTEGER(4)");
        }

        // Must stay in step with upgradeToV15SqlLines, which adds these same columns to
        // tables created at version 1.
        if (version >= 2) {
            columns.put("capabilities_reference_id", "INTEGER(4)");
            columns.put("capability_bits", "TEXT");
            columns.put("capability_flags", "INTEGER(4)");
            columns.put("i_beacon_enabled", "INTEGER(4)");
            columns.put("one_way_rms_enabled", "INTEGER(4)");
            columns.put("one_way_rms_encryption_enabled", "INTEGER(4)");
            columns.put("opl_enabled", "INTEGER(4)");
            columns.put("product_code", "INTEGER(4)");
            columns.put("supports_mode_4", "INTEGER(4)");
            columns.put("supports_mode_6", "INTEGER(4)");
            columns.put("supports_mode_7", "INTEGER(4)");
            columns.put("supports_mode_8", "INTEGER(4)");
            columns.put("two_way_rms_enabled", "INTEGER(4)");
        }

        return columns;
    }
    // endregion

    // region Getters
    String getFrameworkVersion() {
        return frameworkVersion;
    }

    byte[] getBeaconData() {
        return beaconData;
    }

    String getMac() {
        return mac;
    }

    Long getSerialNumber() {
        return serialNumber;
    }

    Long getSystemCode() {
        return systemCode;
    }

    Long getTimestamp() {
        return timestamp;
    }

    Long getRowId() {
        return rowId;
    }

    Boolean getPhoneLocked() {
        return isPhoneLocked;
    }

    Boolean getFullBeacon() {
        return isFullBeacon;
    }

    Boolean getBackground() {
        return isBackground;
    }

    public Boolean getDeadbolt() {
        return deadbolt;
    }

    public Integer getEventCounter() {
        return eventCounter;
    }

    public Integer getBatteryCapacity() {
        return batteryCapacity;
    }

    public byte[] getEventData() {
        return eventData;
    }

    public Boolean getDoorOpen() {
        return doorOpen;
    }

    public Boolean getDoorUnlocked() {
        return doorUnlocked;
    }

    Integer getRssiValue() {
        return rssi;
    }

    public Boolean getRtcReset() {
        return rtcReset;
    }

    String getOsPlatform() {
        return osPlatform;
    }

    String getOsVersion() {
        return osVersion;
    }

    String getScanId() {
        return scanId;
    }
    // endregion

    // region Setters
    void setFrameworkVersion(String frameworkVersion) {
        this.frameworkVersion = frameworkVersion;
    }

    void setRowId(Long id) {
        this.rowId = id;
    }

    void setMac(String mac) {
        this.mac = mac;
    }

    void setSerialNumber(Long serialNumber) {
        this.serialNumber = serialNumber;
    }

    void setSystemCode(Long systemCode) {
        this.systemCode = systemCode;
    }

    void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    void setBeaconData(byte[] data) {
        this.beaconData = data;
    }

    void setPhoneLocked(Boolean isPhoneLocked) {
        this.isPhoneLocked = isPhoneLocked;
    }

    void setFullBeacon(Boolean isFullBeacon) {
        this.isFullBeacon = isFullBeacon;
    }

    void setBackground(Boolean isBackground) {
        this.isBackground = isBackground;
    }

    void setRssi(Integer rssi) {
        this.rssi = rssi;
    }

    public void setBatteryCapacity(Integer batteryCapacity) {
        this.batteryCapacity = batteryCapacity;
    }

    public void setEventCounter(Integer eventCounter) {
        this.eventCounter = eventCounter;
    }

    public void setEventData(byte[] eventData) {
        this.eventData = eventData;
    }

    public void setDoorUnlocked(Boolean doorUnlocked) {
        this.doorUnlocked = doorUnlocked;
    }

    public void setDoorOpen(Boolean doorOpen) {
        this.doorOpen = doorOpen;
    }

    public void setDeadbolt(Boolean deadbolt) {
        this.deadbolt = deadbolt;
    }

    public void setRtcReset(Boolean rtcReset) {
        this.rtcReset = rtcReset;
    }

    void setOsPlatform(String platform) {
        this.osPlatform = platform;
    }

    void setOsVersion(String version) {
        this.osVersion = version;
    }

    void setScanId(String scanId) {
        this.scanId = scanId;
    }
    // endregion

    // region DbRecord overrides
    @Override
    public final String getTableName() {
        return "tr_beacon";
    }

    @Override
    public String[] getColumnNames() {
        return columnNamesForVersion(getVersion());
    }

    /**
     * Returns every column definition of the current version, not a subset.
     */
    @Override
    public String[] getIndexedColumns() {
        return columnDefinitionsForVersion(getVersion());
    }

    @Override
    public final String getWhereClause() {
        return null;
    }

    @Override
    public final String getOrderBy() {
        return String.format("%s = ?", "id");
    }

    /**
     * If rowId is still null, String.valueOf yields the text "null" rather than throwing.
     */
    @Override
    public final String[] getPrimaryKeys() {
        return new String[]
                {
                        String.valueOf(getRowId())
                };
    }

    /**
     * Selects which column blocks are read, written and declared. A new version needs a matching
     * block in columnsForVersion, readFromCursor and toContentValues, plus migration statements.
     */
    public final int getVersion() {
        return 2;
    }

    /**
     * The version 1 columns must all be in the cursor, because getColumnIndex returns -1 for a
     * missing one. Flags are compared with 1, so only a stored 1 reads as true and any other value
     * reads as false, never null.
     */
    @Override
    public final void readFromCursor(Cursor cursor) {
        int version = getVersion();
        if (version >= 1) {
            setRowId(cursor.getLong(cursor.getColumnIndex("id")));
            setScanId(cursor.getString(cursor.getColumnIndex("scan_id")));
            setMac(cursor.getString(cursor.getColumnIndex("mac")));
            setRssi(cursor.getInt(cursor.getColumnIndex("rssi")));
            setBeaconData(cursor.getBlob(cursor.getColumnIndex("beacon_data")));
            setSerialNumber(cursor.getLong(cursor.getColumnIndex("serial_number")));
            setSystemCode(cursor.getLong(cursor.getColumnIndex("system_code")));
            setFullBeacon(cursor.getInt(cursor.getColumnIndex("is_full_beacon")) == 1);
            setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
            setBackground(cursor.getInt(cursor.getColumnIndex("is_background")) == 1);
            setPhoneLocked(cursor.getInt(cursor.getColumnIndex("is_phone_locked")) == 1);
            setFrameworkVersion(cursor.getString(cursor.getColumnIndex("framework_version")));
            setOsVersion(cursor.getString(cursor.getColumnIndex("os_version")));
            setOsPlatform(cursor.getString(cursor.getColumnIndex("os_platform")));
            setBatteryCapacity(cursor.getInt(cursor.getColumnIndex("battery_capacity")));
            setEventCounter(cursor.getInt(cursor.getColumnIndex("event_counter")));
            setEventData(cursor.getBlob(cursor.getColumnIndex("event_data")));
            setDoorUnlocked(cursor.getInt(cursor.getColumnIndex("door_unlocked")) == 1);
            setDoorOpen(cursor.getInt(cursor.getColumnIndex("door_open")) == 1);
            setDeadbolt(cursor.getInt(cursor.getColumnIndex("deadbolt")) == 1);
            setRtcReset(cursor.getInt(cursor.getColumnIndex("rtc_reset")) == 1);
        }

        if (version >= 2) {
            // The version 2 columns go through CursorReader instead of the raw cursor getters used
            // above.
            capabilitiesReferenceId = CursorReader.getIntegerObj(cursor, "capabilities_reference_id");
            capabilityBits = CursorReader.getStringOrDefault(cursor, "capability_bits", null);
            capabilityFlags = CursorReader.getIntegerObj(cursor, "capability_flags");
            iBeaconEnabled = CursorReader.getBooleanObj(cursor, "i_beacon_enabled");
            oneWayRmsEnabled = CursorReader.getBooleanObj(cursor, "one_way_rms_enabled");
            oneWayRmsEncryptionEnabled = CursorReader.getBooleanObj(cursor, "one_way_rms_encryption_enabled");
            oplEnabled = CursorReader.getBooleanObj(cursor, "opl_enabled");
            productCode = CursorReader.getIntegerObj(cursor, "product_code");
            supportsMode4 = CursorReader.getBooleanObj(cursor, "supports_mode_4");
            supportsMode6 = CursorReader.getBooleanObj(cursor, "supports_mode_6");
            supportsMode7 = CursorReader.getBooleanObj(cursor, "supports_mode_7");
            supportsMode8 = CursorReader.getBooleanObj(cursor, "supports_mode_8");
            twoWayRmsEnabled = CursorReader.getBooleanObj(cursor, "two_way_rms_enabled");
        }
    }

    /**
     * id is left out, so writing these values never sets or changes the primary key.
     */
    @Override
    public final ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        int version = getVersion();
        if (version >= 1) {
            ContentValuesHelper.putString(values, "mac", getMac());
            ContentValuesHelper.putString(values, "scan_id", getScanId());
            ContentValuesHelper.putInteger(values, "rssi", getRssiValue());
            ContentValuesHelper.putBlob(values, "beacon_data", getBeaconData());
            ContentValuesHelper.putLong(values, "serial_number", getSerialNumber());
            ContentValuesHelper.putLong(values, "system_code", getSystemCode());
            // The three app-state flags are always written as 0 or 1, with null stored as 0. They
            // therefore read back as false, not null.
            ContentValuesHelper.putInteger(values, "is_full_beacon", getFullBeacon() != null && getFullBeacon() ? 1 : 0);
            ContentValuesHelper.putLong(values, "timestamp", getTimestamp());
            ContentValuesHelper.putInteger(values, "is_background", getBackground() != null && getBackground() ? 1 : 0);
            ContentValuesHelper.putInteger(values, "is_phone_locked", getPhoneLocked() != null && getPhoneLocked() ? 1 : 0);
            ContentValuesHelper.putString(values, "framework_version", getFrameworkVersion());
            ContentValuesHelper.putString(values, "os_version", getOsVersion());
            ContentValuesHelper.putString(values, "os_platform", getOsPlatform());
            ContentValuesHelper.putInteger(values, "battery_capacity", getBatteryCapacity());
            ContentValuesHelper.putInteger(values, "event_counter", getEventCounter());
            ContentValuesHelper.putBlob(values, "event_data", getEventData());
            // The door flags go through putBoolean instead of the explicit 0/1 mapping used for
            // the app-state flags.
            ContentValuesHelper.putBoolean(values, "door_unlocked", getDoorUnlocked());
            ContentValuesHelper.putBoolean(values, "door_open", getDoorOpen());
            ContentValuesHelper.putBoolean(values, "deadbolt", getDeadbolt());
            ContentValuesHelper.putBoolean(values, "rtc_reset", getRtcReset());
        }
        if (version >= 2) {
            ContentValuesHelper.putInteger(values, "capabilities_reference_id", capabilitiesReferenceId);
            ContentValuesHelper.putString(values, "capability_bits", capabilityBits);
            ContentValuesHelper.putInteger(values, "capability_flags", capabilityFlags);
            ContentValuesHelper.putBoolean(values, "i_beacon_enabled", iBeaconEnabled);
            ContentValuesHelper.putBoolean(values, "one_way_rms_enabled", oneWayRmsEnabled);
            ContentValuesHelper.putBoolean(values, "one_way_rms_encryption_enabled", oneWayRmsEncryptionEnabled);
            ContentValuesHelper.putBoolean(values, "opl_enabled", oplEnabled);
            ContentValuesHelper.putInteger(values, "product_code", productCode);
            ContentValuesHelper.putBoolean(values, "supports_mode_4", supportsMode4);
            ContentValuesHelper.putBoolean(values, "supports_mode_6", supportsMode6);
            ContentValuesHelper.putBoolean(values, "supports_mode_7", supportsMode7);
            ContentValuesHelper.putBoolean(values, "supports_mode_8", supportsMode8);
            ContentValuesHelper.putBoolean(values, "two_way_rms_enabled", twoWayRmsEnabled);
        }
        return values;
    }
    // endregion

    // region JsonSerializable overrides
    @Override
    public final JSONObject toJson() {
        // The keys are the external field names. The version 2 capability fields and the raw
        // beaconData are not included. SystemCode is written as padded hex, EventData as hex text,
        // and LastUpdate is the capture timestamp formatted by DateUtils.
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "SerialNumber", getSerialNumber());
        JsonUtil.put(json, "RSSI", getRssiValue());
        JsonUtil.put(json, "MACAddress", getMac());
        JsonUtil.put(json, "LastUpdate", DateUtils.formatDate(getTimestamp()));
        JsonUtil.put(json, "SystemCode", DataConverter.toPaddedHex(getSystemCode()));
        JsonUtil.put(json, "BatteryCapacity", getBatteryCapacity());
        JsonUtil.put(json, "EventCounter", getEventCounter());
        JsonUtil.put(json, "EventData", HexFormatter.bytesToHex(getEventData()));
        JsonUtil.put(json, "DoorUnlocked", getDoorUnlocked());
        JsonUtil.put(json, "DoorOpen", getDoorOpen());
        JsonUtil.put(json, "Deadbolt", getDeadbolt());
        JsonUtil.put(json, "RTCResetRequired", getRtcReset());
        JsonUtil.put(json, "ScanID", getScanId());
        JsonUtil.put(json, "IsFullBeacon", getFullBeacon());
        JsonUtil.put(json, "IsAppBackgrounded", getBackground());
        JsonUtil.put(json, "IsPhoneLocked", getPhoneLocked());
        JsonUtil.put(json, "FrameworkVersion", getFrameworkVersion());
        JsonUtil.put(json, "OSVersion", getOsVersion());
        JsonUtil.put(json, "Platform", getOsPlatform());
        return json;
    }
    // endregion
}
