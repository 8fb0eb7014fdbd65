/*
 * Maps one row of tr_device_entity to fields and back, and exports the row data as JSON.
 * getColumnMap is the ordered column list per schema version, and the column definitions, column
 * names and downgrade copy are all derived from it. upgradeToV15SqlLines repeats the version 2
 * columns by hand. getSchemaVersion is fixed at 2, so toContentValues and readFromCursor always
 * handle both the version 1 and version 2 column groups. toJson writes only version 1 data under
 * its own key names, with some numbers turned into hex text.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Represents a device.
 */
class DeviceEntity implements DbRecord, JsonSerializable
{
    /**
     * table migrations that add columns to tr_device_entity.
     * @return new migrations
     */
    static ArrayList upgradeToV15SqlLines()
    {
        // Fourteen add-column steps, one per column in the version 2 block of getColumnMap, with
        // the same names and types. A column added to that block needs a matching line here, or
        // upgraded tables will lack a column that newly created tables have.
        ArrayList result = new ArrayList<>();
        result.add(TableMigrations.addColumn("tr_device_entity", "access_code", "TEXT"));
        result.add(TableMigrations.addColumn("tr_device_entity", "access_code_required", "INTEGER(4)"));
        result.add(TableMigrations.addColumn("tr_device_entity", "battery_status", "BLOB"));
        result.add(TableMigrations.addColumn("tr_device_entity", "burst_mode_duration", "INTEGER(4)"));
        result.add(TableMigrations.addColumn("tr_device_entity", "burst_mode_rate", "INTEGER(4)"));
        result.add(TableMigrations.addColumn("tr_device_entity", "burst_mode_tx_power", "INTEGER(4)"));
        result.add(TableMigrations.addColumn("tr_device_entity", "family_code", "INTEGER(4)"));
        result.add(TableMigrations.addColumn("tr_device_entity", "product_code", "INTEGER(4)"));
        result.add(TableMigrations.addColumn("tr_device_entity", "low_power_rate", "INTEGER(4)"));
        result.add(TableMigrations.addColumn("tr_device_entity", "low_power_mode_tx_power", "INTEGER(4)"));
        result.add(TableMigrations.addColumn("tr_device_entity", "module_code", "TEXT"));
        result.add(TableMigrations.addColumn("tr_device_entity", "normal_mode_rate", "INTEGER(4)"));
        result.add(TableMigrations.addColumn("tr_device_entity", "normal_mode_tx_power", "INTEGER(4)"));
        result.add(TableMigrations.addColumn("tr_device_entity", "timed_access_enabled", "INTEGER(4)"));
        return result;
    }

    /**
     * table migrations that alter the old table.
     * @return new migrations
     */
    static ArrayList downgradeFromV15SqlLines()
    {
        // Builds four steps that must run in this order: rename the table, create a fresh one
        // under the old name, copy the version 1 columns across, then drop the renamed copy.
        // Dropping earlier would lose the rows, and copying before the create would have no
        // target.
        ArrayList result = new ArrayList<>();
        String newTableName = "tr_device_entity_old_v2";
        result.add(TableMigrations.renameTable("tr_device_entity", newTableName));
        // The table is rebuilt with only the version 1 columns. Version 2 columns come from
        // upgradeToV15SqlLines.
        result.add(TableMigrations.createTable("tr_device_entity", getColumnMap(1), null));
        // Only the 19 version 1 columns are copied, so version 2 values do not survive a
        // downgrade.
        result.add(TableMigrations.copyTable(newTableName, "tr_device_entity", getColumnNamesForVersion(1)));
        result.add(TableMigrations.dropTable(newTableName));
        return result;
    }

    /**
     * Turns the ordered column map into definition strings through TableMigrations;
     * getIndexedColumns uses it with version 2.
     */
    private static String[] getCreateColumns(int schemaVersion) {
        Map cols = getColumnMap(schemaVersion);
        return TableMigrations.getColumnDefinitions(cols);
    }

