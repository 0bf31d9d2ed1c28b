/*
 * Keeps the theme's background color and login cover URL in a separate private SharedPreferences
 * file and mirrors them into BaseApplication.instance.themeInfo. saveTheme stores new values and
 * pushes them, and applyTheme reloads the stored ones into themeInfo. It also moves stored
 * "page_name<id>" entries into the database.
 */
package com.bravano.vvportal.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.quabenex.apkysf1.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao.page.PageNameDao;
import com.bravano.vvportal.database.access.session.DbSession;

import java.util.Map;

public final class ThemePrefs {
    /**
     * Like AppPrefs.prefs, this is read when the class loads, so BaseApplication.instance must
     * already be set.
     */
    private static SharedPreferences themePrefs = BaseApplication.instance.getSharedPreferences("com.bravano.vvportal.theme", Context.MODE_PRIVATE);

    private static int getBgColor() {
        // The fallback is the bg_main color resource, read on each call until saveTheme stores a
        // color.
        return themePrefs.getInt("bg_color", BaseApplication.instance.getResources().getColor(R.color.bg_main));
    }

    private static void setBgColor(int color) {
        themePrefs.edit().putInt("bg_color", color).apply();
    }

    public static void saveTheme(int color, String loginCoverUrl) {
        setBgColor(color);
        setLoginCoverUrl(loginCoverUrl);
        BaseApplication.instance.themeInfo.update(color, loginCoverUrl);
    }

    // Moves stored "page_name<id>" entries into the database and removes them from the prefs
    public static void migratePageNames(DbSession session, int targetAppId) {
        Map<String, ?> map = themePrefs.getAll();

        for (Map.Entry<String, ?> e : map.entrySet()) {
            String key = e.getKey();

            if (key.startsWith("page_name")) {
                String value = e.getValue().toString();
                // substring(9) removes the 9-character "page_name" prefix, so "page_name12"
                // becomes page id 12. A suffix that is not a number throws NumberFormatException
                // and ends the migration.
                PageNameDao.insertPageName(session, Integer.parseInt(key.substring(9)), targetAppId, value);

                // Each key is removed right after its insert, so a later run skips the names that
                // were already moved.
                themePrefs.edit().remove(key).apply();
            }
        }
    }

    private static void setLoginCoverUrl(String coverUrl) {
        themePrefs.edit().putString("login_cover_url", coverUrl).apply();
    }

    private static String getLoginCoverUrl() {
        return themePrefs.getString("login_cover_url", "");
    }

    public static void applyTheme() {
        int color = getBgColor();
        String coverUrl = getLoginCoverUrl();
        BaseApplication.instance.themeInfo.update(color, coverUrl);
    }
}
