package com.bravano.vvportal.helper;

import com.bravano.vvportal.BaseApplication;

/**
 * The app's mode, from the app type that the server config sets: 3 a book store, 5 a micro
 * library, any other a book set.
 */
public final class NetworkState {

    public static boolean isBookStoreMode() {
        // Read on each call, so a new app type counts at once; 3 and 5 never hold together.
        return BaseApplication.instance.appMode == 3;
    }

    public static boolean isMicroLibMode() {
        return BaseApplication.instance.appMode == 5;
    }
}
