/*
 * Row for the "dk_timed_access" table: one time slot for a device row, with start and end times
 * and a flag for each weekday. The schema is one ordered map from column name to SQL type.
 * TableMigrations turns it into both the name list and the definition list, so the two stay
 * aligned. Reads and writes run only when getSchemaVersion is at least 1. The fields are boxed
 * types, so null values can reach the helpers.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.LinkedHashMap;
import java.util.Map;

class TimedAccessRow implements DbRecord, JsonSerializable {

    private static String[] buildColumnDefs(int row) {
        return TableMigrations.getColumnDefinitions(buildColumnMap(row));
    }

    private static Map buildColumnMap(int row) {
        // LinkedHashMap keeps insertion order, which the name and definition arrays both rely on
        // to match by position.
        Map m = new LinkedHashMap();
        // A row of 0 or below gives an empty map, so no names or definitions.
        if (row >= 1) {
            // SQLite assigns id on insert if none is given, which is why id is a nullable Long.
            m.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT");
            m.put("device_row_id", "INTEGER(8)");
            m.put("time_slot", "INTEGER(4)");
            m.put("start_time", "INTEGER(4)");
            m.put("end_time", "INTEGER(4)");
            m.put("sunday_enabled", "INTEGER(4)");
            m.put("monday_enabled", "INTEGER(4)");
            m.put("tuesday_enabled", "INTEGER(4)");
            m.put("wednesday_enabled", "INTEGER(4)");
            m.put("thursday_enabled", "INTEGER(4)");
            m.put("friday_enabled", "INTEGER(4)");
            m.put("saturday_enabled", "INTEGER(4)");
        }
        return m;
    }

    private static String[] buildColumnNames(int row) {
        return TableMigrations.getColumnNames(buildColumnMap(row));
    }

    Long id;
    Long deviceRowId;
    Integer timeSlot;
    Integer startTime;
    Integer endTime;
    Boolean sundayEnabled;
    Boolean mondayEnabled;
    Boolean tuesdayEnabled;
    Boolean wednesdayEnabled;
    Boolean thursdayEnabled;
    Boolean fridayEnabled;
    Boolean saturdayEnabled;

    public TimedAccessRow() {
    }

    @Override
    public String[] getPrimaryKeys() {
        // If id is still null, String.valueOf gives the text "null".
        return new String[] {
                String.valueOf(id)
        };
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // getSchemaVersion is public and can be overridden. A subclass returning 0 would make this
        // write an empty ContentValues.
        final int sv = getSchemaVersion();
        if (sv >= 1) {
            ContentValuesHelper.putLong(values, "id", id);
            ContentValuesHelper.putLong(values, "device_row_id", deviceRowId);
            ContentValuesHelper.putInteger(values, "time_slot", timeSlot);
            ContentValuesHelper.putInteger(values, "start_time", startTime);
            ContentValuesHelper.putInteger(values, "end_time", endTime);
            ContentValuesHelper.putBoolean(values, "sunday_enabled", sundayEnabled);
            ContentValuesHelper.putBoolean(values, "monday_enabled", mondayEnabled);
            ContentValuesHelper.putBoolean(values, "tuesday_enabled", tuesdayEnabled);
            ContentValuesHelper.putBoolean(values, "wednesday_enabled", wednesdayEnabled);
            ContentValuesHelper.putBoolean(values, "thursday_enabled", thursdayEnabled);
            ContentValuesHelper.putBoolean(values, "friday_enabled", fridayEnabled);
            ContentValuesHelper.putBoolean(values, "saturday_enabled", saturdayEnabled);
        }
        return values;
    }

    @Override
    public String getTableName() {
        return "dk_timed_access";
    }

    @Override
    public String[] getIndexedColumns() {
        // Returns full column definitions from TableMigrations rather than bare names.
        return buildColumnDefs(1);
    }

    @Override
    public String getWhereClause() {
        // A null where clause here means no filter is supplied.
        return null;
    }

    @Override
    public String getOrderBy() {
        // Yields the selection "id = ?", which is meant to be bound with getPrimaryKeys.
        return String.format("%s = ?", "id");
    }

    @Override
    public void readFromCursor(Cursor cursor) {
        final int sv = getSchemaVersion();
        if (sv >= 1) {
            // The Obj readers return boxed values, so columns missing from the cursor or holding
            // null can come back as null.
            id = CursorReader.getLongObj(cursor, "id");
            deviceRowId = CursorReader.getLongObj(cursor, "device_row_id");
            timeSlot = CursorReader.getIntegerObj(cursor, "time_slot");
            startTime = CursorReader.getIntegerObj(cursor, "start_time");
            endTime = CursorReader.getIntegerObj(cursor, "end_time");
            sundayEnabled = CursorReader.getBooleanObj(cursor, "sunday_enabled");
            mondayEnabled = CursorReader.getBooleanObj(cursor, "monday_enabled");
            tuesdayEnabled = CursorReader.getBooleanObj(cursor, "tuesday_enabled");
            wednesdayEnabled = CursorReader.getBooleanObj(cursor, "wednesday_enabled");
            thursdayEnabled = CursorReader.getBooleanObj(cursor, "thursday_enabled");
            fridayEnabled = CursorReader.getBooleanObj(cursor, "friday_enabled");
            saturdayEnabled = CursorReader.getBooleanObj(cursor, "saturday_enabled");
        }
    }

    @Override
    public String[] getColumnNames() {
        return buildColumnNames(1);
    }

    /**
     * Fixed at 1, so every read and write branch above currently runs.
     */
    public int getSchemaVersion() {
        return 1;
    }
}
