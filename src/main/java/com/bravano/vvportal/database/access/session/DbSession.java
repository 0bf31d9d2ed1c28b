package com.bravano.vvportal.database.access.session;

import android.database.sqlite.SQLiteDatabase;

/**
 * An open connection to the app's main database, handed out by DbManager.
 */
public class DbSession {
    /**
     * DbManager owns the connection. It closes when the last holder calls closeDatabase.
     */
    public final SQLiteDatabase db;

    DbSession(SQLiteDatabase db) {
        this.db = db;
    }
}
