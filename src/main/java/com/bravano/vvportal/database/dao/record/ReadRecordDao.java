package com.bravano.vvportal.database.dao.record;

import android.database.Cursor;

import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.entity.UserSession;

/**
 * Reads the stored server sessions and the times the cached server data was last updated.
 */
public class ReadRecordDao {
    /** Rows of user_session: the logged-in user and the guest. */
    public static final int SLOT_MEMBER = 0;
    public static final int SLOT_GUEST = 1;
    private static final ReadRecordDao INSTANCE = new ReadRecordDao();

    public static ReadRecordDao getInstance() {
        return INSTANCE;
    }

    /** The logged-in user's session and the guest's; null where none is stored. */
    public UserSession[] loadSessions(DbSession session) {
        // Indexed by slot, so slot must be SLOT_MEMBER or SLOT_GUEST. Any other slot throws
        // ArrayIndexOutOfBoundsException, and a repeated slot keeps the last row read.
        UserSession[] sessions = new UserSession[2];
        try (Cursor c = session.db.rawQuery("SELECT slot, user_id, user_type, user_identifier, nickname FROM user_session", null)) {
            while (c.moveToNext()) {
                UserSession user = new UserSession();
                user.userId = c.getInt(1);
                user.userType = c.getInt(2);
                user.userIdentifier = c.getString(3);
                user.nickname = c.getString(4);
                sessions[c.getInt(0)] = user;
            }
        }
        return sessions;
    }

    /** When the data of this type was last updated (ms), 0 if never. */
    public long getUpdateTime(DbSession session, int type) {
        // MAX over no matching rows still yields one row, holding NULL, and getLong reads NULL as
        // 0.
        return queryTime(session, "SELECT MAX(time) FROM update_time WHERE type = ?", String.valueOf(type));
    }

    /** When a service's data was last updated (ms), 0 if never. */
    public long getServiceUpdateTime(DbSession session, int serviceId, int serviceType) {
        return queryTime(session, "SELECT MAX(time) FROM update_time WHERE type = -2 AND service_id = ? AND service_type = ?",
                String.valueOf(serviceId), String.valueOf(serviceType));
    }

    /**
     * Expects a query whose first column is a time. An empty result also gives 0.
     */
    public static long queryTime(DbSession session, String sql, String... args) {
        try (Cursor c = session.db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }
}
