/*
 * Reads the user that the database marks as current and stores a record holding only its id as the
 * application's current record.
 */
package com.bravano.vvportal.db.sync.user;

import android.database.Cursor;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.entity.BookRecord;

/**
 * Loads the user that the database marks as current into the application.
 */
public class UserSyncHelper {
    private static final UserSyncHelper INSTANCE = new UserSyncHelper();

    public static UserSyncHelper getInstance() {
        return INSTANCE;
    }

    public void sync(DbSession session) {
        try (Cursor c = session.db.rawQuery("SELECT user_id FROM user WHERE is_current = 1", null)) {
            // Only the first matching row is used; with none, currentRecord is left as it was.
            if (c.moveToFirst()) {
                BookRecord record = new BookRecord();
                record.id = c.getInt(0);
                BaseApplication.instance.currentRecord = record;
            }
        }
    }
}
