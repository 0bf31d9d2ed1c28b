package com.bravano.vvportal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.course.CourseContentFragment;
import com.bravano.vvportal.course.CourseDetailFragment;
import com.bravano.vvportal.course.ui.CourseCardActivity;
import com.bravano.vvportal.fragment.BaseDetailFragment;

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
 * launcher activity with a course id of the stand-in's data (-Dcourse=ID, 101 by default), waits
 * for its app init to reach the server and for the course's detail, prints what the init kept in
 * prefs and saves a screenshot of the screen under target/. When the course can be entered, it
 * enters it and saves the course's menu and its lesson selection (the study page) too.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        AppServer server = StandIn.start(app);
        System.out.println("Server stand-in: http://" + server.domain());
        Intent intent = new Intent(app, BookStoreActivity.class)
                .putExtra(BaseDetailFragment.KEY_INT_ID, Integer.getInteger("course", 101));
        BookStoreActivity activity = Robolectric.buildActivity(BookStoreActivity.class, intent).setup().get();
        // Waits for the app-info time and the stat config, both printed below.
        StandIn.waitFor(() -> AppPrefs.getGetAppInfoTime() > 0 && AppPrefs.getStatConfig() != null);
        // The detail has loaded once the host container shows CourseDetailFragment and its book
        // name has text.
        StandIn.waitFor(() -> top(activity) instanceof CourseDetailFragment && ((CourseDetailFragment) top(activity)).tvBookName.length() > 0);
        System.out.println("App init: token " + AppPrefs.getTokenInfo().token + ", company "
                + AppPrefs.getTokenInfo().companyId + " " + AppPrefs.getCompanyInfo()[0] + ", guest user "
                + app.userSession.userId + ", app type " + AppPrefs.getAppType() + ", login type "
                + AppPrefs.getLoginType() + ", stat config " + AppPrefs.getStatConfig());
        CourseDetailFragment detail = (CourseDetailFragment) top(activity);
        System.out.println("Course detail: " + detail.tvBookName.getText() + ", " + detail.tvCurPrice.getText()
                + " " + detail.tvOriPrice.getText() + ", button " + detail.btnRight.getText());
        File shot = new File("target/start-screen.png");
        save(activity, shot);
        System.out.println("Screenshot: " + shot.getAbsolutePath());
        // The course is entered only when the right button's text equals string s0065.
        if (detail.btnRight.getText().toString().equals(app.getString(com.quabenex.apkysf1.R.string.s0065))) {
            detail.btnRight.performClick();
            // Waits until the content fragment is on top and its view holds the unit title.
            StandIn.waitFor(() -> top(activity) instanceof CourseContentFragment && ((CourseContentFragment) top(activity))
                    .getView().findViewById(com.quabenex.apkysf1.R.id.tv_course_menu_unit_title) != null);
            File course = new File("target/start-course.png");
            save(activity, course);
            TextView unit = ((CourseContentFragment) top(activity)).getView().findViewById(com.quabenex.apkysf1.R.id.tv_course_menu_unit_title);
            System.out.println("Course menu: " + unit.getText() + " ...; screenshot: " + course.getAbsolutePath());
            // The course's study page: its lesson selection, once the first page shows its lessons.
            CourseContentFragment content = (CourseContentFragment) top(activity);
            ((androidx.viewpager.widget.ViewPager) content.getView().findViewById(com.quabenex.apkysf1.R.id.pager_course_content)).setCurrentItem(1);
            StandIn.waitFor(() -> content.getView().findViewById(com.quabenex.apkysf1.R.id.tv_course_select_1) != null
                    && ((TextView) content.getView().findViewById(com.quabenex.apkysf1.R.id.tv_course_select_1)).length() > 0);
            // Two seconds of looper time let animations and pending posts settle before drawing.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            File lessons = new File("target/start-lessons.png");
            save(activity, lessons);
            TextView first = content.getView().findViewById(com.quabenex.apkysf1.R.id.tv_course_select_1);
            System.out.println("Lesson selection: " + first.getText() + " ...; screenshot: " + lessons.getAbsolutePath());
            // The first lesson in the card player: its first card, and the finish screen after its last.
            content.getView().findViewById(com.quabenex.apkysf1.R.id.cpb_course_select_lesson).performClick();
            // Robolectric records the activity the tap started instead of launching it, so the
            // player is built from that recorded intent.
            CourseCardActivity player = Robolectric.buildActivity(CourseCardActivity.class,
                    org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
            androidx.viewpager.widget.ViewPager cardPager = player.findViewById(com.quabenex.apkysf1.R.id.vp_course_card);
            TextView cardFav = player.findViewById(com.quabenex.apkysf1.R.id.tv_course_card_fav);
            // The player is ready once its pager has an adapter and the fav text is filled.
            StandIn.waitFor(() -> cardPager.getAdapter() != null && cardFav.length() > 0);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            // The circular reveal that uncovers the player runs on the hardware renderer, which this host
            // does not have: its cover is taken off by hand for the screenshot.
            player.findViewById(com.quabenex.apkysf1.R.id.course_card_puppet).setVisibility(View.INVISIBLE);
            File cards = new File("target/start-cards.png");
            save(player, cards);
            System.out.println("Card player: " + ((TextView) player.findViewById(com.quabenex.apkysf1.R.id.tv_course_card_top)).getText() + " cards; screenshot: " + cards.getAbsolutePath());
            // One goNextPage per adapter page, each with a second of looper time, walks past the
            // last card to the finish screen.
            for (int i = 0; i < cardPager.getAdapter().getCount(); i++) {
                player.goNextPage();
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            }
            StandIn.waitFor(() -> player.findViewById(com.quabenex.apkysf1.R.id.tv_course_card_finish_title) != null
                    && ((TextView) player.findViewById(com.quabenex.apkysf1.R.id.tv_course_card_finish_title)).length() > 0);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            File finish = new File("target/start-finish.png");
            save(player, finish);
            System.out.println("Finish screen; screenshot: " + finish.getAbsolutePath());
        }
        server.stop();
    }

    /**
     * The fragment in the host container, null when there is none; callers test its class with
     * instanceof.
     */
    static Object top(BookStoreActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(com.quabenex.apkysf1.R.id.host_container);
    }

    static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // An exact 480 by 800 pixel measure and layout fix the screenshot's size whatever display
        // the host has.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // The decor view draws into a software canvas over the bitmap; the class's NATIVE graphics
        // mode makes that draw real pixels.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
