// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabaseHook (android-database-sqlcipher),
// whose native library does not load on a desktop JVM. The replacement database applies no key,
// so these hooks around keying are never called.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
