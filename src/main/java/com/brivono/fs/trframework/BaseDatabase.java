package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Base of the framework's encrypted database: opens one shared instance through TrDatabaseHelper
 * and gives the row classes (DbRecord) their generic create, read, update and delete operations.
 * The subclass describes the schema (DatabaseDefinition).
 */
abstract class BaseDatabase implements DatabaseDefinition {

    /**
     * The open database, or null before init. After destroy it is the closed one, which does no more
     * work, so a reset still queued by a sign-out finds it and ends without error.
     */
    static BaseDatabase theSharedDatabase;

    private Context context;
    private TrDatabaseHelper helper;
    private SQLiteDatabase database;
    private String password;

    /**
     * Opens (creating or upgrading as needed) the database of the given class with the given key
     * and makes it the shared instance. Returns null on success.
     */
    static synchronized FrameworkError init(Context context, Class<? extends BaseDatabase> databaseClass,
                                            String password) {
        try {
            if (theSharedDatabase != null) {
                theSharedDatabase.close();
                theSharedDatabase = null;
            }
            BaseDatabase db = databaseClass.getDeclaredConstructor().newInstance();
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            db.context = appContext;
            db.password = password;
            db.helper = new TrDatabaseHelper(appContext, db, true);
            db.getReadWriteDatabase();
            theSharedDatabase = db;
            return null;
        } catch (Exception ex) {
            Logger.error(BaseDatabase.class, "init", ex);
            return new FrameworkError(TrErrorCode.TRFrameworkErrorUndefined, ex);
        }
    }

    /** Closes the shared instance and deletes the database file. Returns null on success. */
    static synchronized FrameworkError destroy(Context context, Class<? extends BaseDatabase> databaseClass) {
        try {
            String name;
            if (theSharedDatabase != null) {
                name = theSharedDatabase.getDatabaseName();
                theSharedDatabase.close();
            } else {
                name = databaseClass.getDeclaredConstructor().newInstance().getDatabaseName();
            }
            context.deleteDatabase(name);
            return null;
        } catch (Exception ex) {
            Logger.error(BaseDatabase.class, "destroy", ex);
            return new FrameworkError(TrErrorCode.TRFrameworkErrorUndefined, ex);
        }
    }

    private synchronized void close() {
        if (helper != null) {
            helper.close();
        }
        helper = null;
        database = null;
    }

    Context getContext() {
        return context;
    }

    synchronized SQLiteDatabase getReadWriteDatabase() {
        if (database == null || !database.isOpen()) {
            database = helper.getWritableDatabase(password);
        }
        return database;
    }

    // region objects

    private static <T extends DbRecord> T newRecord(Class<T> tableClass) {
        try {
            return tableClass.getDeclaredConstructor().newInstance();
        } catch (Exception ex) {
            throw new IllegalArgumentException("Cannot create " + tableClass.getName(), ex);
        }
    }

