package com.bravano.vvportal.receiver;

import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.cache.NotificationHelper;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * The app's push receiver: a message's content ({"title", "content"}) becomes the app's
 * notification; dismissing that notification clears the pending messages and the badge.
 */
public class XgPushReceiver extends XGPushBaseReceiver {
    public static final String ACTION_NOTIFICATION_DELETED = "com.bravano.vvportal.notification.del";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The deletion action is handled here and never reaches the base receiver. Every other
        // intent goes to super unchanged.
        if (ACTION_NOTIFICATION_DELETED.equals(intent.getAction())) {
            BaseApplication.instance.clearPending();
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // The content is passed on as received; NotificationHelper turns it into the notification.
        NotificationHelper.showNotificationFromJson(message.getContent());
    }
}
