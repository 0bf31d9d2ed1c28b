package com.bravano.vvportal.database.access.session;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.migration.SeriesChannelNameTable;

/**
 * The app's main database. Sessions are counted: the connection opens with the first
 * openDatabase and closes with the last closeDatabase.
 */
public class DbManager extends SQLiteOpenHelper {
    private static DbManager instance;
    private DbSession session;
    private int openCount;

    private DbManager(Context context) {
        super(context, "vvportal.db", null, 1);
    }

    public static synchronized DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager(BaseApplication.instance);
        }
        return instance;
    }

    public synchronized DbSession openDatabase() {
        if (openCount++ == 0) {
            session = new DbSession(getWritableDatabase());
        }
        return session;
    }

    public synchronized void closeDatabase() {
        if (openCount > 0 && --openCount == 0) {
            close();
            session = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE book(book_id INTEGER PRIMARY KEY, user_id INTEGER DEFAULT 0,"
                + " expire_time INTEGER DEFAULT 0, expiring INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE user(user_id INTEGER PRIMARY KEY, nickname TEXT, logged_in INTEGER DEFAULT 0,"
                + " is_current INTEGER DEFAULT 0, register_time TEXT, login_time TEXT)");
        db.execSQL("CREATE TABLE user_session(slot INTEGER PRIMARY KEY, user_id INTEGER, user_type INTEGER,"
                + " user_identifier TEXT, nickname TEXT)");
        db.execSQL("CREATE TABLE update_time(type INTEGER, service_id INTEGER DEFAULT 0, service_type INTEGER DEFAULT 0,"
                + " book_id INTEGER DEFAULT 0, tab TEXT DEFAULT '', time INTEGER)");
        SeriesChannelNameTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
