package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One table of the framework database and one row of it. The row classes give these members the
 * meanings below (the names are older than the meanings); BaseDatabase builds its SQL from them.
 */
interface DbRecord {
    /** Name of the table. */
    String getTableName();

    /** Column names, in table order. */
    String[] getColumnNames();

    /** SQL type of each column, at the same index as getColumnNames. */
    String[] getIndexedColumns();

    /**
     * Primary-key column list ("a" or "a, b") when the key is not given by a column type (such as
     * "INTEGER PRIMARY KEY AUTOINCREMENT"); otherwise null.
     */
    String getWhereClause();

    /** Selection ("id = ?") that finds this row; its arguments come from getPrimaryKeys. */
    String getOrderBy();

    /** Arguments of the getOrderBy selection for this row. */
    String[] getPrimaryKeys();

    void readFromCursor(Cursor cursor);

    ContentValues toContentValues();
}
