/*
 * Holds five Long values (row id, device serial number, programmed owner id, programmed system
 * code and programmed date) and converts them to and from a tr_remote_programming_completion row
 * and to JSON. The column list is written out separately in toContentValues, getIndexedColumns,
 * readFromCursor and getColumnNames, and all four must keep the same names and order. Values enter
 * through the setters, either from readFromCursor or from callers.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Locale;

import org.json.JSONObject;

/* package */ class RemoteProgrammingCompletion implements DbRecord, JsonSerializable {

    /**
     * Programmed date.
     */
    private Long programmedDate;

    /**
     * Programmed owner id.
     */
    private Long programmedOwnerId;

    /**
     * Programmed system code.
     */
    private Long programmedSystemCode;

    /**
     * Device serial number
     */
    private Long deviceSerialNumber;

    /**
     * Id of the database row.
     */
    private Long id;

    //////////////////////////
    // DbRecord
    //////////////////////////

    /**
     * Gets the primary key.
     */
    @Override
    public final String[] getPrimaryKeys() { return new String[] {String.valueOf(getId())};    }

    /**
     * Keys must match getColumnNames, and id is written along with the four data columns.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        ContentValuesHelper.put(values, "id", getId());
        ContentValuesHelper.put(values, "device_serial_number", getDeviceSerialNumber());
        ContentValuesHelper.put(values, "programmed_owner_id", getProgrammedOwnerId());
        ContentValuesHelper.put(values, "programmed_system_code", getProgrammedSystemCode());
        ContentValuesHelper.put(values, "programmed_date", getProgrammedDate());
        return values;
    }

    @Override
    final public String getTableName() { return "tr_remote_programming_completion"; }

    @Override
    public String[] getIndexedColumns() {
        // Gives one SQL type per column, paired by position with getColumnNames. A new column must
        // be added to both arrays at the same index.
        return new String[]
                {
                        "INTEGER PRIMARY KEY AUTOINCREMENT", // id
                        "INTEGER(8)", // device_serial_number
                        "INTEGER(8)", // programmed_owner_id
                        "INTEGER(8)", // programmed_system_code
                        "INTEGER(8)", // programmed_date
                };
    }

    @Override
    final public String getWhereClause() { return null; }
    @Override
    final public String getOrderBy() { return String.format("%s = ?", "id"); }

    @Override
    public void readFromCursor(Cursor reader) {
        // Reads each column by name and stores it through the matching setter.
        setId(CursorReader.getLongObj(reader, "id"));
        setDeviceSerialNumber(CursorReader.getLongObj(reader, "device_serial_number"));
        setProgrammedOwnerId(CursorReader.getLongObj(reader, "programmed_owner_id"));
        setProgrammedSystemCode(CursorReader.getLongObj(reader, "programmed_system_code"));
        setProgrammedDate(CursorReader.getLongObj(reader, "programmed_date"));
    }

    @Override
    public String[] getColumnNames() {
        // Lists the five names in the same order as the type list in getIndexedColumns.
        return  new String[]
                {
                        "id", // id
                        "device_serial_number", // device_serial_number
                        "programmed_owner_id", // programmed_owner_id
                        "programmed_system_code", // programmed_system_code
                        "programmed_date", // programmed_date
                };
    }

    //////////////////////////
    // JsonSerializable
    //////////////////////////

    @Override
    public final JSONObject toJson() {

        // The id is left out of the JSON. The date goes through DateUtils.formatDate.
        JSONObject result = new JSONObject();
        JsonUtil.put(result, "DeviceSerialNumber", deviceSerialNumber);
        JsonUtil.put(result, "ProgrammedDate", DateUtils.formatDate(programmedDate));
        JsonUtil.put(result, "ProgrammedOwner_ID", programmedOwnerId);
        // %08X pads to eight uppercase hex digits, so a system code of 6699 (0x1A2B) becomes
        // "00001A2B". A value needing more digits is printed in full, not cut.
        JsonUtil.put(result, "ProgrammedSystemCode", String.format(Locale.US, "%08X", programmedSystemCode));

        return result;
    }

    void setDeviceSerialNumber(Long deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    void setId(Long id) {
        this.id = id;
    }

    void setProgrammedDate(Long programmedDate) {
        this.programmedDate = programmedDate;
    }

    void setProgrammedOwnerId(Long programmedOwnerId) {
        this.programmedOwnerId = programmedOwnerId;
    }

    void setProgrammedSystemCode(Long programmedSystemCode) {
        this.programmedSystemCode = programmedSystemCode;
    }

    Long getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    Long getId() {
        return id;
    }

    Long getProgrammedDate() {
        return programmedDate;
    }

    Long getProgrammedOwnerId() {
        return programmedOwnerId;
    }

    Long getProgrammedSystemCode() {
        return programmedSystemCode;
    }

    @Override
    public String toString() {

        String result;

        try {
            // For example, serial 1234 and system code 255 give "deviceSerial: 1234,
            // updatedSystemCode: FF". If formatting throws, the default Object text is returned.
            result = String.format(Locale.US
                    , "deviceSerial: %d, updatedSystemCode: %X"
                    , this.deviceSerialNumber
                    , this.programmedSystemCode);
        } catch (Exception e) {
            result = super.toString();
        }

        return result;
    }
}
