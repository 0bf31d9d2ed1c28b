package com.bravano.vvportal.util;

import android.os.SystemClock;

import com.bravano.vvportal.BaseApplication;

/**
 * Drops a click that follows the previous one within the app's clickable time.
 */
public final class ClickGuard {
    private static long lastClickTime;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < BaseApplication.instance.clickableTime) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