    private static Map getColumnMap(int schemaVersion) {
        // LinkedHashMap keeps insertion order, so every array derived from this map lists id first
        // and puts the version 2 columns after the version 1 ones.
        Map cols = new LinkedHashMap();
        // Versions are cumulative. Version 1 gives 19 columns and version 2 gives 33; 0 or below
        // gives an empty map, and anything above 2 gives the same map as 2.
        if (schemaVersion >= 1) {
            cols.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT");           // DeviceKey
            cols.put("owner_id", "INTEGER(8)");                               // OwnerID
            cols.put("serial_number", "INTEGER(8)");                       // SerialNumber
            cols.put("system_code", "INTEGER(8)");                         // SystemCode
            cols.put("device_name_id", "INTEGER(8)");                      // DeviceName_ID
            cols.put("beacon_period_ms", "INTEGER(4)");                    // BeaconPeriodMS
            cols.put("beacon_tx_power", "INTEGER(4)");                     // BeaconTransmitPowerPercentage
            cols.put("replacement_reason", "TEXT");                           // ReplacementReason
            cols.put("firmware_set_version", "TEXT");                                // Version
            cols.put("field_list", "TEXT");                                   // Field List
            cols.put("event_data_enabled", "TEXT");                           // EventDataEnabled
            cols.put("ibeacon_enabled", "INTEGER(1)");                     // iBeaconEnabled
            cols.put("ibeacon_uuid", "TEXT");                              // iBeaconUUID
            cols.put("ibeacon_major", "INTEGER(4)");                       // iBeaconMajorVer
            cols.put("ibeacon_minor", "INTEGER(4)");                       // iBeaconMinorVer
            cols.put("ibeacon_power", "INTEGER(4)");                       // iBeaconPower
            cols.put("ibeacon_mac", "TEXT");                               // iBeaconMac
            cols.put("mac_address", "TEXT");                               // MACAddress
            cols.put("upi", "INTEGER(8)");                                    // UPI
        }

        if (schemaVersion >= 2)
        {
            cols.put("access_code", "TEXT");                                            // accessCode
            cols.put("access_code_required", "INTEGER(4)");                          // accessCodeRequired
            cols.put("battery_status", "BLOB");                                     // batteryStatus
            cols.put("burst_mode_duration", "INTEGER(4)");                           // burstModeDuration
            cols.put("burst_mode_rate", "INTEGER(4)");                               // burstModeRate
            cols.put("burst_mode_tx_power", "INTEGER(4)");                           // burstModeTxPower
            cols.put("family_code", "INTEGER(4)");                                   // familyCode
            cols.put("product_code", "INTEGER(4)");                                  // productCode
            cols.put("low_power_rate", "INTEGER(4)");                                // lowPowerRate
            cols.put("low_power_mode_tx_power", "INTEGER(4)");                       // lowPowerModeTxPower
            cols.put("module_code", "TEXT");                                            // moduleCode
            cols.put("normal_mode_rate", "INTEGER(4)");                              // normalModeRate
            cols.put("normal_mode_tx_power", "INTEGER(4)");                          // normalModeTxPower
            cols.put("timed_access_enabled", "INTEGER(4)");                          // timedAccessEnabled
        }

        return cols;
    }

    /**
     * Reduces the same ordered map to bare names. Called with version 1, it gives exactly the
     * columns the downgrade copies.
     */
    private static String[] getColumnNamesForVersion(int schemaVersion) {
        Map cols = getColumnMap(schemaVersion);
        return TableMigrations.getColumnNames(cols);
    }

    /**
     * Schema version of this class.
     */
    public final int getSchemaVersion() {
        // Because this is final and constant, both version branches in toContentValues and
        // readFromCursor always run. The value only matters if a block for a higher version is
        // added to getColumnMap and to those methods.
        return 2;
    }

    /**
     * Version 2 fields. They are written and read only in the schema >= 2 branches, and toJson
     * leaves them out.
     */
    private String accessCode;
    private Boolean accessCodeRequired;
    private byte[] batteryStatus;
    private Integer burstModeDuration;
    private Integer burstModeRate;
    private Integer burstModeTxPower;
    private Integer familyCode;
    private Integer productCode;
    private Integer lowPowerRate;
    private Integer lowPowerModeTxPower;
    private String moduleCode;
    private Integer normalModeRate;
    private Integer normalModeTxPower;
    private Boolean timedAccessEnabled;

