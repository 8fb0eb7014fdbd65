/*
 * Holds one device-name row in memory and moves it between three forms: a JSON object read by
 * fromJson, ContentValues built by toContentValues for storage in table tr_device_name, and a
 * Cursor row read back by readFromCursor. getColumnNames and getIndexedColumns are parallel arrays
 * of sixteen entries, so the column at each position takes the SQL type at the same position.
 * toContentValues and readFromCursor use the same column keys. The local id is never taken from
 * JSON; it is set only through setId or readFromCursor. The iBeacon UUID arrives as a hex string,
 * is kept as bytes and is stored as a BLOB.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Locale;

import org.json.JSONObject;

// ------------------- device_name record --------------------------

class DeviceNameRecord implements DbRecord, JsonSerializable {
    // -----------------------------------------------------------------------------------------------------------------

    private Integer beaconPeriodMs;

    Integer getBeaconPeriodMs() {
        return beaconPeriodMs;
    }

    void setBeaconPeriodMs(Integer b) {
        beaconPeriodMs = b;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private Integer beaconTransmitPowerPercentage;

    Integer getBeaconTransmitPowerPercentage() {
        return beaconTransmitPowerPercentage;
    }

    void setBeaconTransmitPowerPercentage(Integer b) {
        beaconTransmitPowerPercentage = b;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private String description;

    String getDescription() {
        return description;
    }

    void setDescription(String  b) {
        description = b;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private String deviceName;

    String getDeviceName() {
        return deviceName;
    }

    void setDeviceName(String b) {
        deviceName = b;
    }
    
       // -----------------------------------------------------------------------------------------------------------------
    
    private Long ownerId;
    
    Long getOwnerId() {
        return ownerId;
    }
    
    void setOwnerId(Long b) {
        ownerId = b;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private Long deviceNameId;

    /**
     * Id taken from the JSON key DeviceName_ID; it is kept apart from the row id returned by
     * getId.
     */
    Long getDeviceNameId() {
        return deviceNameId;
    }

    void setDeviceNameId(Long b) {
        deviceNameId = b;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private Double gpsLatitude;

    Double getGpsLatitude() {
        return gpsLatitude;
    }

    void setGpsLatitude(Double b) {
        gpsLatitude = b;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private Double gpsLongitude;

    Double getGpsLongitude() {
        return gpsLongitude;
    }

    void setGpsLongitude(Double b) {
        gpsLongitude = b;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private Boolean iBeaconEnabled;

    /**
     * May be null if set to null; toContentValues unboxes it and throws NullPointerException in
     * that case, so set it before storing.
     */
    Boolean getIBeaconEnabled() {
        return iBeaconEnabled;
    }

    void setIBeaconEnabled(Boolean b) {
        iBeaconEnabled = b;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private String eventDataEnabled;

    String getEventDataEnabled() {
        return eventDataEnabled;
    }

    void setEventDataEnabled(String b) {
        eventDataEnabled = b;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private byte[] iBeaconUuid;

    /**
     * Returns the stored array itself, so changes made by the caller change this record.
     */
    byte[] getIBeaconUuid() {
        return iBeaconUuid;
    }

    /**
     * Keeps the caller's array rather than a copy.
     */
    void setIBeaconUuid(byte[] b) {
        iBeaconUuid = b;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private Integer iBeaconMajorVer;

    Integer getIBeaconMajorVer() {
        return iBeaconMajorVer;
    }

    void setIBeaconMajorVer(Integer b) {
        iBeaconMajorVer = b;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private Integer iBeaconMinorVer;

    Integer getIBeaconMinorVer() {
        return iBeaconMinorVer;
    }

    void setIBeaconMinorVer(Integer b) {
        iBeaconMinorVer = b;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private Byte iBeaconPower;

    Byte getIBeaconPower() {
        return iBeaconPower;
    }

    void setIBeaconPower(Byte b) {
        iBeaconPower = b;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private Long id;

    /**
     * Row key; fromJson leaves it untouched, so a new record built only from JSON keeps a null id
     * until setId or readFromCursor sets it.
     */
    Long getId() {
        return id;
    }

    void setId(Long b) {
        id = b;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private Long accessCategoryId;

    Long getAccessCategoryId() {
        return accessCategoryId;
    }
    
    void setAccessCategoryId(Long b) {
        accessCategoryId = b;
    }
    
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public final void fromJson(JSONObject json) {
        // Fills every field except id from the JSON keys; what a missing key produces is decided
        // by JsonUtil's getters.
        setAccessCategoryId(JsonUtil.getLong(json, "AccessCategory_ID"));
        setOwnerId(JsonUtil.getLong(json, "OwnerID"));
        setBeaconPeriodMs(JsonUtil.getInt(json, "BeaconPeriodMs"));
        setBeaconTransmitPowerPercentage(JsonUtil.getInt(json, "BeaconTransmitPowerPercentage"));
        setDescription(JsonUtil.getString(json, "Description"));
        setDeviceName(JsonUtil.getString(json, "DeviceName"));
        setDeviceNameId(JsonUtil.getLong(json, "DeviceName_ID"));
        setGpsLatitude(JsonUtil.getDouble(json, "GPSLatitude"));
        setGpsLongitude(JsonUtil.getDouble(json, "GPSLongitude"));
        setIBeaconEnabled(JsonUtil.getBoolean(json, "iBeaconEnabled"));
        setEventDataEnabled(JsonUtil.getString(json, "EventDataEnabled"));
        // The UUID text is hex; it is turned into bytes here and written back unchanged as the
        // ibeacon_uuid BLOB.
        setIBeaconUuid(HexFormatter.hexToBytes(JsonUtil.getString(json, "iBeaconUUID")));
        setIBeaconMajorVer(JsonUtil.getInteger(json, "iBeaconMajorVer"));
        setIBeaconMinorVer(JsonUtil.getInteger(json, "iBeaconMinorVer"));
        // The cast keeps only the low 8 bits, so 200 in the JSON is stored as -56, while values
        // from -128 to 127 pass unchanged.
        setIBeaconPower((byte) JsonUtil.getInt(json, "iBeaconPower"));
    }

    // -----------------------------------------------------------------------------------------------------------------

    @Override public final String getTableName() {
        return "tr_device_name";
    }

    @Override public String[] getIndexedColumns() {
        // SQL type for each column, in the same order as getColumnNames: position 0 pairs id with
        // the autoincrement primary key, position 10 pairs ibeacon_enabled with INTEGER(1), and
        // position 12 pairs ibeacon_uuid with BLOB.
        return new String[] {
            "INTEGER PRIMARY KEY AUTOINCREMENT", "INTEGER(8)", "INTEGER(8)", "INTEGER(4)", "INTEGER(4)", "TEXT", "TEXT", "INTEGER(8)", "REAL", "REAL", "INTEGER(1)", "TEXT", "BLOB", "INTEGER(4)", "INTEGER(4)", "INTEGER(4)"        };
    }
    
    @Override
    public String[] getColumnNames() {
        // Order here must match getIndexedColumns; adding a column means adding its type at the
        // same index there and its key in toContentValues and readFromCursor.
        return new String[] {
            "id", "access_category_id", "owner_id", "beacon_period_ms", "beacon_tx_power", "desc", "device_name", "device_name_id", "gps_latitude", "gps_longitude", "ibeacon_enabled", "event_data_enabled", "ibeacon_uuid", "ibeacon_major", "ibeacon_minor", "ibeacon_power"
        };
    }

    /**
     * No filter condition is supplied for this table.
     */
    @Override public final String getWhereClause() {
        return null;
    }

    @Override public final String getOrderBy() {
        // Yields the text id = ?, a condition with one placeholder on the id column;
        // getPrimaryKeys supplies exactly one value.
        return String.format("%s = ?", "id");
    }

    @Override public final String[] getPrimaryKeys() {
        // One value, the id as text; a null id gives the four-letter text null.
        return new String[] { String.valueOf(getId()) };
    }

    /**
     * Writes all sixteen columns, id included; the boolean is stored as 1 or 0 to fit the
     * INTEGER(1) column.
     */
    @Override public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        ContentValuesHelper.putLong(cv, "id", getId());
        ContentValuesHelper.putLong(cv, "access_category_id", getAccessCategoryId());
        ContentValuesHelper.putLong(cv, "owner_id", getOwnerId());
        ContentValuesHelper.putInteger(cv, "beacon_period_ms", getBeaconPeriodMs());
        ContentValuesHelper.putInteger(cv, "beacon_tx_power", getBeaconTransmitPowerPercentage());
        ContentValuesHelper.putString(cv, "desc", getDescription());
        ContentValuesHelper.putString(cv, "device_name", getDeviceName());
        ContentValuesHelper.putLong(cv, "device_name_id", getDeviceNameId());
        ContentValuesHelper.putDouble(cv, "gps_latitude", getGpsLatitude());
        ContentValuesHelper.putDouble(cv, "gps_longitude", getGpsLongitude());
        ContentValuesHelper.putInteger(cv, "ibeacon_enabled", getIBeaconEnabled() ? 1 : 0);
        ContentValuesHelper.putString(cv, "event_data_enabled", getEventDataEnabled());
        ContentValuesHelper.putBlob(cv, "ibeacon_uuid", getIBeaconUuid());
        ContentValuesHelper.putInteger(cv, "ibeacon_major", getIBeaconMajorVer());
        ContentValuesHelper.putInteger(cv, "ibeacon_minor", getIBeaconMinorVer());
        ContentValuesHelper.putInteger(cv, "ibeacon_power", getIBeaconPower());
        return cv;
    }

    @Override public void readFromCursor(Cursor cursor) {
        // id is read with plain getLong, while the other numeric columns go through CursorReader's
        // object getters.
        setId(cursor.getLong(cursor.getColumnIndex("id")));
        setAccessCategoryId(CursorReader.getLongObj(cursor, "access_category_id"));
        setOwnerId(CursorReader.getLongObj(cursor, "owner_id"));
        setBeaconPeriodMs(CursorReader.getIntegerObj(cursor, "beacon_period_ms"));
        setBeaconTransmitPowerPercentage(CursorReader.getIntegerObj(cursor, "beacon_tx_power"));
        setDescription(cursor.getString(cursor.getColumnIndex("desc")));
        setDeviceName(cursor.getString(cursor.getColumnIndex("device_name")));
        setDeviceNameId(CursorReader.getLongObj(cursor, "device_name_id"));
        setGpsLatitude(CursorReader.getDoubleObj(cursor, "gps_latitude"));
        setGpsLongitude(CursorReader.getDoubleObj(cursor, "gps_longitude"));
        // Only a stored 1 reads back as true; 0 or any other number gives false, matching the 1 or
        // 0 written by toContentValues.
        setIBeaconEnabled(cursor.getInt(cursor.getColumnIndex("ibeacon_enabled")) == 1);
        setEventDataEnabled(cursor.getString(cursor.getColumnIndex("event_data_enabled")));
        setIBeaconUuid(cursor.getBlob(cursor.getColumnIndex("ibeacon_uuid")));
        setIBeaconMajorVer(CursorReader.getIntegerObj(cursor, "ibeacon_major"));
        setIBeaconMinorVer(CursorReader.getIntegerObj(cursor, "ibeacon_minor"));
        setIBeaconPower(CursorReader.getByteObj(cursor, "ibeacon_power"));
    }

    @Override public String toString() {
        try {
            // Locale.US keeps the %d digits independent of the device locale; if formatting
            // throws, the default Object text is returned.
            return String.format(Locale.US, "id: %d, name: %s, deviceNameId: %d", id, deviceName, deviceNameId);
        } catch (Exception e) {
            return super.toString();
        }
    }
}
