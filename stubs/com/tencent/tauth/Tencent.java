/*
 * Stand-in for the QQ open SDK's entry point (the SDK is not served by any registry). QQ sign-in
 * is not rebuilt here: with no QQ client to sign in through, login reports an error to its
 * listener and never a signed-in user.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ client not available", appId));
        return -1;
    }

    /** Hands a QQ sign-in activity result to the listener; nothing here starts one. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
