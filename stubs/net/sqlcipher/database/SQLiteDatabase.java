/*
 * Stand-in for SQLCipher's database: SQLCipher's native library does not load on the JVM, so this
 * hands each call on to the platform's android.database.sqlite.SQLiteDatabase, unencrypted.
 */
package net.sqlcipher.database;

import android.content.Context;

public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native library here; the platform's SQLite needs none. */
    public static void loadLibs(Context context) {
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }
}
