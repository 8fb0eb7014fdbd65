/*
 * Holds one key/value pair tied to a cookie number and maps it to the tr_cookie_meta_data table.
 * toContentValues writes the three columns and readFromCursor reads them back. getOrderBy and
 * getPrimaryKeys together give a parameterized condition on the composite key of cookie number and
 * key.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

final class CookieMetaDataRow implements DbRecord{
    private Integer cookieNumber;
    private String key;
    private String value;

    public final void setCookieNumber(Integer val) {
        cookieNumber = val;
    }

    @Override
    public final String getOrderBy() {
        // Yields cookie_number = ? AND key = ?; its two placeholders are filled in the order
        // getPrimaryKeys returns.
        return String.format("%s = ? AND %s = ?", _cookieNumber, _key);
    }

    @Override
    public final String getTableName() {
        return _table;
    }

    public final void setKey(String val) {
        key = val;
    }

    @Override
    public final String[] getPrimaryKeys() {
        // Order must match getOrderBy; a null cookie number becomes the string null.
        return new String[]{String.valueOf(this.cookieNumber), this.key};
    }

    @Override
    public final ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        ContentValuesHelper.putInteger(values, _cookieNumber, this.getCookieNumber());
        ContentValuesHelper.putString(values, _key, this.getKey());
        ContentValuesHelper.putString(values, _val, this.getValue());

        return values;
    }

    @Override
    public final String[] getIndexedColumns() {
        // Returns the three SQL type strings from _schema, index-aligned with getColumnNames.
        return new String[] { _schema[0], _schema[1], _schema[2] };
    }

    @Override
    public final String getWhereClause() {
        // Gives the comma-separated key column list cookie_number, key, not a condition.
        return _cookieNumber + ", " + _key;
    }

    @Override
    public final void readFromCursor(Cursor cursor) {
        // Expects the cursor to carry all three columns by these exact names.
        this.setCookieNumber(cursor.getInt(cursor.getColumnIndex(_cookieNumber)));
        this.setKey(cursor.getString(cursor.getColumnIndex(_key)));
        this.setValue(cursor.getString(cursor.getColumnIndex(_val)));
    }

    @Override
    public final String[] getColumnNames() {
        return new String[] {_cookieNumber, _key, _val};
    }

    public final void setValue(String val) {
        this.value = val;
    }

    public final Integer getCookieNumber() {
        return this.cookieNumber;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getValue() {
        return this.value;
    }

    private static final String _cookieNumber = "cookie_number";
    private static final String _key = "key";
    private static final String _val = "value";
    /**
     * Types by position: cookie_number, key, value.
     */
    private static final String [] _schema = new String[] {"INTEGER(4)","TEXT","TEXT"};
    private static final String _table = "tr_cookie_meta_data";

}
