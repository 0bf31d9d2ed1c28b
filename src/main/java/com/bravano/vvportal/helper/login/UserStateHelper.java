package com.bravano.vvportal.helper.login;

import android.content.Intent;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.api.ApiDataStore;
import com.bravano.vvportal.database.access.session.DbManager;
import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.entity.UserSession;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.prefs.AppPrefs;
import com.bravano.vvportal.util.BroadcastHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The login page's settings from the server config, and the logged-in user.
 */
public final class UserStateHelper {

    /** Login page state 0: the page offers the account login only. */
    public static boolean isLoginOnlyMode() {
        // States 0 and 2 are separate; any other state is neither.
        return AppPrefs.getLoginPageState() == 0;
    }

    /** Login page state 2: everything but the guest login. */
    public static boolean isGuestLoginDisabled() {
        return AppPrefs.getLoginPageState() == 2;
    }

    /**
     * Reads the answer to /data/login and keeps the user it logs in; tells the login page by
     * "login_worker_success" with the answer's status (1 logged in), or "login_worker_fail" when
     * the answer cannot be read.
     */
    public static void handleLoginResult(Map<String, String> params, String body, String account, String pwd) {
        Intent it;
        try {
            int status = readStatus(body);
            // Only status 1 saves a user. Any other status still goes out as a success broadcast,
            // whose status the page must check.
            if (status == 1) {
                saveLoginUser(body, params);
            }
            // The account and password go with every answer that could be read.
            it = new Intent("login_worker_success").putExtra("KEY_WORKER_DATA", status)
                    .putExtra("KEY_LOGIN_ACCOUNT", account).putExtra("KEY_LOGIN_PWD", pwd);
        } catch (JSONException e) {
            AppLogger.logError(e);
            // A status-1 answer whose user cannot be read also ends here.
            it = new Intent("login_worker_fail");
        }
        BroadcastHelper.sendBroadcast(it);
    }

    /** The status of a server answer: 1 done, else the server's code. */
    public static int readStatus(String body) throws JSONException {
        // getInt throws when status is missing or not a number, and callers turn that into a
        // failure.
        return new JSONObject(body).getInt("status");
    }

    /** Keeps the user that a done answer carries as the app's user; the guest stays beside it. */
    public static void saveLoginUser(String body, Map<String, String> params) throws JSONException {
        DbSession session = DbManager.getInstance().openDatabase();
        try {
            UserSession user = ApiDataStore.saveUserSession(session, body, params);
            // A null from the store leaves the previous session in place.
            if (user != null) {
                BaseApplication.instance.userSession = user;
            }
        } finally {
            // Closed even when the save throws.
            DbManager.getInstance().closeDatabase();
        }
    }
}
