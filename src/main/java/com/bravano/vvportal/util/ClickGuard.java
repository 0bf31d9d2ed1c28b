package com.bravano.vvportal.util;

import androidx.core.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.prefs.AppPrefs;

import java.util.Calendar;

public final class ClickGuard {

    /** Drops a tap that comes within the app's clickable time of the last one let through. */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - AppPrefs.getLastClickTime() < BaseApplication.instance.clickableTime) {
            return true;
        }
        AppPrefs.setLastClickTime(now);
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
        if (at.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        if (months < 0) {
            return new Pair<>(0, 0f);
        }
        birth.add(Calendar.MONTH, months);
        float part = (time - birth.getTimeInMillis()) / (float) (at.getActualMaximum(Calendar.DAY_OF_MONTH) * 86400000L);
        return new Pair<>(months, months + part);
    }
}