    /**
     * Version 1 fields. The trailing numbers match the n in each field's INTEGER(n) column type.
     */
    private Long id;
    private Long ownerId;
    private Long serialNumber; // 8
    private Long systemCode; // 8
    private Long deviceNameId; // 8
    private Integer beaconPeriodMs; // 4
    private Integer beaconTxPower; // 4
    private String replacementReason;
    private String firmwareSetVersion;
    private String fieldList;
    private String eventDataEnabled;
    private Boolean ibeaconEnabled; // 1
    private String ibeaconUuid;
    private Integer ibeaconMajor; // 4
    private Integer ibeaconMinor; // 4
    /**
     * Held as a Byte even though its column is INTEGER(4); readFromCursor fills it through
     * getByteObj.
     */
    private Byte ibeaconPower; // 4
    private String ibeaconMac;
    private String macAddress;
    private Long upi; // 8

    final ArrayList items = new ArrayList<>();

    //////////////////////////
    // Properties
    //////////////////////////

    /**
     * Gets the device id.
     */
    Long getId()
    {
        return this.id;
    }

    /**
     * MAC address.
     */
    String getMacAddress()
    {
        return this.macAddress;
    }

    /**
     * Gets the owner id.
     */
    Long getOwnerId()
    {
        return this.ownerId;
    }

    /**
     * Gets the replacement reason.
     */
    String getReplacementReason()
    {
        return this.replacementReason;
    }

    /**
     * Device serial number.
     */
    Long getSerialNumber()
    {
        return this.serialNumber;
    }

    /**
     * Device system code.
     */
    Long getSystemCode()
    {
        return this.systemCode;
    }

    /**
     * Device UPI number.
     */
    Long getUpi()
    {
        return this.upi;
    }

    //////////////////////////
    // DbRecord
    //////////////////////////

    /**
     * Gets the primary key.
     */
    @Override
    public final String[] getPrimaryKeys()
    {
        // getId returns a Long, so String.valueOf takes its Object overload. A record with no id
        // therefore yields the text "null" as its key.
        return new String[]
        {String.valueOf(getId())};
    }

    /**
     * Gets the db values.
     */
    @Override
    public ContentValues toContentValues()
    {
        // Keys here must match getColumnMap exactly. Version 1 values come through getters and
        // version 2 values straight from the fields.
        ContentValues values = new ContentValues();
        int schema = getSchemaVersion();
        if (schema >= 1)
        {
            ContentValuesHelper.put(values, "id", getId());
            ContentValuesHelper.put(values, "owner_id", getOwnerId());
            ContentValuesHelper.put(values, "serial_number", getSerialNumber());
            ContentValuesHelper.put(values, "system_code", getSystemCode());
            ContentValuesHelper.put(values, "device_name_id", getDeviceNameId());
            ContentValuesHelper.put(values, "beacon_period_ms", getBeaconPeriodMs());
            ContentValuesHelper.put(values, "beacon_tx_power", getBeaconTxPower());
            ContentValuesHelper.put(values, "replacement_reason", getReplacementReason());
            ContentValuesHelper.put(values, "firmware_set_version", getFirmwareSetVersion());
            ContentValuesHelper.put(values, "field_list", getFieldList());
            ContentValuesHelper.put(values, "event_data_enabled", getEventDataEnabled());
            ContentValuesHelper.put(values, "ibeacon_enabled", getIbeaconEnabled());
            ContentValuesHelper.put(values, "ibeacon_uuid", getIbeaconUuid());
            ContentValuesHelper.put(values, "ibeacon_major", getIbeaconMajor());
            ContentValuesHelper.put(values, "ibeacon_minor", getIbeaconMinor());
            ContentValuesHelper.put(values, "ibeacon_power", getIbeaconPower());
            ContentValuesHelper.put(values, "ibeacon_mac", getIbeaconMac());
            ContentValuesHelper.put(values, "mac_address", getMacAddress());
            ContentValuesHelper.put(values, "upi", getUpi());
            // *** Update this.readFromCursor too ***
        }
        if (schema >= 2)
        {
            ContentValuesHelper.put(values, "access_code", accessCode);
            ContentValuesHelper.put(values, "access_code_required", accessCodeRequired);
            ContentValuesHelper.put(values, "battery_status", batteryStatus);
            ContentValuesHelper.put(values, "burst_mode_duration", burstModeDuration);
            ContentValuesHelper.put(values, "burst_mode_rate", burstModeRate);
            ContentValuesHelper.put(values, "burst_mode_tx_power", burstModeTxPower);
            ContentValuesHelper.put(values, "family_code", familyCode);
            ContentValuesHelper.put(values, "product_code", productCode);
            ContentValuesHelper.put(values, "low_power_rate", lowPowerRate);
            ContentValuesHelper.put(values, "low_power_mode_tx_power", lowPowerModeTxPower);
            ContentValuesHelper.put(values, "module_code", moduleCode);
            ContentValuesHelper.put(values, "normal_mode_rate", normalModeRate);
            ContentValuesHelper.put(values, "normal_mode_tx_power", normalModeTxPower);
            ContentValuesHelper.put(values, "timed_access_enabled", timedAccessEnabled);
            // *** Update this.readFromCursor too ***
        }
        return values;
    }

