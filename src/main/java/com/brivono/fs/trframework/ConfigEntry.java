/*
 * Holds one typed configuration value under a string key and maps it to and from rows of the
 * tr_config table, using columns id, type and val. Each typed setter records a ValueType along
 * with the value, so the last setter called decides which field toString and toContentValues read.
 * The type column stores the enum constant's name, and readFromCursor uses it to choose how the
 * val column is parsed back into the matching field.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

final class ConfigEntry implements DbRecord {
    /**
     * Constant names are stored verbatim in the type column, so renaming a constant makes rows
     * saved under the old name fail in valueOf when they are read.
     */
    public enum ValueType {
        Integer,
        Long,
        String,
        Blob,
        Double
    }

    private String key;
    private ValueType valueType;

    /**
     * The value fields are boxed so that an unset value is null; a field only means something
     * while valueType matches it.
     */
    private Integer intValue;
    private Long longValue;
    private String stringValue;
    private byte[] blobValue;
    private Double doubleValue;

    public final String getKey() { return this.key; }
    public final void setKey(String key) { this.key = key; }

    public final ValueType getValueType() { return this.valueType; }
    public final void setValueType(ValueType valueType) { this.valueType = valueType; }

    /**
     * This unboxes intValue, so it throws NullPointerException when no int value has been set or
     * read; getBooleanObject avoids that by checking for null first.
     */
    public final int getIntValue() { return this.intValue; }
    /**
     * Setting a value also switches valueType but leaves the other value fields as they were, so
     * an older value can remain in a field that no longer matches the type.
     */
    public final void setIntValue(int value) {
        this.setValueType(ValueType.Integer);
        this.intValue = value;
    }

    public final long getLongValue() { return this.longValue; }
    public final void setLongValue(long value) {
        this.setValueType(ValueType.Long);
        this.longValue = value;
    }

    public final String getStringValue() { return this.stringValue; }
    public final void setStringValue(String value) {
        this.setValueType(ValueType.String);
        this.stringValue = value;
    }

    public final byte[] getBlobValue() { return this.blobValue; }
    public final void setBlobValue(byte[] value) {
        this.setValueType(ValueType.Blob);
        this.blobValue = value;
    }

    public final double getDoubleValue() { return this.doubleValue; }
    public final void setDoubleValue(double value) {
        this.setValueType(ValueType.Double);
        this.doubleValue = value;
    }

    /**
     * Only a stored 1 counts as true; any other int, such as 0 or 2, reads as false.
     */
    public final boolean getBooleanValue() { return (this.getIntValue() == 1); }
    public final Boolean getBooleanObject() {
        Integer val = this.intValue;
        if (val == null) { return null; }
        return (val == 1);
    }
    public final void setBooleanValue(boolean value) { this.setIntValue(value ? 1 : 0); }

    /**
     * Returns 0.0f instead of throwing when no double is held, and otherwise narrows the double to
     * float.
     */
    public final float getFloatValue() {
        Double val = this.doubleValue;
        if (val == null) { return 0.0f; }
        return val.floatValue();
    }

    /**
     * Renders only the field that matches valueType, with blobs turned into hex by DataConverter.
     * A null valueType makes the switch throw NullPointerException, which toString catches.
     */
    private String valueAsString() {
        String result;
        switch (this.valueType) {
            case Integer:
                result = String.valueOf(this.getIntValue());
                break;
            case Long:
                result = String.valueOf(this.getLongValue());
                break;
            case String:
                result = this.getStringValue();
                break;
            case Blob:
                result = DataConverter.bytesToHex(this.getBlobValue());
                break;
            case Double:
                result = String.valueOf(this.getDoubleValue());
                break;
            default:
                result = "null";
                break;
        }
        return result;
    }

    public ConfigEntry() { }
    public ConfigEntry(String key, int value) {
        this.setKey(key);
        this.setIntValue(value);
    }
    public ConfigEntry(String key, long value) {
        this.setKey(key);
        this.setLongValue(value);
    }
    public ConfigEntry(String key, String value) {
        this.setKey(key);
        this.setStringValue(value);
    }
    public ConfigEntry(String key, byte[] value) {
        this.setKey(key);
        this.setBlobValue(value);
    }
    public ConfigEntry(String key, double value) {
        this.setKey(key);
        this.setDoubleValue(value);
    }
    public ConfigEntry(String key, boolean value) {
        this.setKey(key);
        this.setBooleanValue(value);
    }

    @Override
    public final String getTableName() { return "tr_config"; }

    @Override
    public final String[] getPrimaryKeys() {
        return new String[] { this.getKey() };
    }

    @Override
    public final void readFromCursor(Cursor cursor) {
        this.setKey(cursor.getString(cursor.getColumnIndex("id")));
        // valueOf throws IllegalArgumentException when the stored name matches no constant.
        this.setValueType(ValueType.valueOf(cursor.getString(cursor.getColumnIndex("type"))));
        // Clears every value field first, so a reused entry keeps only the value read for this
        // row.
        intValue = null;
        longValue = null;
        stringValue = null;
        blobValue = null;
        doubleValue = null;
        int idx = cursor.getColumnIndex("val");
        switch (this.valueType) {
            case Integer:
                // Numeric types are stored as text and parsed here: a val of "42" with type
                // Integer gives 42, and text that does not parse throws NumberFormatException.
                this.setIntValue(Integer.parseInt(cursor.getString(idx)));
                break;
            case Long:
                this.setLongValue(Long.parseLong(cursor.getString(idx)));
                break;
            case String:
                this.setStringValue(cursor.getString(idx));
                break;
            case Blob:
                // Blobs are read as raw bytes rather than parsed from text.
                this.setBlobValue(cursor.getBlob(idx));
                break;
            case Double:
                this.setDoubleValue(Double.parseDouble(cursor.getString(idx)));
                break;
            default:
                break;
        }
    }

    @Override
    public final ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        ContentValuesHelper.putString(values, "id", this.getKey());
        // name() is called on the current type, so this throws when no type has been set.
        ContentValuesHelper.putString(values, "type", this.getValueType().name());
        // Only the field matching valueType goes into val; the other value fields are not written.
        switch (this.valueType) {
            case Integer:
                ContentValuesHelper.putInteger(values, "val", this.getIntValue());
                break;
            case Long:
                ContentValuesHelper.putLong(values, "val", this.getLongValue());
                break;
            case String:
                ContentValuesHelper.putString(values, "val", this.getStringValue());
                break;
            case Blob:
                ContentValuesHelper.putBlob(values, "val", this.getBlobValue());
                break;
            case Double:
                ContentValuesHelper.putDouble(values, "val", this.getDoubleValue());
                break;
            default:
                break;
        }
        return values;
    }

    @Override
    public final String[] getColumnNames() {
        return new String[] { "id", "type", "val" };
    }

    @Override
    public final String[] getIndexedColumns() {
        return new String[] { "TEXT", "INTEGER(4)", "TEXT" };
    }

    @Override
    public final String getWhereClause() { return "id"; }

    @Override
    public final String getOrderBy() {
        return String.format("%s = ?", "id");
    }

    @Override
    public String toString() {
        // Falls back to Object.toString when formatting throws, for example when valueType is
        // null.
        try {
            return String.format("field=%s, type=%s, value=%s",
                    this.getKey(), this.getValueType(), this.valueAsString());
        } catch (Exception dotEx) {
            return super.toString();
        }
    }
}
