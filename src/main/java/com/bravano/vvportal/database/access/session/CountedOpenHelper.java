package com.bravano.vvportal.database.access.session;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A database whose sessions are counted: the connection opens with the first openDatabase and
 * closes with the last closeDatabase.
 */
abstract class CountedOpenHelper<S> extends SQLiteOpenHelper {
    private S session;
    private int openCount;

    CountedOpenHelper(Context context, String name) {
        // This is version 1 for every subclass.
        super(context, name, null, 1);
    }

    abstract S newSession(SQLiteDatabase db);

    public synchronized S openDatabase() {
        // The post-increment makes only the first caller (count 0) create the session; later
        // callers share it.
        if (openCount++ == 0) {
            session = newSession(getWritableDatabase());
        }
        return session;
    }

    public synchronized void closeDatabase() {
        // The first test stops extra closes from taking the count below zero. Only the last close
        // shuts the connection and drops the session.
        if (openCount > 0 && --openCount == 0) {
            close();
            session = null;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
