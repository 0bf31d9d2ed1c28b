/*
 * Adds one page name row per call with bound arguments; nothing checks for an existing row for the
 * same page and app.
 */
package com.bravano.vvportal.database.dao.page;

import com.bravano.vvportal.database.access.session.DbSession;

/**
 * Page names per target app, in series_channel_name.
 */
public final class PageNameDao {

    public static void insertPageName(DbSession session, int pageId, int targetAppId, String name) {
        session.db.execSQL("INSERT INTO series_channel_name(page_id, target_app_id, name_text) VALUES(?, ?, ?)",
                new Object[]{pageId, targetAppId, name});
    }
}
