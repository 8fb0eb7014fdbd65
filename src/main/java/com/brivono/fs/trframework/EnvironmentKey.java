/*
 * Record pairing an integer version with a byte array, stored in the dk_environment_key table and
 * exchanged as JSON. It converts along four paths: toContentValues and readFromCursor for the
 * database, fromJson for a JSONObject with "Version" and "Data" fields, and readFromJsonReader for
 * a streaming reader where Data arrives as Base64 text. The version alone forms the primary key
 * value, and toString shows the data as hex.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;
import android.util.JsonReader;

import java.util.Locale;

import org.json.JSONObject;

final class EnvironmentKey implements DbRecord, JsonSerializable {

    private Integer environmentKeyVersion;
    private byte[] data;

    @Override
    public String getTableName() {
        return "dk_environment_key";
    }

    @Override
    public void fromJson(JSONObject serialized) {
        byte[] env_key = JsonUtil.getBytes(serialized, "Data");
        setData(env_key);

        Integer version = JsonUtil.getInteger(serialized, "Version");
        setEnvironmentKeyVersion(version);
    }

    private void clearFields() {
        environmentKeyVersion = null;
        data = null;
    }

    @Override
    public String[] getPrimaryKeys() {
        // String.valueOf turns a null version into the key "null".
        return new String[]{
                String.valueOf(getEnvironmentKeyVersion())
        };
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues returnValue;
        returnValue = new ContentValues();

        ContentValuesHelper.putInteger(returnValue, "environment_key_version", getEnvironmentKeyVersion());
        ContentValuesHelper.putBlob(returnValue, "data", getData());

        return returnValue;
    }

    @Override
    public String[] getIndexedColumns() {
        return new String[] {
                "INTEGER(4)",
                "BLOB",
        };
    }

    @Override
    public String getWhereClause() {
        return "environment_key_version";
    }

    @Override
    public String getOrderBy() {
        String returnValue;
        returnValue = String.format(
                        "%s = ?",
                        "environment_key_version"
                    );
        return returnValue;
    }

    @Override
    public void readFromCursor(Cursor cursor) {
        final String version_field = "environment_key_version";
        final String env_key_field = "data";
        // Looks both columns up by name without checks, so the cursor's projection is expected to
        // contain them.
        setEnvironmentKeyVersion(cursor.getInt(cursor.getColumnIndex(version_field)));
        setData(cursor.getBlob(cursor.getColumnIndex(env_key_field)));
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{"environment_key_version", "data"};
    }

    public EnvironmentKey() {
    }

    public void setEnvironmentKeyVersion(Integer environmentKeyVersion) {
        this.environmentKeyVersion = environmentKeyVersion;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void readFromJsonReader(JsonReader reader) {
        try {
            // Clearing first means a field absent from the JSON ends up null instead of keeping a
            // value from an earlier read.
            clearFields();

            if (reader != null) {
                reader.beginObject();

                while (reader.hasNext()) {
                    String name = reader.nextName();
                    switch (name) {
                        case "Version":
                            int version = reader.nextInt();
                            setEnvironmentKeyVersion(version);
                            break;
                        case "Data":
                            final int flags = Base64.NO_WRAP;
                            // Data is Base64 text that is decoded to the raw bytes before storing.
                            String encodedBytes = reader.nextString();
                            if (encodedBytes != null) {
                                byte[] decodedBytes = Base64.decode(encodedBytes, flags);
                                setData(decodedBytes);
                            }
                            break;
                        default:
                            // Unrecognized names are skipped so extra fields do not stop parsing.
                            reader.skipValue();
                            break;
                    }
                }

                reader.endObject();
            }
        } catch (Exception ex) {
            // Any parse error is logged and swallowed; fields set before the error keep their
            // values.
            Logger.logException(EnvironmentKey.class, "fillFromJsonReader", ex);
        }
    }

    public byte[] getData() {
        return data;
    }

    public Integer getEnvironmentKeyVersion() {
        return environmentKeyVersion;
    }

    @Override
    public String toString() {
        String returnValue;
        try {
            String dataText;
            // Null data shows as an empty string because bytesToHex returns "" for null.
            dataText = DataConverter.bytesToHex(data);
            returnValue = String.format(
                    Locale.US,
                    "version=%d, data=%s",
                    environmentKeyVersion,
                    dataText
            );
        } catch (Exception ignored) {
            // If formatting fails, the default Object representation is used.
            returnValue = super.toString();
        }
        return returnValue;
    }
}
