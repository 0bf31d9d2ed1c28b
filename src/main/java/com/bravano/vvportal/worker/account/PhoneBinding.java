package com.bravano.vvportal.worker.account;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.helper.ThirdPartyLogin;

/**
 * The third-party account that waits for a phone number (BaseApplication.loginUser, whose token
 * deviceInfo holds).
 */
public final class PhoneBinding {

    /** Goes on without a phone: the third-party login again, for the waiting account the token names. */
    public static void unbind(String thirdUserToken) {
        ThirdPartyLogin.login(BaseApplication.instance.loginUser);
    }

    /** Drops the waiting account. */
    public static void clear() {
        BaseApplication.instance.loginUser = null;
        BaseApplication.instance.deviceInfo = null;
    }
}
