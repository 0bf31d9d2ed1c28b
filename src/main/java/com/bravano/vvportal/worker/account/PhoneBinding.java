package com.bravano.vvportal.worker.account;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.api.ApiCallback;
import com.bravano.vvportal.api.ApiRequests;
import com.bravano.vvportal.helper.ThirdPartyLogin;
import com.bravano.vvportal.logs.AppLogger;

import java.util.Map;

/**
 * The third-party account that waits for a phone number (BaseApplication.loginUser, whose token
 * deviceInfo holds).
 */
public final class PhoneBinding {

    /**
     * Goes on without a phone: the bind request with no phone and code, for the waiting account
     * (loginUser, whose token this is); its answer is taken as a bind's.
     */
    public static void unbind(String thirdUserToken) {
        // A failure while sending and an error from the call end the same way: the login is
        // reported failed.
        try {
            // Empty phone and code ask for the bind without a phone.
            ApiRequests.bindPN(new ApiCallback() {
                @Override
                public void onResponse(String response, Map<String, String> params) {
                    // Parsed as a bind answer, so status 1 logs the user in and clears loginUser.
                    AccountWorker.parseBindPhoneResult(45, false, response, params);
                }

                @Override
                public void onError(Throwable error) {
                    AppLogger.logError(error);
                    ThirdPartyLogin.postLoginFailed();
                }
            }, "", "");
        } catch (Exception e) {
            AppLogger.logError(e);
            ThirdPartyLogin.postLoginFailed();
        }
    }

    /** Drops the waiting account. */
    public static void clear() {
        // Cleared together, so deviceInfo keeps no token of an account no longer waiting.
        BaseApplication.instance.loginUser = null;
        BaseApplication.instance.deviceInfo = null;
    }
}
