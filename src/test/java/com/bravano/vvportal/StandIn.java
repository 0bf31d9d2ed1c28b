package com.bravano.vvportal;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.prefs.AppPrefs;
import com.bravano.vvportal.util.BroadcastHelper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/**
 * Runs and tests use the server stand-in through this: start it, point the app's settings at it,
 * and wait for the app's answers while the main looper runs.
 */
public final class StandIn {

    /** Starts the server stand-in and points the app's base URLs (plain http) at it. */
    public static AppServer start(BaseApplication app) throws Exception {
        AppServer server = AppServer.start(DemoTool.socialECassiopeia(app));
        point(app, server);
        return server;
    }

    public static void point(BaseApplication app, AppServer server) {
        // The API domain takes the bare host, while the other domain needs its scheme. SSL is
        // turned off in both the prefs and the application flag, so every request goes over plain
        // http.
        AppPrefs.setApiDomain(server.domain());
        AppPrefs.setWxApiDomain("http://" + server.domain());
        AppPrefs.disableRequestSsl();
        app.useSsl = false;
    }

    /** Runs the main looper, its clock going on with the time waited, until done holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The 20000 ms deadline is measured on the wall clock. The looper's own clock moves on 10
        // ms per turn, so delayed main-thread tasks fall due.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The sleep gives background threads time to work before the next check.
            Thread.sleep(10);
        }
    }

    /** Records the app's local broadcasts of these actions. */
    public static List<Intent> listen(String... actions) {
        // A copy-on-write list lets the test read and clear the list while the receiver adds to
        // it.
        List<Intent> heard = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        BroadcastHelper.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter);
        return heard;
    }
}
