package com.bravano.vvportal.helper.login;

import com.bravano.vvportal.prefs.AppPrefs;

/**
 * Which sign-in and message features the server config turns on.
 */
public final class LoginConfigHelper {

    public static boolean isPushEnabled() {
        return AppPrefs.getMsgShowState() == 1;
    }
}
