package com.bravano.vvportal.util;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.prefs.AppPrefs;

/** Drops a tap that comes within the app's clickable time of the last one let through. */
public final class ClickGuard {

    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - AppPrefs.getLastClickTime() < BaseApplication.instance.clickableTime) {
            return true;
        }
        AppPrefs.setLastClickTime(now);
        return false;
    }
}
