package com.bravano.vvportal.config;

public final class AppConstants {
    /** Tag of this build; a change marks a new build at start. */
    public static final String BUILD_TAG = "1";
    /** Key of the app's own promo and coupon records. */
    public static final String DEFAULT_KEY = "default";
}
