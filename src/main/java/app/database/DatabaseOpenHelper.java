/*
 * Opens the encrypted "OMCAppDatabase" at schema version 1 and makes sure its device and
 * badge-name tables exist. createTables runs from both onCreate and onOpen, so every open
 * re-checks the schema. IF NOT EXISTS makes those repeated runs harmless.
 */
package app.database;

import android.content.Context;

import logging2.OmcLog;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

class DatabaseOpenHelper extends SQLiteOpenHelper {

	public DatabaseOpenHelper(Context context) {
		super(context, "OMCAppDatabase", null, 1);
	}

	/**
	 * One try wraps the whole loop, so if a statement throws, the statements after it are skipped
	 * and the error is only logged.
	 */
	private void createTables(SQLiteDatabase db) {
		try {
			String[] ddl =
					new String[]{
							"CREATE TABLE IF NOT EXISTS omc_device (device_id INTEGER, open_count INTEGER, last_permission_id INTEGER, PRIMARY KEY (device_id));",
							"CREATE TABLE IF NOT EXISTS omc_badge_name (id INTEGER PRIMARY KEY AUTOINCREMENT, permission_id INTEGER, friendly_name TEXT);"};
			for (String stmt : ddl) {
				traceStatement(stmt);
				db.execSQL(stmt);
			}
		} catch (Exception e) {
			logError("createTables", e);
		}
	}

	/*
	 * Exception logger used in this class.
	 */
	protected static void logError(String methodName, Exception e) {
		OmcLog.error(DatabaseOpenHelper.class, methodName, e);
	}

	/*
	 * Trace hook for executed statements; does nothing.
	 */
	protected void traceStatement(String sql) {
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		createTables(db);
	}

	/**
	 * Nothing runs when the version changes; the constructor always passes version 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
