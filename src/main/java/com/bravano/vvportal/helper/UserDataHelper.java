/*
 * Keeps exactly one user row marked current and mirrors the user in BaseApplication. saveUser
 * needs the caller's open session; saveTimestamps opens its own. The timestamps go to whichever
 * row saveUser last made current.
 */
package com.bravano.vvportal.helper;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.access.session.DbManager;
import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.entity.BookRecord;

/**
 * Stores the current user. With no record given, the device's own user id stands for a guest.
 */
public final class UserDataHelper {

    public static void saveUser(DbSession session, BookRecord record, String nickname, boolean loggedIn) {
        // A null record stands for the guest, whose id is the device user id.
        if (record == null) {
            record = new BookRecord();
            // Integer.parseInt throws NumberFormatException on a non-numeric user id.
            record.id = Integer.parseInt(BaseApplication.instance.userId);
        }
        ContentValues values = new ContentValues();
        values.put("user_id", record.id);
        values.put("nickname", nickname);
        values.put("logged_in", loggedIn ? 1 : 0);
        values.put("is_current", 1);
        // Every row is cleared first, so after the insert the new row is the only current one;
        // CONFLICT_REPLACE overwrites an existing row for the same user.
        session.db.execSQL("UPDATE user SET is_current = 0");
        session.db.insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        BaseApplication.instance.currentRecord = record;
    }

    /**
     * Stamps the current user's register and login times.
     */
    public static void saveTimestamps(String registerTime, String loginTime) {
        DbSession session = DbManager.getInstance().openDatabase();
        try {
            // Only the is_current row is touched; with no current row, nothing changes.
            session.db.execSQL("UPDATE user SET register_time = ?, login_time = ? WHERE is_current = 1",
                    new Object[]{registerTime, loginTime});
        } finally {
            DbManager.getInstance().closeDatabase();
        }
        // Only the register time is copied into memory; the login time stays in the database.
        BaseApplication.instance.appInfo.registerTime = registerTime;
    }
}
