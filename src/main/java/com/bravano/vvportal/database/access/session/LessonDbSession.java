package com.bravano.vvportal.database.access.session;

import android.database.sqlite.SQLiteDatabase;

/**
 * An open connection to the lesson database, handed out by LessonDbHelper.
 */
public class LessonDbSession {
    /**
     * LessonDbHelper owns the connection. It closes when the last holder calls closeDatabase.
     */
    public final SQLiteDatabase db;

    LessonDbSession(SQLiteDatabase db) {
        this.db = db;
    }
}