    /**
     * Gets the table name.
     */
    @Override
    final public String getTableName()
    {
        return "tr_device_entity";
    }

    /**
     * Gets the indexed columns to be added when table is first created.
     */
    @Override
    public String[] getIndexedColumns()
    {
        // Returns definition strings for all 33 version 2 columns, built by getCreateColumns(2).
        return getCreateColumns(2);
    }

    /**
     * Gets the where clause to use to get the records.
     */
    @Override
    final public String getWhereClause()
    {
        return null;
    }

    /**
     * Gets the order by clause to use to get the records.
     */
    @Override
    final public String getOrderBy()
    {
        return String.format("%s = ?", "id");
    }

    /**
     * Read record from cursor.
     */
    @Override
    public void readFromCursor(Cursor reader)
    {
        // Each value is looked up by column name through CursorReader, so the cursor must carry
        // the columns named here, as a query built from getColumnNames does.
        int schema =          this.getSchemaVersion();
        if (schema >= 1) {
            id = CursorReader.getLongObj(reader, "id");
            ownerId = CursorReader.getLongObj(reader, "owner_id");
            serialNumber = CursorReader.getLongObj(reader, "serial_number");
            systemCode = CursorReader.getLongObj(reader, "system_code");
            deviceNameId = CursorReader.getLongObj(reader, "device_name_id");
            beaconPeriodMs = CursorReader.getIntegerObj(reader, "beacon_period_ms");
            beaconTxPower = CursorReader.getIntegerObj(reader, "beacon_tx_power");
            replacementReason = CursorReader.getStringObj(reader, "replacement_reason");
            firmwareSetVersion = CursorReader.getStringObj(reader, "firmware_set_version");
            fieldList = CursorReader.getStringObj(reader, "field_list");
            eventDataEnabled = CursorReader.getStringObj(reader, "event_data_enabled");
            ibeaconEnabled = CursorReader.getBooleanObj(reader, "ibeacon_enabled");
            ibeaconUuid = CursorReader.getStringObj(reader, "ibeacon_uuid");
            ibeaconMajor = CursorReader.getIntegerObj(reader, "ibeacon_major");
            ibeaconMinor = CursorReader.getIntegerObj(reader, "ibeacon_minor");
            ibeaconPower = CursorReader.getByteObj(reader, "ibeacon_power");
            ibeaconMac = CursorReader.getStringObj(reader, "ibeacon_mac");
            macAddress = CursorReader.getStringObj(reader, "mac_address");
            upi = CursorReader.getLongObj(reader, "upi");
        }
        if (schema >= 2) {
            accessCode = CursorReader.getStringObj(reader, "access_code");
            accessCodeRequired = CursorReader.getBooleanObj(reader, "access_code_required");
            // battery_status is the only BLOB column and is read back as raw bytes.
            batteryStatus = CursorReader.getBlob(reader, "battery_status");
            burstModeDuration = CursorReader.getIntegerObj(reader, "burst_mode_duration");
            burstModeRate = CursorReader.getIntegerObj(reader, "burst_mode_rate");
            burstModeTxPower = CursorReader.getIntegerObj(reader, "burst_mode_tx_power");
            familyCode = CursorReader.getIntegerObj(reader, "family_code");
            productCode = CursorReader.getIntegerObj(reader, "product_code");
            lowPowerRate = CursorReader.getIntegerObj(reader, "low_power_rate");
            lowPowerModeTxPower = CursorReader.getIntegerObj(reader, "low_power_mode_tx_power");
            moduleCode = CursorReader.getStringObj(reader, "module_code");
            normalModeRate = CursorReader.getIntegerObj(reader, "normal_mode_rate");
            normalModeTxPower = CursorReader.getIntegerObj(reader, "normal_mode_tx_power");
            timedAccessEnabled = CursorReader.getBooleanObj(reader, "timed_access_enabled");
        }
    }

