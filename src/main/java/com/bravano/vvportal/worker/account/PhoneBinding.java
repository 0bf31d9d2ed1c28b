package com.bravano.vvportal.worker.account;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.entity.UserSession;
import com.bravano.vvportal.helper.ThirdPartyLogin;

/**
 * The third-party account that waits for a phone number (BaseApplication.loginUser).
 */
public final class PhoneBinding {

    /** Goes on without a phone: the third-party login again, for the account as it is. */
    public static void unbind(UserSession user) {
        ThirdPartyLogin.login(user);
    }

    /** Drops the waiting account. */
    public static void clear() {
        BaseApplication.instance.loginUser = null;
    }
}
