/*
 * Sends push broadcasts as the push receiver gets them and checks the notification the app posts
 * for them. All messages share one notification id, so a later message updates that notification:
 * while app.notifyTitles holds several titles, the title shows their count and the text the newest
 * title. The notification's delete intent empties notifyTitles. Posting happens off the test's
 * thread, so each check waits through StandIn.waitFor.
 */
package com.bravano.vvportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quabenex.apkysf1.R;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class NotificationTest {

    /**
     * Reads a notification extra as text; String.valueOf turns a missing extra into "null" instead
     * of throwing.
     */
    private static String text(Notification n, String key) {
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void pushMessagesBecomeOneNotificationWithTheBadgeCount() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel exists as soon as the application has started, before any push.
        assertNotNull(nm.getNotificationChannel("NotificationNormal"));

        push(app, "Lesson ready", "Unit 1 is open");
        // The notification is posted asynchronously, so the test waits for it to appear under its
        // id.
        StandIn.waitFor(() -> shadowOf(nm).getNotification(R.id.push_notification_id) != null);
        Notification first = shadowOf(nm).getNotification(R.id.push_notification_id);
        assertEquals("Lesson ready", text(first, Notification.EXTRA_TITLE));
        assertEquals("Unit 1 is open", text(first, Notification.EXTRA_TEXT));
        // The app is in the background, so the message also comes up full screen.
        assertNotNull(first.fullScreenIntent);

        // A second message replaces the first: the count becomes the title, the latest title the text.
        push(app, "Cards added", "Two new cards");
        // Waits for both titles to be kept, still only one notification, and its title to have
        // become the count text.
        StandIn.waitFor(() -> app.notifyTitles.size() == 2 && shadowOf(nm).getAllNotifications().size() == 1
                && text(shadowOf(nm).getNotification(R.id.push_notification_id), Notification.EXTRA_TITLE).equals("sts_20011 2"));
        assertEquals("Cards added", text(shadowOf(nm).getNotification(R.id.push_notification_id), Notification.EXTRA_TEXT));

        // Dismissing it clears the pending messages and so the badge.
        shadowOf(nm).getNotification(R.id.push_notification_id).deleteIntent.send();
        StandIn.waitFor(() -> app.notifyTitles.isEmpty());
    }

    private static void push(Context app, String title, String content) throws Exception {
        // setPackage limits the broadcast to the app's own receivers; the content extra is a JSON
        // object with title and content.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra("content", new JSONObject().put("title", title).put("content", content).toString()));
    }
}
