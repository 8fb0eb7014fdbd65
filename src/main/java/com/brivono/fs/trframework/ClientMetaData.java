/*
 * Describes one key/value row of the tr_client_meta_data table to the DbRecord persistence layer.
 * The record has two text columns, key and val. toContentValues and readFromCursor convert between
 * those columns and the two fields, and the other overrides return fixed table, column and clause
 * strings plus the current key.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Key/value pair stored in the client meta data table.
 */
class ClientMetaData implements DbRecord {
    private String key;
    private String value;

    final void setKey(String value){
        this.key = value;
    }

    final void setValue(String value){
        this.value = value;
    }

    @Override
    public final String getTableName() {
        return "tr_client_meta_data";
    }

    @Override
    public final String getOrderBy() {
        // Returns the string "key = ?", which holds one placeholder.
        return String.format("%s = ?", "key");
    }

    @Override
    public final String[] getPrimaryKeys() {
        // Returns a single value, the current key, which may be null if it was never set or read.
        return new String[]{this.getKey()};
    }

    @Override
    public final ContentValues toContentValues() {
        final ContentValues result = new ContentValues();
        ContentValuesHelper.put(result, "key", this.getKey());
        ContentValuesHelper.put(result, "val", this.getValue());
        return result;
    }

    @Override
    public final String[] getIndexedColumns() {
        // One "TEXT" entry for each of the two columns in getColumnNames.
        return new String[]{"TEXT", "TEXT"};
    }

    @Override
    public final String getWhereClause() {
        return "key";
    }

    @Override
    public final void readFromCursor(Cursor cursor) {
        // Looks each column up by name, so the cursor must include both key and val.
        this.setKey(cursor.getString(cursor.getColumnIndex("key")));
        this.setValue(cursor.getString(cursor.getColumnIndex("val")));
    }

    @Override
    public final String[] getColumnNames() {
        return new String[]{"key", "val"};
    }

    final String getKey() {
        return this.key;
    }

    final String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        String result;
        try {
            result = String.format(
                    "key=%s, value=%s",
                    this.key,
                    this.value
            );
        } catch (Exception ex) {
            result = super.toString();
        }
        return result;
    }
}
