package com.brivono.fs.trframework;

import android.content.ContentValues;

/**
 * Null-safe writers of row values into ContentValues: a null value is stored as SQL NULL.
 * Booleans are stored as 1 or 0 (the row readers take only 1 as true).
 */
final class ContentValuesHelper {

    private ContentValuesHelper() {
    }

    /** Stores value by its own type: text, whole number, real, boolean or bytes. */
    static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof Boolean) {
            putBoolean(values, key, (Boolean) value);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(key, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(key, ((Number) value).longValue());
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else {
            values.put(key, value.toString());
        }
    }

    static void putString(ContentValues values, String key, String value) {
        if (value == null) {
            values.putNull(key);
        } else {
            values.put(key, value);
        }
    }

    static void putLong(ContentValues values, String key, Number value) {
        if (value == null) {
            values.putNull(key);
        } else {
            values.put(key, value.longValue());
        }
    }

    static void putInteger(ContentValues values, String key, Number value) {
        if (value == null) {
            values.putNull(key);
        } else {
            values.put(key, value.intValue());
        }
    }

    static void putDouble(ContentValues values, String key, Number value) {
        if (value == null) {
            values.putNull(key);
        } else {
            values.put(key, value.doubleValue());
        }
    }

    static void putBoolean(ContentValues values, String key, Boolean value) {
        if (value == null) {
            values.putNull(key);
        } else {
            values.put(key, value ? 1 : 0);
        }
    }

    static void putBlob(ContentValues values, String key, byte[] value) {
        if (value == null) {
            values.putNull(key);
        } else {
            values.put(key, value);
        }
    }
}
