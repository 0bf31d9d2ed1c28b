/*
 * Shows pushed messages as system notifications. showNotificationFromJson parses title and content
 * on the app executor and passes them to showNotification. That method records the message in the
 * application, then builds one notification under a fixed id, so each new one replaces the last.
 * When more than one title and content is held, they are shown as a single inbox-style summary.
 * createNotificationChannel should run before any notification on Android 8.0 and later, because
 * the builder posts to the "NotificationNormal" channel.
 */
package com.bravano.vvportal.cache;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import androidx.palette.graphics.Palette;

import com.quabenex.apkysf1.R;
import com.bravano.vvportal.BaseApplication;

import java.util.ArrayList;

import org.json.JSONObject;

public final class NotificationHelper {

    public static void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "NotificationNormal";
            String channelName = "NotificationNormal";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationManager notificationManager = (NotificationManager) BaseApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only when absent, so repeated calls add nothing. Once
            // created, the user controls its settings.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                channel.setDescription("NotificationNormal");
                channel.setShowBadge(true);
                channel.enableLights(false);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private static void showNotification(String title, String content) {
        BaseApplication.instance.saveMessage(title, content);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.instance, "NotificationNormal");
        Intent intentLaunch = new Intent();
        BaseApplication.instance.setLaunchClass(intentLaunch);
        intentLaunch.putExtra("START_FROM_NOTIFICATION", true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // each time. FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent intent = PendingIntent.getActivity(BaseApplication.instance, 0, intentLaunch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent intentDel = new Intent("com.bravano.vvportal.notification.del");
        intentDel.setPackage(BaseApplication.instance.getPackageName());
        // The package is set on the delete broadcast so that only this app receives it when the
        // user swipes the notification away.
        PendingIntent intentOnDelete = PendingIntent.getBroadcast(BaseApplication.instance, 0, intentDel, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        ArrayList<String> titleArr = BaseApplication.instance.notifyTitles;
        ArrayList<String> contentArr = BaseApplication.instance.notifyContents;

        NotificationCompat.InboxStyle inboxStyle = null;
        // Both lists must hold more than one entry. With three titles, for example, the title
        // becomes the summary string formatted with 3, and the inbox shows the three titles as
        // lines; contents are not listed.
        if (titleArr != null && titleArr.size() > 1 && contentArr != null && contentArr.size() > 1) {
            int size = titleArr.size();
            String summary = BaseApplication.instance.getString(R.string.sts_20011, size);
            inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(summary);
            for (int i = 0; i < size; i++) {
                inboxStyle.addLine(titleArr.get(i));
            }
            // several messages: the summary becomes the title, the latest title becomes the text
            content = title;
            title = summary;
        }

        if (inboxStyle != null) builder.setStyle(inboxStyle);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            builder.setSmallIcon(R.mipmap.ic_launcher);
        else
            builder.setSmallIcon(R.mipmap.ic_notification);

        Bitmap bitmap = BitmapFactory.decodeResource(BaseApplication.instance.getResources(), R.mipmap.ic_launcher);
        builder.setLargeIcon(bitmap);

        // The accent colour comes from the launcher icon's dark vibrant swatch, then its vibrant
        // swatch; if neither exists, no colour is set.
        Palette p = Palette.from(bitmap).generate();
        Palette.Swatch swatch = p.getVibrantSwatch();
        Palette.Swatch swatchDark = p.getDarkVibrantSwatch();
        if (swatchDark != null)
            builder.setColor(swatchDark.getRgb());
        else if (swatch != null)
            builder.setColor(swatch.getRgb());

        // The full-screen intent is used only while the app is in the background.
        if (!BaseApplication.instance.isForeground) builder.setFullScreenIntent(intent, true);

        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setContentIntent(intent);
        builder.setDeleteIntent(intentOnDelete);
        builder.setDefaults(Notification.DEFAULT_ALL);

        NotificationManager manager = (NotificationManager) BaseApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            Notification notification = builder.build();
            // The badge count is the total number of stored titles, not just this message.
            BaseApplication.showBadgeNotification(BaseApplication.instance.notifyTitles.size(), notification);
            manager.notify(R.id.push_notification_id, notification);
        }
    }

    public static void showNotificationFromJson(final String jsonText) {
        BaseApplication.instance.executor.execute(() -> {
            try {
                // optString returns an empty string for a missing key. Invalid JSON or any failure
                // while showing is printed and swallowed, so nothing is shown.
                JSONObject obj = new JSONObject(jsonText);
                String title = obj.optString("title");
                String content = obj.optString("content");
                showNotification(title, content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
