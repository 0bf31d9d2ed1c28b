package com.bravano.vvportal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bravano.vvportal.activity.BookStoreActivity;

import com.bravano.vvportal.prefs.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import appserver.AppServer;

/**
 * The README's start command: runs the app in Robolectric with the server stand-in, launches the
 * launcher activity, waits for its app init to reach the server, prints what the init kept in
 * prefs and saves a screenshot of its screen under target/.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        AppServer server = StandIn.start(app);
        System.out.println("Server stand-in: http://" + server.domain());
        Activity activity = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        StandIn.waitFor(() -> AppPrefs.getGetAppInfoTime() > 0 && AppPrefs.getStatConfig() != null);
        System.out.println("App init: token " + AppPrefs.getTokenInfo().token + ", company "
                + AppPrefs.getTokenInfo().companyId + " " + AppPrefs.getCompanyInfo()[0] + ", guest user "
                + app.userSession.userId + ", app type " + AppPrefs.getAppType() + ", login type "
                + AppPrefs.getLoginType() + ", stat config " + AppPrefs.getStatConfig());
        server.stop();
        File shot = new File("target/start-screen.png");
        save(activity, shot);
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }

    static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
