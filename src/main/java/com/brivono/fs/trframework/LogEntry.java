/*
 * Models one debug-log record, stored as a row of the tr_debug_log table and exported as JSON.
 * toContentValues, readFromCursor, getColumnNames and getIndexedColumns all use the same twelve
 * columns in the same order, with severity held as the Level's integer value. Instances are filled
 * either through the setters or from a Cursor. toJson writes a PascalCase view that formats the
 * timestamp and leaves out the id, and toString gives a one-line readable form.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

class LogEntry implements DbRecord, JsonSerializable {
    /**
     * Each level carries the integer stored in the severity column, from All (0) up to Debug (4).
     */
    public enum Level {All(0), Error(1), Warning(2), Info(3), Debug(4);
        private int value;
        Level(int val) { value = val;}

        /**
         * Inverse of intVal for 0 to 4; any other value, including negatives, falls back to Debug,
         * so an unexpected severity read from the database still yields a level.
         */
        public static Level intToLevel(int val) {
            switch (val)
            {
                case 0: return LogEntry.Level.All;
                case 1: return LogEntry.Level.Error;
                case 2: return LogEntry.Level.Warning;
                case 3: return LogEntry.Level.Info;
                case 4: return LogEntry.Level.Debug;
                default: return LogEntry.Level.Debug;
            }
        }

        public final int intVal() {
            return value;
        }
    };


    public LogEntry() {
        super();
    }

    /**
     * Single-letter tags used by toString, except All, which is spelled out; the default branch is
     * not reached by the five current constants.
     */
    public static final String levelCode(final Level level) {
        switch (level) {
            case All: return "All";
            case Error: return "E";
            case Warning: return "W";
            case Info: return "I";
            case Debug: return "D";
            default: return String.valueOf(level.intVal());
        }
    }

    private String action;
    public String getAction() { return action; }

    private Long actionDuration;
    public Long getActionDuration() { return actionDuration;}

    private String app;
    public String getApp() { return app; }

    private String category;
    public String getCategory() { return category; }

    private Long deviceSerial;
    public Long getDeviceSerial() { return deviceSerial; }

    private Long entryId;
    public Long getEntryId() { return entryId; }

    private Long keySerial;
    public Long getKeySerial() { return keySerial; }

    private String logMessage;
    public String getLogMessage() { return logMessage; }

    private String machineName;
    public String getMachineName() { return machineName; }

    private String otherContext;
    public String getOtherContext() { return otherContext; }

    private Level level;
    public Level getLevel() { return level; }

    private Long timestamp;
    public Long getTimestamp() { return timestamp; }

    @Override
    public final String[] getPrimaryKeys() {
        return new String[] { String.valueOf(getEntryId()) };
    }

    @Override
    public ContentValues toContentValues() {
        // Column names here must match getColumnNames and readFromCursor, and the level must be
        // set beforehand because intVal() is called on it.
        ContentValues values = new ContentValues();
        ContentValuesHelper.putLong(values, "id", getEntryId());
        ContentValuesHelper.putLong(values, "timestamp", getTimestamp());
        ContentValuesHelper.putInteger(values, "severity", getLevel().intVal());
        ContentValuesHelper.putString(values, "app", getApp());
        ContentValuesHelper.putString(values, "category", getCategory());
        ContentValuesHelper.putString(values, "action", getAction());
        ContentValuesHelper.putString(values, "log_message", getLogMessage());
        ContentValuesHelper.putLong(values, "key_serial", getKeySerial());
        ContentValuesHelper.putLong(values, "device_serial", getDeviceSerial());
        ContentValuesHelper.putString(values, "other_context", getOtherContext());
        ContentValuesHelper.putString(values, "machine_name", getMachineName());
        ContentValuesHelper.putLong(values, "action_duration", getActionDuration());
        return values;
    }

    @Override
    public final String getTableName() {
        return "tr_debug_log";
    }

    @Override
    public String[] getIndexedColumns() {
        // SQL type declarations paired by position with getColumnNames: id is the autoincrement
        // primary key, the timestamp, serials and duration are INTEGER(8), severity is INTEGER(4)
        // and the rest are TEXT.
        return new String[] {"INTEGER PRIMARY KEY AUTOINCREMENT","INTEGER(8)","INTEGER(4)","TEXT","TEXT","TEXT","TEXT","INTEGER(8)","INTEGER(8)","TEXT","TEXT", "INTEGER(8)"};
    }

    @Override
    public final String getWhereClause() {
        return null;
    }

    @Override
    public final String getOrderBy() {
        return String.format("%s = ?", "id");
    }

    @Override
    public void readFromCursor(Cursor cursor) {
        // Columns are looked up by name, so their position in the query result does not matter;
        // severity goes back through intToLevel, which maps unknown values to Debug.
        setEntryId(cursor.getLong(cursor.getColumnIndex("id")));
        setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        setLevel(LogEntry.Level.intToLevel(cursor.getInt(cursor.getColumnIndex("severity"))));
        setApp(cursor.getString(cursor.getColumnIndex("app")));
        setCategory(cursor.getString(cursor.getColumnIndex("category")));
        setAction(cursor.getString(cursor.getColumnIndex("action")));
        setLogMessage(cursor.getString(cursor.getColumnIndex("log_message")));
        setKeySerial(cursor.getLong(cursor.getColumnIndex("key_serial")));
        setDeviceSerial(cursor.getLong(cursor.getColumnIndex("device_serial")));
        setOtherContext(cursor.getString(cursor.getColumnIndex("other_context")));
        setMachineName(cursor.getString(cursor.getColumnIndex("machine_name")));
        setActionDuration(cursor.getLong(cursor.getColumnIndex("action_duration")));
    }

    @Override
    public String[] getColumnNames() {
        return new String[] {"id","timestamp","severity","app","category","action","log_message","key_serial","device_serial","other_context","machine_name","action_duration"};
    }


    @Override
    public final JSONObject toJson() {
        JSONObject obj = new JSONObject();
        // The timestamp is written as text from DateUtils.formatTimestamp rather than as a number,
        // and the Level enum itself is passed for Severity.
        JsonUtil.put(obj, JSON_ENTRY_DATE, DateUtils.formatTimestamp(getTimestamp()));
        JsonUtil.put(obj, JSON_SEVERITY, getLevel());
        JsonUtil.put(obj, JSON_APP, getApp());
        JsonUtil.put(obj, JSON_CATEGORY, getCategory());
        JsonUtil.put(obj, JSON_ACTION, getAction());
        JsonUtil.put(obj, JSON_LOG_MESSAGE, getLogMessage());
        JsonUtil.put(obj, JSON_KEY_SERIAL_NUMBER, getKeySerial());
        JsonUtil.put(obj, JSON_DEVICE_SERIAL_NUMBER, getDeviceSerial());
        JsonUtil.put(obj, JSON_OTHER_CONTEXT, getOtherContext());
        JsonUtil.put(obj, JSON_MACHINE_NAME, getMachineName());
        JsonUtil.put(obj, JSON_ACTION_DURATION, getActionDuration());
        return obj;
    }

    public void setActionDuration(Long actionDuration) {
        this.actionDuration = actionDuration;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setLevel(Level logLevel) {
        this.level = logLevel;
    }

    public void setDeviceSerial(Long deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setKeySerial(Long keySerial) {
        this.keySerial = keySerial;
    }

    public void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        try {
            // Local-time date with milliseconds, then level code, category/action and message; for
            // example level Error, category "Ble", action "Scan" and message "done" give "<date>,
            // E/Ble:Scan, done".
            return String.format(Locale.US, "%s, %s/%s:%s, %s",
                    DateUtils.formatDate(new Date(timestamp), "yyyy-MM-dd HH:mm:ss.SSS", TimeZone.getDefault()),
                    LogEntry.levelCode(level), category, action, logMessage);
        }
        catch (Exception ex) {
            // Reached, for instance, when timestamp is null, since unboxing it for new Date throws
            // NullPointerException; the fallback is Object's default text.
            return super.toString();
        }
    }

    public void setMachineName(String machineName) { this.machineName = machineName; }

    public void setOtherContext(String otherContext) {
        this.otherContext = otherContext;
    }

    /**
     * Keys of the JSON object built by toJson, in PascalCase unlike the snake_case database
     * columns.
     */
    private static final String JSON_ACTION = "Action";
    private static final String JSON_ACTION_DURATION = "ActionDuration";
    private static final String JSON_APP = "App";
    private static final String JSON_CATEGORY = "Category";
    private static final String JSON_DEVICE_SERIAL_NUMBER = "DeviceSerialNumber";
    private static final String JSON_KEY_SERIAL_NUMBER = "KeySerialNumber";
    private static final String JSON_LOG_MESSAGE = "LogMessage";
    private static final String JSON_MACHINE_NAME = "MachineName";
    private static final String JSON_OTHER_CONTEXT = "OtherContext";
    private static final String JSON_SEVERITY = "Severity";
    private static final String JSON_ENTRY_DATE = "EntryDate";
}
