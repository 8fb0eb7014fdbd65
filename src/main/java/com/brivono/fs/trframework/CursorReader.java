/*
 * Static helpers that read one column of the current cursor row by name and return a
 * caller-supplied default instead of failing. Each typed reader turns the column argument into a
 * name with toString and looks up its index. It returns the default when the cursor or column is
 * null, the name is not found, or the stored value is SQL NULL. The primitive-returning variants
 * call the boxed readers with a null default and substitute their own default afterwards, and the
 * short convenience methods fix that default to null, zero or false. safeGet instead works by
 * index and picks the Java type from the column's runtime type.
 */
package com.brivono.fs.trframework;

import android.database.Cursor;

/**
 * Abstract and holding only static methods, it is used without instances.
 */
abstract class CursorReader {
    /**
     * Passing null as the inner default separates a missing or NULL column from a stored value, so
     * defaultValue is used only in that case; a stored 0 returns 0 even when defaultValue is -1.
     */
    public static int getIntOrDefault(Cursor cursor, Object column, int defaultValue) {
        Integer value;
        int returnValue;

        value = getIntegerOrDefault(cursor, column, null);
        if (value != null) {
            returnValue = (int)value;
        }
        else {
            returnValue = defaultValue;
        }

        return returnValue;
    }

    /**
     * Same pattern as getIntOrDefault for 64-bit values, going through getLongObjOrDefault.
     */
    public static long getLongOrDefault(Cursor cursor, Object column, long defaultValue) {
        Long value;
        long returnValue;

        value = getLongObjOrDefault(cursor, column, null);
        if (value != null) {
            returnValue = (long)value;
        }
        else {
            returnValue = defaultValue;
        }

        return returnValue;
    }

    /**
     * Only a stored integer equal to 1 yields true; 0, 2 or -1 all yield false, and defaultValue
     * is kept only when the value cannot be read at all.
     */
    public static Boolean getBooleanObjOrDefault(Cursor cursor, Object column, Boolean defaultValue) {
        Boolean returnValue;

        returnValue = defaultValue;

        if ((cursor != null) &&
            (column != null)) {
            int index;
            // getColumnIndex gives -1 for an unknown name, which the next check turns into the
            // default; the same lookup is repeated in every name-based reader below.
            index = cursor.getColumnIndex(column.toString());
            if (index >= 0) {
                // Checking isNull first makes SQL NULL come back as the default rather than as
                // whatever getInt returns for it.
                if (!cursor.isNull( index )) {
                    int intValue;
                    intValue = cursor.getInt(index);
                    returnValue = (intValue == 1);
                }
            }
        }
        return returnValue;
    }

    /**
     * Reads the column as a short and narrows it to byte, so values outside -128..127 wrap: a
     * stored 300 returns 44 (300 - 256).
     */
    public static Byte getByteOrDefault(Cursor cursor, Object column, Byte defaultValue) {
        Short value;

        value = getShortOrDefault(cursor, column, null);
        if (value == null) {
            return defaultValue;
        }

        return (byte) (short)(value);
    }

    public static Double getDoubleOrDefault(Cursor cursor, Object column, Double defaultValue) {
        Double returnValue;

        returnValue = defaultValue;

        if ((cursor != null) &&
            (column != null)) {
            int index;
            index = cursor.getColumnIndex(column.toString());
            if (index >= 0) {
                if (!cursor.isNull( index )) {
                    returnValue = cursor.getDouble(index);
                }
            }
        }
        return returnValue;
    }

    public static Integer getIntegerOrDefault(Cursor cursor, Object column, Integer defaultValue) {
        Integer returnValue;

        returnValue = defaultValue;

        if ((cursor != null) &&
            (column != null)) {
            int index;
            index = cursor.getColumnIndex(column.toString());
            if (index >= 0) {
                if (!cursor.isNull( index )) {
                    returnValue = cursor.getInt(index);
                }
            }
        }
        return returnValue;
    }

    public static Long getLongObjOrDefault(Cursor cursor, Object column, Long defaultValue) {
        Long returnValue;

        returnValue = defaultValue;

        if ((cursor != null) &&
            (column != null)) {
            int index;
            index = cursor.getColumnIndex(column.toString());
            if (index >= 0) {
                if (!cursor.isNull( index )) {
                    returnValue = cursor.getLong(index);
                }
            }
        }
        return returnValue;
    }

