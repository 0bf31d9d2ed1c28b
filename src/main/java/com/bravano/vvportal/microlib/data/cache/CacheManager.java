/*
 * getUpdateTime reads the latest time among the update_time rows that match all five keys, through
 * the shared singleton, opening the database only for that one query.
 */
package com.bravano.vvportal.microlib.data.cache;

import com.bravano.vvportal.database.access.session.DbManager;
import com.bravano.vvportal.database.dao.record.ReadRecordDao;

/**
 * Update times of the micro library's tab data.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /** When a tab's data was last updated (ms), 0 if never. */
    public long getUpdateTime(int serviceType, int serviceId, int bookId, String tab, int type) {
        // The bound values follow the placeholders' order (type, then service_id, then
        // service_type), which is not the parameters' order; the finally closes the database even
        // when the query throws.
        try {
            return ReadRecordDao.queryTime(DbManager.getInstance().openDatabase(),
                    "SELECT MAX(time) FROM update_time WHERE type = ? AND service_id = ? AND service_type = ? AND book_id = ? AND tab = ?",
                    String.valueOf(type), String.valueOf(serviceId), String.valueOf(serviceType), String.valueOf(bookId), tab);
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }
}
