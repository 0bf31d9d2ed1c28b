/*
 * Holds the app's main SQLite file ("vvportal.db"). CountedOpenHelper opens it on the first
 * openDatabase, through newSession, and closes it on the last closeDatabase; onCreate builds the
 * schema once, when the file is first made.
 */
package com.bravano.vvportal.database.access.session;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao.course.MediaDao;
import com.bravano.vvportal.database.migration.SeriesChannelNameTable;

/**
 * The app's main database.
 */
public class DbManager extends CountedOpenHelper<DbSession> {
    private static DbManager instance;

    private DbManager(Context context) {
        super(context, "vvportal.db");
    }

    /**
     * There is one helper per process, built on the application instance, so all counted sessions
     * share it.
     */
    public static synchronized DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager(BaseApplication.instance);
        }
        return instance;
    }

    @Override
    DbSession newSession(SQLiteDatabase db) {
        return new DbSession(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One shelf row per book_id, the primary key. The user and expiry columns default to 0.
        db.execSQL("CREATE TABLE book(book_id INTEGER PRIMARY KEY, user_id INTEGER DEFAULT 0,"
                + " expire_time INTEGER DEFAULT 0, expiring INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE user(user_id INTEGER PRIMARY KEY, nickname TEXT, logged_in INTEGER DEFAULT 0,"
                + " is_current INTEGER DEFAULT 0, register_time TEXT, login_time TEXT)");
        // A session row is keyed by its slot number, so writing the same slot replaces who is in
        // it.
        db.execSQL("CREATE TABLE user_session(slot INTEGER PRIMARY KEY, user_id INTEGER, user_type INTEGER,"
                + " user_identifier TEXT, nickname TEXT)");
        // update_time has no key. Its defaults of 0 and '' fill any column a row does not set.
        db.execSQL("CREATE TABLE update_time(type INTEGER, service_id INTEGER DEFAULT 0, service_type INTEGER DEFAULT 0,"
                + " book_id INTEGER DEFAULT 0, tab TEXT DEFAULT '', time INTEGER)");
        // The channel name and media tables are defined by their own classes and created in this
        // same first-run pass.
        SeriesChannelNameTable.createTable(db);
        MediaDao.createTables(db);
    }
}
