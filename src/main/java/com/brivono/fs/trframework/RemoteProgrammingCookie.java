/*
 * Holds one remote-programming cookie record and moves it between two forms: a JSON object read by
 * fromJson, and a database row written by toContentValues and read by readFromCursor. The cookie
 * number is the primary key. The JSON keys differ from the column names, and the system code
 * arrives in JSON as a hex string but is stored as a number.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Locale;

import org.json.JSONObject;

class RemoteProgrammingCookie
    implements DbRecord,
               JsonSerializable
{
    private byte[] data;
    private Long deviceSerialNumber;
    private Long number;
    private Long ownerId;
    private Long newSystemCode;

    byte[] getData()
    {
        return data;
    }

    Long getDeviceSerialNumber()
    {
        return deviceSerialNumber;
    }

    Long getNumber()
    {
        return number;
    }

    Long getOwnerId()
    {
        return ownerId;
    }

    Long getNewSystemCode()
    {
        return newSystemCode;
    }

    @Override
    public final String getTableName()
    {
        return "tr_remote_programming_cookie";
    }

    @Override
    public final void fromJson(JSONObject jo)
    {
        number = JsonUtil.getLong(jo, "CookieNum");
        deviceSerialNumber = JsonUtil.getLong(jo, "DeviceSerialNumber");
        data = JsonUtil.getBytes(jo, "Data");
        ownerId = JsonUtil.getLong(jo, "Owner_ID");
        // NewSystemCode is parsed as base 16, so "1A" becomes 26; a null or non-hex string makes
        // Long.parseLong throw NumberFormatException, after the earlier fields have already been
        // set.
        newSystemCode = Long.parseLong(JsonUtil.getString(jo, "NewSystemCode"), 16);
    }

    @Override
    public final String[] getPrimaryKeys()
    {
        // A null number becomes the text "null", since String.valueOf receives an object here.
        return new String[]{ String.valueOf(getNumber()) };
    }

    @Override
    public ContentValues toContentValues()
    {
        ContentValues cv = new ContentValues();
        ContentValuesHelper.put(cv, "number", getNumber());
        ContentValuesHelper.put(cv, "device_serial_number", getDeviceSerialNumber());
        ContentValuesHelper.put(cv, "data", getData());
        ContentValuesHelper.put(cv, "owner_id", getOwnerId());
        ContentValuesHelper.put(cv, "updated_system_code", getNewSystemCode());

        return cv;
    }

    @Override
    public String[] getIndexedColumns()
    {
        // The types are matched to getColumnNames by position: data is a BLOB and the four numeric
        // columns are declared INTEGER(8).
        return new String[]
        { "INTEGER(8)", "INTEGER(8)", "BLOB", "INTEGER(8)", "INTEGER(8)" };
    }

    @Override
    public final String getWhereClause()
    {
        return "number";
    }

    @Override
    public final String getOrderBy()
    {
        return String.format("%s = ?", "number");
    }

    @Override
    public void readFromCursor(Cursor cursor)
    {
        // Reads back the same five column names that toContentValues writes; renaming a column
        // requires changing both methods.
        number = CursorReader.getLongObj(cursor, "number");
        deviceSerialNumber = CursorReader.getLongObj(cursor, "device_serial_number");
        data = CursorReader.getBlob(cursor, "data");
        ownerId = CursorReader.getLongObj(cursor, "owner_id");
        newSystemCode = CursorReader.getLongObj(cursor, "updated_system_code");
    }

    @Override
    public String[] getColumnNames()
    {
        // This order must match getIndexedColumns.
        return new String[]
        { "number", "device_serial_number", "data", "owner_id", "updated_system_code" };
    }

    @Override
    public String toString()
    {
        try
        {
            // Any failure while formatting, such as one from the hex conversion, falls back to
            // Object's default text.
            return String.format(Locale.US, "number: %d, data: %s", number, DataConverter.bytesToHex(data));
        }
        catch(Exception ex)
        {
            return super.toString();
        }
    }
}
