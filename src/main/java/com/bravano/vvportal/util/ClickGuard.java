package com.bravano.vvportal.util;

import android.os.SystemClock;

import androidx.core.util.Pair;

import com.bravano.vvportal.BaseApplication;

import java.util.Calendar;

public final class ClickGuard {
    /**
     * Shared by every caller and 0 until the first accepted click, so the very first click is
     * never fast.
     */
    private static long lastClickTime;

    /**
     * A click that follows the previous one within the app's clickable time.
     */
    public static boolean isFastClick() {
        // elapsedRealtime rather than wall time, so changing the device clock neither blocks
        // clicks nor lets doubles through.
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < BaseApplication.instance.clickableTime) {
            return true;
        }
        // Only an accepted click moves the mark, so a run of fast taps is measured from the last
        // accepted one.
        lastClickTime = now;
        return false;
    }

    /**
     * A baby's age at the given time (ms): whole months, and the exact months as a fraction of
     * the month in progress. Before the birthday both are 0.
     */
    public static Pair<Integer, Float> getBabyAge(int sex, long birthday, long time) {
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthday);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(time);
        int months = (at.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12
                + at.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        // One month short when the day of month isn't reached yet: born 31 January, at 28 February
        // gives 0, not 1.
        if (at.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        if (months < 0) {
            return new Pair<>(0, 0f);
        }
        birth.add(Calendar.MONTH, months);
        // Divides by the length of the month the time falls in. Born 10 January, at 25 March: 2
        // months, then 15 days of 31 gives about 2.48.
        float part = (time - birth.getTimeInMillis()) / (float) (at.getActualMaximum(Calendar.DAY_OF_MONTH) * 86400000L);
        return new Pair<>(months, months + part);
    }
}
