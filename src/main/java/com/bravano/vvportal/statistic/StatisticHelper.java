/*
 * Logs a user action only when the statistics config kept in the app's preferences lists its code
 * under "actions"; any failure while reading that config is logged instead of thrown.
 */
package com.bravano.vvportal.statistic;

import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.prefs.AppPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

/** The user's actions that the server's statistics config asks for (stat config "actions"). */
public final class StatisticHelper {

    public static void recordAction(int id, int companyId, int type, long parentId, int action, int count, int courseType) {
        try {
            JSONArray actions = new JSONObject(AppPrefs.getStatConfig()).optJSONArray("actions");
            // A config without an "actions" array logs nothing, and an action listed twice is
            // logged twice.
            for (int i = 0; actions != null && i < actions.length(); i++) {
                if (actions.getInt(i) == action) {
                    AppLogger.log("stat action " + action + ": item " + id + " (type " + courseType + ") of company " + companyId
                            + ", session " + parentId + ", count " + count);
                }
            }
        } catch (Exception e) {
            AppLogger.log(e);
        }
    }
}
