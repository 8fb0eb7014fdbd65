/*
 * Row for the "tr_owner_photo" table, keyed by owner id plus name. fromJson fills name, binary
 * data and update time from JSON. toContentValues and readFromCursor move only owner_id, name and
 * last_update to and from the database, so binaryData is not part of the stored row. Column names
 * and column types come from two parallel lists that are matched by position.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

class OwnerPhotoRow implements DbRecord, JsonSerializable {

    Long ownerId;
    String name;
    long lastUpdate;
    byte[] binaryData;

    @Override
    public final String getTableName() {
        return "tr_owner_photo";
    }

    @Override
    public final void fromJson(final JSONObject jsonObject) {
        // ownerId is not read from JSON, so it keeps whatever value it already had.
        name = JsonUtil.getString(jsonObject, "Name");
        binaryData = JsonUtil.getBytes(jsonObject, "BinaryData");
        lastUpdate = JsonUtil.getLong(jsonObject, "BinaryUpdateDate");
    }

    private String[] buildColumnNames(final int row) {
        List<String> list = new ArrayList<>();
        // Only row 1 adds columns; any other row gives an empty array.
        switch (row) {
            case 1:
                list.addAll(columnNameList());
                break;
        }
        return DataConverter.toStringArray(list);
    }

    private String[] buildColumnTypes(final int row) {
        List<String> list = new ArrayList<>();
        switch (row) {
            case 1:
                list.addAll(columnTypeList());
                break;
        }
        return DataConverter.toStringArray(list);
    }

    private static ArrayList columnNameList() {
        List<String> list = new ArrayList<>();
        list.add("owner_id");
        list.add("name");
        list.add("last_update");
        return (ArrayList) list;
    }

    /**
     * Entries line up by position with columnNameList: owner_id to INTEGER(8), name to TEXT,
     * last_update to INTEGER(8).
     */
    private static ArrayList columnTypeList() {
        List<String> list = new ArrayList<>();
        list.add("INTEGER(8)");
        list.add("TEXT");
        list.add("INTEGER(8)");
        return (ArrayList) list;
    }

    @Override
    public final String[] getPrimaryKeys() {
        // If ownerId is null, String.valueOf gives the text "null" as the first key.
        return new String[] {
                String.valueOf(ownerId),
                name
        };
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        ContentValuesHelper.putLong(values, "owner_id", ownerId);
        ContentValuesHelper.putString(values, "name", name);
        ContentValuesHelper.putLong(values, "last_update", lastUpdate);
        return values;
    }

    @Override
    public String[] getIndexedColumns() {
        // Returns the SQL types of row 1, not the column names.
        return buildColumnTypes(1);
    }

    @Override
    public final String getWhereClause() {
        return "owner_id, name";
    }

    @Override
    public final String getOrderBy() {
        return String.format("%s = ? AND %s = ?", "owner_id", "name");
    }

    @Override
    public void readFromCursor(final Cursor cursor) {
        ownerId = cursor.getLong(cursor.getColumnIndex("owner_id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        lastUpdate = cursor.getLong(cursor.getColumnIndex("last_update"));
    }

    @Override
    public String[] getColumnNames() {
        return buildColumnNames(1);
    }

    String getImageFileName() {
        // For example, ownerId 42 with name "front" gives "OwnerImage_42_front".
        return String.format(Locale.US, "OwnerImage_%d_%s", ownerId, name);
    }

    @Override
    public String toString() {
        try {
            return String.format(Locale.US, "ownerId: %d, name: %s, lastUpdate: %s", ownerId, name, DateUtils.formatDate(lastUpdate));
        } catch (Exception ignored) {
            // If formatting the date throws, this falls back to the default Object text.
            return super.toString();
        }
    }
}
