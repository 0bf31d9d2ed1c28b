/*
 * Stand-in for Tencent XG push's manager (the SDK is not served by any registry): registration
 * binds the account to a device token made here and reports it through the callback.
 */
package com.tencent.android.tpush;

import android.content.Context;

import com.android.awsomedemo.DemoTool;

public class XGPushManager {
    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        if (account == null || account.isEmpty()) {
            callback.onFail(account, -1, "empty account");
            return;
        }
        callback.onSuccess(DemoTool.socialESona(new String[]{context.getPackageName(), account, DemoTool.socialETeemo()}), 0);
    }
}
