/*
 * Reads the display metrics from the application's resources; getScreenWidth gives their width in
 * pixels.
 */
package com.bravano.vvportal.display;

import android.util.DisplayMetrics;

import com.bravano.vvportal.BaseApplication;

public final class AppDisplay {

    public static DisplayMetrics getDisplayMetrics() {
        return BaseApplication.instance.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }
}
