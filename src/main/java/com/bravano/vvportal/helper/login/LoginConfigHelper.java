package com.bravano.vvportal.helper.login;

import com.bravano.vvportal.prefs.AppPrefs;

/**
 * Which sign-in and message features the server config turns on.
 */
public final class LoginConfigHelper {

    public static boolean isPushEnabled() {
        // Only state 1 turns messages on; any other value is off.
        return AppPrefs.getMsgShowState() == 1;
    }

    /** Login type 1 (the default) offers QQ sign-in beside the account. */
    public static boolean isQQLoginEnabled() {
        return AppPrefs.getLoginType() == 1;
    }

    /** WeChat sign-in is on unless the server sets WeChat registration to 0 (-1: not set). */
    public static boolean isWeChatLoginEnabled() {
        // Any value but 0, including -1 for unset, leaves WeChat sign-in on.
        return AppPrefs.getWxAutoRegister() != 0;
    }
}
