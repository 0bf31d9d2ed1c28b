package com.bravano.vvportal.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.bravano.vvportal.BaseApplication;

/**
 * The application context and what the requests report of the device's screen.
 */
public final class AppContextHolder {

    public static Context getContext() {
        return BaseApplication.instance;
    }

    /** A large or extra-large screen counts as a pad. */
    public static boolean isPad() {
        int size = getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Size classes are ordered, so >= LARGE takes in both large and extra-large screens.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** 2 on a pad, 1 on a phone, as the device type the requests send. */
    public static int getDevicePadType() {
        return isPad() ? 2 : 1;
    }

    /** The screen's diagonal in inches. */
    public static double getScreenSize() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Example: 1080 by 1920 px at 480 dpi on both axes is 2.25 by 4 inches, a diagonal of
        // about 4.59.
        double x = dm.widthPixels / (double) dm.xdpi;
        double y = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    /** The status bar's height in pixels, 0 where the system has none. */
    public static int getStatusBarHeight() {
        // Looked up by name in the android package; an id of 0 means the resource does not exist.
        int id = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : getContext().getResources().getDimensionPixelSize(id);
    }
}
