package logging3;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * HyperLog's storage sink: keeps each formatted line in a local SQLite table. setLevel receives
 * the expiry in seconds that HyperLog.initialize passes on, and drops the lines older than that.
 */
class LogStore extends SQLiteOpenHelper implements LogSink {

    private static final String TABLE = "device_logs";
    private static LogStore instance;

    private LogStore(Context context) {
        super(context, "hyperlog.db", null, 1);
    }

    static synchronized LogStore getInstance(Context context) {
        if (instance == null) {
            instance = new LogStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, log TEXT, created_at INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    @Override
    public synchronized void write(String s) {
        ContentValues values = new ContentValues();
        values.put("log", s);
        values.put("created_at", System.currentTimeMillis());
        getWritableDatabase().insert(TABLE, null, values);
    }

    @Override
    public synchronized void setLevel(int logLevel) {
        long cutoff = System.currentTimeMillis() - logLevel * 1000L;
        getWritableDatabase().delete(TABLE, "created_at < ?", new String[]{String.valueOf(cutoff)});
    }
}