    /** The first row matching the selection (in orderBy order), or null. */
    <T extends DbRecord> T querySingleObject(Class<T> tableClass, String where, String[] whereArgs,
                                             String orderBy) {
        ArrayList<T> list = queryMultipleObjects(tableClass, where, whereArgs, orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** All rows matching the selection; limit is an SQL limit ("count" or "offset,count") or null. */
    synchronized <T extends DbRecord> ArrayList<T> queryMultipleObjects(Class<T> tableClass, String where,
                                                                        String[] whereArgs, String orderBy,
                                                                        String limit) {
        ArrayList<T> result = new ArrayList<>();
        String table = newRecord(tableClass).getTableName();
        Cursor cursor = null;
        try {
            cursor = getReadWriteDatabase().query(table, null, where, whereArgs, null, null, orderBy, limit);
            while (cursor.moveToNext()) {
                T record = newRecord(tableClass);
                record.readFromCursor(cursor);
                result.add(record);
            }
        } catch (Exception ex) {
            logException("queryMultipleObjects", ex);
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /** Inserts the row and returns it as stored, with the id the database gave it; null on failure. */
    synchronized <T extends DbRecord> T addObject(Class<T> tableClass, T record) {
        try {
            long rowId = getReadWriteDatabase().insert(record.getTableName(), null, record.toContentValues());
            if (rowId == -1) {
                return null;
            }
            return querySingleObject(tableClass, "rowid = ?", new String[]{String.valueOf(rowId)}, null);
        } catch (Exception ex) {
            logException("addObject", ex);
            return null;
        }
    }

    /** Writes the row over the stored one it names; inserts it when there is none yet. */
    synchronized <T extends DbRecord> void updateObject(Class<T> tableClass, T record) {
        try {
            ContentValues values = record.toContentValues();
            int count = getReadWriteDatabase().update(record.getTableName(), values, record.getOrderBy(),
                    record.getPrimaryKeys());
            if (count == 0) {
                getReadWriteDatabase().insert(record.getTableName(), null, values);
            }
        } catch (Exception ex) {
            logException("updateObject", ex);
        }
    }

    synchronized <T extends DbRecord> void deleteObject(Class<T> tableClass, T record) {
        delete(record.getTableName(), record.getOrderBy(), record.getPrimaryKeys());
    }

    /** Inserts all rows in one transaction; nothing is kept when one fails. */
    synchronized <T extends DbRecord> void bulkInsert(Class<T> tableClass, List<T> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = getReadWriteDatabase();
            db.beginTransaction();
            for (T record : records) {
                if (db.insert(record.getTableName(), null, record.toContentValues()) == -1) {
                    throw new IllegalStateException("insert into " + record.getTableName() + " failed");
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            logException("bulkInsert", ex);
        } finally {
            safeEndTransaction(db);
        }
    }

    // endregion

    // region tables and statements

    synchronized int delete(String table, String where, String[] whereArgs) {
        try {
            return getReadWriteDatabase().delete(table, where, whereArgs);
        } catch (Exception ex) {
            logException("delete", ex);
            return 0;
        }
    }

    void truncateTable(String table) {
        delete(table, null, null);
    }

    /** Empties every table of the current schema; the database stays open. */
    synchronized void resetDatabase() {
        if (helper == null) {
            return; // destroyed: nothing is left to empty
        }
        for (Object table : getTableDefinitions()) {
            truncateTable(((DbRecord) table).getTableName());
        }
    }

    int countRecordsInTable(String table, String where) {
        return countRecordsInTable(table, where, null);
    }

    /** Number of rows matching the selection; -1 when the query fails. */
    int countRecordsInTable(String table, String where, String[] whereArgs) {
        String sql = "SELECT COUNT(*) FROM " + table;
        if (where != null && where.length() > 0) {
            sql += " WHERE " + where;
        }
        Long count = querySingleLongOptCell(sql, whereArgs, -1L);
        return count == null ? -1 : count.intValue();
    }

    void execSql(String sql) {
        execSql(sql, null);
    }

    synchronized void execSql(String sql, String[] args) {
        try {
            logSql(sql);
            if (args == null) {
                getReadWriteDatabase().execSQL(sql);
            } else {
                getReadWriteDatabase().execSQL(sql, args);
            }
        } catch (Exception ex) {
            logException("execSql", ex);
        }
    }

    // endregion

    // region single cells

    int querySingleIntCell(String sql, int defaultValue) {
        Long value = querySingleLongOptCell(sql, null, null);
        return value == null ? defaultValue : value.intValue();
    }

    long querySingleLongCell(String sql, long defaultValue) {
        Long value = querySingleLongOptCell(sql, null, null);
        return value == null ? defaultValue : value;
    }

    /** First column of the first row as a number; defaultValue when there is no row or it is NULL. */
    synchronized Long querySingleLongOptCell(String sql, String[] args, Long defaultValue) {
        Cursor cursor = null;
        try {
            cursor = getReadWriteDatabase().rawQuery(sql, args);
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (Exception ex) {
            logException("querySingleLongOptCell", ex);
        } finally {
            closeCursor(cursor);
        }
        return defaultValue;
    }

    String querySingleStringCell(String sql, String[] args, String defaultValue) {
        return querySingleStringCell(getReadWriteDatabase(), sql, args, defaultValue);
    }

    /** First column of the first row as text; defaultValue when there is no row or it is NULL. */
    synchronized String querySingleStringCell(SQLiteDatabase db, String sql, String[] args, String defaultValue) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception ex) {
            logException("querySingleStringCell", ex);
        } finally {
            closeCursor(cursor);
        }
        return defaultValue;
    }

    /** First column of the first row as bytes, or null. */
    synchronized byte[] querySingleBlobCell(String sql, String[] args) {
        Cursor cursor = null;
        try {
            cursor = getReadWriteDatabase().rawQuery(sql, args);
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getBlob(0);
            }
        } catch (Exception ex) {
            logException("querySingleBlobCell", ex);
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /** The first column of every row as numbers (NULL cells are left out). */
    synchronized ArrayList<Long> listSingleLongColumn(String sql, String[] args) {
        ArrayList<Long> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadWriteDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    result.add(cursor.getLong(0));
                }
            }
        } catch (Exception ex) {
            logException("listSingleLongColumn", ex);
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    // endregion

    // region helpers

    /**
     * SQL limit of count rows after the first offset rows ("offset,count"); a negative count means
     * no limit (null), a negative offset starts at the first row.
     */
    String formatLimitClause(long offset, long count) {
        if (count < 0) {
            return null;
        }
        return String.format(Locale.US, "%d,%d", Math.max(offset, 0), count);
    }

    void safeEndTransaction(SQLiteDatabase db) {
        try {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        } catch (Exception ex) {
            logException("safeEndTransaction", ex);
        }
    }

    private static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /** Logs the number of rows a table holds after an operation. */
    void logTable(String table, String operation) {
        Logger.debug(getClass(), "logTable", operation + ": " + table + " holds "
                + countRecordsInTable(table, null, null) + " rows");
    }

    void logSql(String sql) {
        Logger.debug(getClass(), "logSql", sql);
    }

    void logException(String operation, Exception ex) {
        Logger.error(getClass(), operation, ex);
    }

    // endregion
}
