package com.bravano.vvportal.db.sync.book;

import com.bravano.vvportal.database.access.session.DbSession;

/**
 * Keeps the shelf's time-limited books current: drops those whose time has run out and flags
 * those that run out within three days.
 */
public class BookSyncHelper {
    /**
     * Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000.
     */
    private static final long EXPIRING_WINDOW = 3L * 24 * 60 * 60 * 1000;
    private static final BookSyncHelper INSTANCE = new BookSyncHelper();

    public static BookSyncHelper getInstance() {
        return INSTANCE;
    }

    public void removeExpired(DbSession session) {
        // An expire_time of 0 or less means no time limit, so such books are never removed.
        session.db.execSQL("DELETE FROM book WHERE expire_time > 0 AND expire_time < ?",
                new Object[]{System.currentTimeMillis()});
    }

    public void refresh(DbSession session) {
        // Books already past their time are flagged too, unless removeExpired has dropped them
        // first.
        session.db.execSQL("UPDATE book SET expiring = (expire_time > 0 AND expire_time < ?)",
                new Object[]{System.currentTimeMillis() + EXPIRING_WINDOW});
    }
}
