package com.bravano.vvportal.worker.account;

import android.content.Intent;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.helper.login.UserStateHelper;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.util.BroadcastHelper;

import org.json.JSONException;

import java.util.Map;

/**
 * Reads the answers of the SMS code steps and tells the page: "register_one_success" with the
 * worker flag and the answer's status (1 done), or "register_one_fail" when the answer cannot be
 * read.
 */
public final class AccountWorker {

    public static void parseSendCodeResult(int flag, String body, Map<String, String> params) {
        send(flag, body, false, params);
    }

    public static void parseCheckCodeResult(int flag, String body, Map<String, String> params) {
        send(flag, body, false, params);
    }

    /** A bound phone logs its user in; a third-party account no longer waits for one. */
    public static void parseBindPhoneResult(int flag, boolean isBindPhone, String body, Map<String, String> params) {
        // Only this step passes logsIn, so only a bind answer stores the user.
        send(flag, body, true, params);
    }

    private static void send(int flag, String body, boolean logsIn, Map<String, String> params) {
        Intent it;
        try {
            int status = UserStateHelper.readStatus(body);
            // Only status 1 logs in; any other status still goes out as register_one_success
            // carrying it, for the page to judge.
            if (logsIn && status == 1) {
                // Saved before loginUser is cleared and before the broadcast, so receivers see the
                // logged-in state. If saving throws, loginUser stays set.
                UserStateHelper.saveLoginUser(body, params);
                BaseApplication.instance.loginUser = null;
            }
            it = new Intent("register_one_success").putExtra("KEY_WORKER_DATA", status);
        } catch (JSONException e) {
            AppLogger.logError(e);
            it = new Intent("register_one_fail");
        }
        // The flag rides on both actions so a receiver can tell which request answered.
        BroadcastHelper.sendBroadcast(it.putExtra("KEY_WORKER_FLAG", flag));
    }
}
