package com.bravano.vvportal.helper;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.prefs.AppPrefs;

/** Which outside platforms the app works with. */
public final class PlatformConfig {

    /** WeChat is on unless the server's settings turn it off (0; -1: not set). */
    public static boolean isWeChatAvailable() {
        return AppPrefs.getWxAutoRegister() != 0;
    }

    /** The image when the app has it in memory already; no download. */
    public static Bitmap loadCoverBitmap(String url) {
        return TextUtils.isEmpty(url) ? null : BaseApplication.instance.imageCache.get(url);
    }
}
