/*
 * Gives the whole process static access to the encrypted database. init loads the SQLCipher
 * libraries and opens the file with the framework password from OmcSettings. If opening fails, it
 * deletes the file and tries once more. Reads go through querySingleLong and querySingleString,
 * which return a default when there is no row or an error; writes go through execSql, which logs
 * and swallows errors. Each update method first calls an ensure helper that inserts a zeroed row
 * if none exists, so the UPDATE has a row to change. destroy closes and deletes the file and
 * clears the shared state.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;

import java.util.Locale;

import logging2.OmcLog;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import com.brivono.lenel.omc.OmcSettings;

public abstract class OmcDatabase {

	/**
	 * Set by initDatabase and cleared by destroy; every query method uses the database field
	 * directly.
	 */
	protected static Context context;
	protected static SQLiteDatabase database;
	protected static SQLiteOpenHelper openHelper;
	/**
	 * A fixed US locale keeps %d output in ASCII digits whatever the device language.
	 */
	protected static Locale locale = Locale.US;

	private static void closeCursor(Cursor cursor) {
		try {
			if (cursor == null || cursor.isClosed()) return;
			cursor.close();
		} catch (Exception e) {
			logError("closeCursor", e);
		}
	}

	private static void closeDatabase(SQLiteDatabase database) {
		if (database == null) return;
		try {
			database.close();
		} catch (Exception e) {
			logError("closeDatabase", e);
		}
	}

	private static void deleteDatabase() {
		try {
			if (context == null) return;
			context.deleteDatabase("OMCAppDatabase");
		} catch (Exception e) {
			logError("deleteDatabase", e);
		}
	}

	/**
	 * Static fields are cleared in finally even if closing or deleting fails; later queries then
	 * log errors and return defaults until init runs again.
	 */
	public static void destroy() {
		try {
			closeDatabase(database);
			deleteDatabase();
		} catch (Exception e) {
			logError("destroy", e);
		} finally {
			context = null;
			database = null;
			openHelper = null;
		}
	}

	/**
	 * Synchronized on the class lock together with the two query helpers.
	 */
	private synchronized static void execSql(String query) {
		try {
			traceQuery(query);
			database.execSQL(query);
		} catch (Exception e) {
			logError("execSql", e);
		}
	}

	/**
	 * Returns "" when no row matches or the query fails.
	 */
	public static String getBadgeName(long permissionId) {
		String query =
				String.format(locale, "SELECT friendly_name FROM omc_badge_name WHERE permission_id = '%d';", permissionId);
		return querySingleString(query, "");
	}

	/**
	 * Returns 0 for a device with no row.
	 */
	public static long getOpenCount(long deviceId) {
		String query =
				String.format(locale, "SELECT open_count FROM omc_device WHERE device_id = %d;", deviceId);
		return querySingleLong(query, 0);
	}

	/**
	 * For a new device the row is inserted with open_count 0, and the update then makes it 1.
	 */
	public static void incrementOpenCount(long deviceId) {
		ensureDeviceRow(deviceId);
		String query =
				String.format(locale, "UPDATE omc_device SET open_count = (open_count + 1) WHERE device_id = %d;",
						deviceId);
		execSql(query);
	}

	public static void init(Context context) {
		initDatabase(context, true);
	}

	/**
	 * Called first with retry true. On failure the file is deleted and one more attempt runs with
	 * retry false, so there are at most two attempts. If both fail, queries return their defaults.
	 */
	private static void initDatabase(Context context, boolean retry) {
		try {
			OmcDatabase.context = context;
			SQLiteDatabase.loadLibs(context);
			openHelper = new DatabaseOpenHelper(OmcDatabase.context);
			// Any failure here leads to the file being deleted, so saved counts and names are
			// lost.
			database = openHelper.getWritableDatabase(OmcSettings.getFrameworkPassword());
		} catch (Exception e) {
			OmcLog.error(OmcDatabase.class, "init", "Error initializing database", e);
			deleteDatabase();
			if (!retry) return;
			initDatabase(context, false);
		}
	}

	/**
	 * Uses the count query so that only one row per device is inserted, with both counters at 0.
	 */
	private static void ensureDeviceRow(long deviceId) {
		String query =
				String.format(locale, "SELECT COUNT(*) FROM omc_device WHERE device_id = %d;", deviceId);
		long count = querySingleLong(query, 0);
		if (count == 0) {
			query = String.format(locale,
					"INSERT INTO omc_device (device_id, last_permission_id, open_count) VALUES (%d, 0, 0);",
					deviceId);
			execSql(query);
		}
	}

	/**
	 * Inserts a blank friendly name that setBadgeName then overwrites.
	 */
	private static void ensureBadgeRow(long permissionId) {
		String query = String.format(locale,
				"SELECT COUNT(*) FROM omc_badge_name WHERE permission_id = '%d';", permissionId);
		long count = querySingleLong(query, 0);
		if (count == 0) {
			query =
					String.format(locale,
							"INSERT INTO omc_badge_name (permission_id, friendly_name) VALUES ('%d', '%s');",
							permissionId, "");
			execSql(query);
		}
	}

	private static void logError(String operation, Exception e) {
		OmcLog.error(OmcDatabase.class, operation, e);
	}

	private static void traceQuery(String query) {
	}

	/**
	 * Returns column 0 of the first row, or defaultValue when there is no row or on any exception;
	 * the cursor is closed in every case.
	 */
	private static synchronized long querySingleLong(String query, long defaultValue) {
		long result = defaultValue;
		Cursor cursor = null;
		try {
			traceQuery(query);
			cursor = database.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				result = cursor.getLong(0);
			}
		} catch (Exception e) {
			logError("querySingleLongCell", e);
		} finally {
			closeCursor(cursor);
		}
		return result;
	}

	/**
	 * Same flow as querySingleLong; a NULL cell comes back as null rather than the default.
	 */
	private static synchronized String querySingleString(String query, String defaultValue) {
		String result = defaultValue;
		Cursor cursor = null;
		try {
			traceQuery(query);
			cursor = database.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
		} catch (Exception e) {
			logError("querySingleStringCell", e);
		} finally {
			closeCursor(cursor);
		}
		return result;
	}

	/**
	 * Doubling quotes keeps the name inside the literal, so O'Brien becomes 'O''Brien'. A null
	 * name is formatted as the text null.
	 */
	public static void setBadgeName(long permissionId, String badgeName) {
		ensureBadgeRow(permissionId);
		// Escape single quotes so the name stays inside the SQL string literal
		String safeName = badgeName == null ? null : badgeName.replace("'", "''");
		String query =
				String.format(locale, "UPDATE omc_badge_name SET friendly_name = '%s' WHERE permission_id = '%d';",
						safeName, permissionId);
		execSql(query);
	}

	/**
	 * Ensures the device row exists first, so the update always has a row to change.
	 */
	public static void setLastPermissionId(long deviceId, long permissionId) {
		ensureDeviceRow(deviceId);
		String query =
				String.format(locale, "UPDATE omc_device SET last_permission_id = %d WHERE device_id = %d;",
						permissionId, deviceId);
		execSql(query);
	}

}
