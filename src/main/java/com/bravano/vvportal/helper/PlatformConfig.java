package com.bravano.vvportal.helper;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.helper.login.LoginConfigHelper;

/** Which outside platforms the app works with. */
public final class PlatformConfig {

    /** WeChat is on unless the server's settings turn it off, as for its sign-in. */
    public static boolean isWeChatAvailable() {
        return LoginConfigHelper.isWeChatLoginEnabled();
    }

    /** The image when the app has it in memory already; no download. */
    public static Bitmap loadCoverBitmap(String url) {
        // A null or empty url gives null without asking the cache; a cache miss also gives null,
        // so callers must handle both.
        return TextUtils.isEmpty(url) ? null : BaseApplication.instance.imageCache.get(url);
    }
}
