/*
 * Creates and opens an SQLCipher database described by a DatabaseDefinition, which supplies the
 * name, version, table definitions and hooks. onCreate turns each table definition into SQL
 * through TableMigrations and executes it in order, then calls handlePostCreate; onOpen and
 * onUpgrade delegate to handlePostOpen and handleUpgrade.
 */
package com.brivono.fs.trframework;

import android.content.Context;

import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

class TrDatabaseHelper extends SQLiteOpenHelper {

	private DatabaseDefinition databaseDefinition;

	public TrDatabaseHelper(Context context, DatabaseDefinition databaseDefinition, boolean useErrorHandler) {
		// A custom error handler is installed only when useErrorHandler is true; otherwise null is
		// passed.
		super(context, databaseDefinition.getDatabaseName(), null, databaseDefinition.getVersion(),
				useErrorHandler ? new TrDatabaseErrorHandler() : null);
        this.databaseDefinition = databaseDefinition;
	}

	private void logSql(String operation) {
		Logger.debug(getClass(), "logSql", operation);
	}

	private void logException(String func, Throwable throwable) {
		Logger.error(getClass(), "logException", func, throwable);
	}

	@Override
	public void onCreate(SQLiteDatabase sQLiteDatabase) {
		// Exceptions are logged and rethrown. If one table fails, the tables after it are not
		// created and handlePostCreate is skipped.
		try {
			Vector<DbRecord> tableDefs = this.databaseDefinition.getTableDefinitions();
			for (int i = 0, numTables = tableDefs.size(); i < numTables; i++) {
				DbRecord tableDef = tableDefs.elementAt(i);
				String sql = TableMigrations.createTableSql(tableDef);
                        logSql(sql);
				sQLiteDatabase.execSQL(sql);
			}
            databaseDefinition.handlePostCreate(sQLiteDatabase);
		} catch (Exception e) {
			logException("onCreate",e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onOpen(SQLiteDatabase sQLiteDatabase) {
		// The superclass runs first, then the post-open hook.
		super.onOpen(sQLiteDatabase);
		try {
            databaseDefinition.handlePostOpen(sQLiteDatabase);
		} catch (Exception e) {
			// Unlike onCreate, failures here are logged and not rethrown.
			logException("onOpen",e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
		try {
            databaseDefinition.handleUpgrade(sQLiteDatabase, oldVersion, newVersion);
		} catch (Exception e) {
			// Upgrade failures are also only logged, so the caller sees no exception.
			logException("onUpgrade",e);
		}
	}
}