    /**
     * Column names as an array.
     */
    @Override
    public String[] getColumnNames()
    {
        // Gives the 33 column names in getColumnMap order, the same set that toContentValues
        // writes.
        return getColumnNamesForVersion(2);
    }

    //////////////////////////
    // JsonSerializable
    //////////////////////////

    /**
     * Converts this object to a JSON object.
     */
    @Override
    public final JSONObject toJson()
    {
        // Leaves out id and every version 2 field. Keys use their own spelling, for example
        // OwnerID for owner_id.
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "OwnerID", getOwnerId());
        JsonUtil.put(json, "SerialNumber", getSerialNumber());
        // SystemCode is omitted when null, and otherwise written as an 8-digit padded hex string
        // through HexFormatter.
        if (this.systemCode != null)
            JsonUtil.put(json, "SystemCode", HexFormatter.toPaddedHexLong(this.systemCode, 8));
        JsonUtil.put(json, "DeviceName_ID", getDeviceNameId());
        JsonUtil.put(json, "BeaconPeriodMs", getBeaconPeriodMs());
        JsonUtil.put(json, "BeaconTransmitPowerPercentage", getBeaconTxPower());
        JsonUtil.put(json, "ReplacementReason", getReplacementReason());
        // firmware_set_version is exported under the key Version.
        JsonUtil.put(json, "Version", this.firmwareSetVersion);
        JsonUtil.put(json, "FieldList", getFieldList());
        JsonUtil.put(json, "EventDataEnabled", getEventDataEnabled());
        JsonUtil.put(json, "iBeaconEnabled", getIbeaconEnabled());
        JsonUtil.put(json, "iBeaconUUID", getIbeaconUuid());
        // Major and minor go to HexFormatter with width 4 on every call, while SystemCode above
        // uses width 8 and is skipped when null.
        JsonUtil.put(json, "iBeaconMajorVer", HexFormatter.toPaddedHexInt(this.ibeaconMajor, 4));
        JsonUtil.put(json, "iBeaconMinorVer", HexFormatter.toPaddedHexInt(this.ibeaconMinor, 4));
        JsonUtil.put(json, "iBeaconPower", getIbeaconPower());
        JsonUtil.put(json, "iBeaconMac", getIbeaconMac());
        JsonUtil.put(json, "MACAddress", getMacAddress());
        JsonUtil.put(json, "UPI", getUpi());

        return json;
    }

    Integer getBeaconPeriodMs() {
        return this.beaconPeriodMs;
    }

    Integer getBeaconTxPower() {
        return this.beaconTxPower;
    }

    Long getDeviceNameId() {
        return this.deviceNameId;
    }

    String getEventDataEnabled() {
        return this.eventDataEnabled;
    }

    String getFieldList() { return this.fieldList;  }

    String getFirmwareSetVersion() {
        return this.firmwareSetVersion;
    }

    @Override
    public String toString() {

        String result;

        try {
            // Locale.US fixes the digit style. For example, id 5, serial 1234 and systemCode 255
            // give "id: 5, serialNumber: 1234, systemCode: FF".
            result = String.format(Locale.US
                    , "id: %d, serialNumber: %d, systemCode: %X"
                    , this.id
                    , this.serialNumber
                    , this.systemCode);
        } catch (Exception e) {
            // If formatting throws, the default Object text is returned instead.
            result = super.toString();
        }

        return result;
    }

    Boolean getIbeaconEnabled() {
        return this.ibeaconEnabled;
    }
    String getIbeaconMac() { return this.ibeaconMac; }
    Integer getIbeaconMajor() { return this.ibeaconMajor; }
    Integer getIbeaconMinor() { return  this.ibeaconMinor; }
    Byte getIbeaconPower() { return  this.ibeaconPower; }
    String getIbeaconUuid() { return  this.ibeaconUuid; }
}
