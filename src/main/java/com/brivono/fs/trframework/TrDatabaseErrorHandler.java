package com.brivono.fs.trframework;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

// Runs the SQLCipher "cipher_migrate" pragma once the key has been applied to the database.
class TrDatabaseErrorHandler implements SQLiteDatabaseHook {
    @Override
    public void preKey(SQLiteDatabase database) {
        // this must be overridden in the interface, but we won't do anything here.
        // The conversion happens in PostKey.
    }

    @Override
    public void postKey(SQLiteDatabase database) {
        System.currentTimeMillis();
        // Throws a NumberFormatException if the migration does not report a numeric result.
        Integer.parseInt(queryFirstString(database, "PRAGMA cipher_migrate"));
        System.currentTimeMillis();
    }

    /**
     * Close failures are ignored so that cleanup inside a finally block cannot replace the query
     * result.
     */
    private static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        catch(Exception swallow) {
        }
    }

    /**
     * Returns the first column of the first row. Returns "" when the query yields no rows,
     * rethrows query failures, and the cursor is closed in every case.
     */
    private static String queryFirstString(SQLiteDatabase db, String sql) {
        String result = "";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        }
        catch(Exception swallow) {
            throw new IllegalStateException(swallow);
        }
        finally {
            closeCursor(cursor);
        }
        return result;
    }
}