    /**
     * Maps the column's storage type to a Java value: strings as String, integers as boxed Long,
     * floats as boxed Double, blobs as byte[] and SQL NULL as null. Any other type code, and any
     * exception such as a bad index or a null cursor, yields defaultValue, and exceptions are also
     * logged through Logger.
     */
    public static Object safeGet(Cursor cursor, int index, Object defaultValue) {
        Object value;
        try {
            int fieldType;
            fieldType = cursor.getType(index);
            switch (fieldType) {
                case Cursor.FIELD_TYPE_STRING:
                {
                    String s;
                    s = cursor.getString(index);
                    value = s;
                    break;
                }

                // Integers are read as long so large stored values are not cut down to 32 bits.
                case Cursor.FIELD_TYPE_INTEGER:
                {
                    long l;
                    l = cursor.getLong(index);
                    value = l;
                    break;
                }

                case Cursor.FIELD_TYPE_FLOAT:
                {
                    double d;
                    d = cursor.getDouble(index);
                    value = d;
                    break;
                }

                case Cursor.FIELD_TYPE_BLOB:
                {
                    byte[] buffer;
                    buffer = cursor.getBlob(index);
                    value = buffer;
                    break;
                }

                case Cursor.FIELD_TYPE_NULL:
                {
                    value = null;
                    break;
                }

                default:
                    value = defaultValue;
                    break;
            }
        } catch (Exception ex) {
            value = defaultValue;
            Logger.logException(CursorReader.class, "safeGet", ex);
        }

        return value;
    }

    public static Short getShortOrDefault(Cursor cursor, Object column, Short defaultValue) {
        Short returnValue;

        returnValue = defaultValue;

        if ((cursor != null) &&
            (column != null)) {
            int index;
            index = cursor.getColumnIndex(column.toString());
            if (index >= 0) {
                if (!cursor.isNull( index )) {
                    returnValue = cursor.getShort(index);
                }
            }
        }
        return returnValue;
    }

    public static String getStringOrDefault(Cursor cursor, Object column, String defaultValue) {
        String returnValue;

        returnValue = defaultValue;

        if ((cursor != null) &&
            (column != null)) {
            int index;
            index = cursor.getColumnIndex(column.toString());
            if (index >= 0) {
                if (!cursor.isNull( index )) {
                    returnValue = cursor.getString(index);
                }
            }
        }
        return returnValue;
    }

    /**
     * Delegates to getBooleanObjOrDefault, so the same rule that only 1 is true applies.
     */
    public static boolean getBooleanOrDefault(Cursor cursor, Object column, boolean defaultValue) {
        Boolean value;
        boolean returnValue;

        value = getBooleanObjOrDefault(cursor, column, null);
        if (value != null) {
            returnValue = value;
        }
        else {
            returnValue = defaultValue;
        }

        return returnValue;
    }

    /**
     * Returns null when the blob cannot be read.
     */
    public static byte[] getBlob(Cursor cursor, Object column) {
        return getBlobOrDefault(cursor, column, null);
    }

    public static byte[] getBlobOrDefault(Cursor cursor, Object column, byte[] defaultValue) {
        byte[] returnValue;

        returnValue = defaultValue;

        if ((cursor != null) &&
            (column != null)) {
            int index;
            index = cursor.getColumnIndex(column.toString());
            if (index >= 0) {
                if (!cursor.isNull( index )) {
                    returnValue = cursor.getBlob(index);
                }
            }
        }
        return returnValue;
    }

    public static boolean getBooleanOrFalse(Cursor cursor, Object column) {
        return getBooleanOrDefault( cursor, column, false );
    }

    public static Boolean getBooleanObj(Cursor cursor, Object column) {
        return getBooleanObjOrDefault( cursor, column, null );
    }

    public static Byte getByteObj(Cursor cursor, Object column) {
        return getByteOrDefault( cursor, column, null );
    }

    public static Double getDoubleObj(Cursor cursor, Object column) {
        return getDoubleOrDefault( cursor, column, null );
    }

    /**
     * A missing column and a stored 0 both give 0 here; getIntegerObj returns null for the missing
     * case instead.
     */
    public static int getIntOrZero(Cursor cursor, Object column) {
        return getIntOrDefault( cursor, column, 0 );
    }

    public static Integer getIntegerObj(Cursor cursor, Object column) {
        return getIntegerOrDefault( cursor, column, null );
    }

    public static long getLongOrZero(Cursor cursor, Object column) {
        return getLongOrDefault( cursor, column, 0L );
    }

    public static Long getLongObj(Cursor cursor, Object column) {
        return getLongObjOrDefault( cursor, column, null );
    }

    public static String getStringObj(Cursor cursor, Object column) {
        return getStringOrDefault( cursor, column, null );
    }
}
