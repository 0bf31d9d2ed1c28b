/*
 * Stand-in for Tencent XG push's message receiver (the SDK is not served by any registry). The
 * XG service delivers a message to the app's own subclass, declared in the manifest, as a
 * broadcast of ACTION_PUSH_MESSAGE to the app's package with the extras "title", "content" and
 * "custom_content"; the receiver hands it to onTextMessage.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"), intent.getStringExtra("content"),
                    intent.getStringExtra("custom_content")));
        }
    }

    public abstract void onTextMessage(Context context, XGPushTextMessage message);
}
