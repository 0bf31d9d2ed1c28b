package com.bravano.vvportal.config;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.prefs.AppPrefs;

public final class AppConstants {
    /** Tag of this build; a change marks a new build at start. */
    public static final String BUILD_TAG = "1";
    /** Key of the app's own promo and coupon records. */
    public static final String DEFAULT_KEY = "default";
    /** The server's host (and port) until a setting names one. */
    private static final String DEFAULT_DOMAIN = "localhost";

    /** The server's base URL from the api_domain setting, over https while useSsl holds. */
    public static String getBaseUrl() {
        String domain = AppPrefs.getApiDomain();
        return (BaseApplication.instance.useSsl ? "https://" : "http://") + (domain == null ? DEFAULT_DOMAIN : domain);
    }

    /** The base of the WeChat OAuth calls, from its setting. */
    public static String getWxApiBase() {
        return AppPrefs.getWxApiDomain();
    }
}
