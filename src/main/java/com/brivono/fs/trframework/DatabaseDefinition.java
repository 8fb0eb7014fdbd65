/*
 * Describes a SQLCipher database: its name, schema version and table definitions, plus hooks for
 * after open, after create and on version change.
 */
package com.brivono.fs.trframework;

import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

interface DatabaseDefinition {
    String getDatabaseName();
    int getVersion();
    Vector getTableDefinitions();

    void handlePostOpen(SQLiteDatabase open);
    void handlePostCreate(SQLiteDatabase create);
    void handleUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
