package com.bravano.vvportal.cache;

import com.bravano.vvportal.BaseApplication;
import com.quabenex.apkysf1.R;

/**
 * Item types as QR codes and requests carry them. A course (10) is the app's one kind of item;
 * a code that names no item type carries only a promotion or coupon.
 */
public final class DownloadChecks {
    private static final int TYPE_COURSE = 10;
    private static final int TYPE_NONE = -1;

    /** The type a purchase sends: no source of a purchase remaps it in this app. */
    public static int resolveItemType(int from, int type) {
        return type;
    }

    public static String toTypeString(int type) {
        return String.valueOf(type);
    }

    public static String getTypeName(int type) {
        return type == TYPE_COURSE ? BaseApplication.instance.getString(R.string.item_type_course) : "";
    }

    /** A type whose info the app loads: a course. */
    public static boolean isValidType(String type) {
        return toTypeString(TYPE_COURSE).equals(type);
    }

    /** A code with no item: nothing to look up before it is handled. */
    public static boolean isSpecialType(String type) {
        return type == null || toTypeString(TYPE_NONE).equals(type);
    }
}
