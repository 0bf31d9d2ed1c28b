/*
 * Runs CourseCardActivity, the card player, under Robolectric against a local AppServer. setUp
 * seeds a token, guest user 1000, and course 101 with lessons 10111 and 10112 in the app's
 * databases, which the player started by lessonIntent then finds. open waits until the pager has
 * an adapter, page 0's front WebView has been given its data and the favourite label has text.
 * page and front locate a card by its position tag and return its WebView. The tests turn and hide
 * cards, page through to the finish screen, save and delete favourites, and drive the
 * RecordingView's recording, playback and microphone permission.
 */
package com.bravano.vvportal.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.bravano.vvportal.AppTestRunner;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.StandIn;
import com.bravano.vvportal.coursecard.db.entity.CourseAudioInfo;
import com.bravano.vvportal.coursecard.db.entity.CourseCollect;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.database.access.session.DbManager;
import com.bravano.vvportal.database.access.session.LessonDbHelper;
import com.bravano.vvportal.entity.UserSession;
import com.bravano.vvportal.fragment.dialog.CommonDialog;
import com.bravano.vvportal.multimedia.model.Lesson;
import com.quabenex.apkysf1.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

/** The card player of a lesson, with the server stand-in's cards. */
@RunWith(AppTestRunner.class)
public class CourseCardTest {
    private BaseApplication app;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The server is started first because the token and user below are put into it.
        server = StandIn.start(app);
        // The app's init (token, guest user) as the server stand-in would have answered it.
        server.tokens.put("token-1", "device-1");
        // User 1000 is registered on the server with userType 0, matching the app's session set
        // just below.
        server.users.put(1000, new JSONObject().put("userId", 1000).put("userType", 0));
        // The app's own token and session are set to match, so its requests carry token-1 and user
        // 1000.
        app.companyInfo.token = "token-1";
        app.userSession = new UserSession();
        app.userSession.userId = 1000;
        // Course 101 as the lesson selection keeps it: the course and its lessons.
        LessonDbHelper.getInstance().openDatabase().db.execSQL("INSERT INTO course(course_id, identifier, name, company_id,"
                + " company_identifier, course_type, fav_enabled, hide_enabled) VALUES(101, 'course-101', 'Everyday English', 7, 'cmp-7', 10, 1, 1)");
        // Each openDatabase here is paired with a closeDatabase.
        LessonDbHelper.getInstance().closeDatabase();
        // Two lessons of unit 1011, ordered by sort 0 and 1.
        DbManager.getInstance().openDatabase().db.execSQL("INSERT INTO lesson(lesson_id, course_id, unit_id, name, sort)"
                + " VALUES(10111, 101, 1011, 'Hello', 0), (10112, 101, 1011, 'Goodbye', 1)");
        DbManager.getInstance().closeDatabase();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The extras the lesson selection starts the player with, for lesson 10111 of unit 1011. */
    static Intent lessonIntent(BaseApplication app) {
        Lesson lesson = new Lesson();
        lesson.id = 10111;
        lesson.unitId = 1011;
        lesson.courseId = 101;
        lesson.name = "Hello";
        // The ids match the rows setUp inserted: course 101 under a6, unit 1011 under a16, and
        // company 7 and cmp-7 under a9 and a10, with the unit title under a14.
        return new Intent(app, CourseCardActivity.class)
                .putExtra("a1", "1700000000").putExtra("a2", 0).putExtra("a16", 1011)
                .putExtra("a9", "7").putExtra("a10", "cmp-7").putExtra("a6", 101).putExtra("a11", "course-101")
                .putExtra("a7", lesson).putExtra("a8", 0xFFFFF8E1).putExtra("a13", 2)
                .putExtra("a14", "Unit 1: Greetings").putExtra("a15", 0);
    }

    static CourseCardActivity open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume.
        ActivityController<CourseCardActivity> controller = Robolectric.buildActivity(CourseCardActivity.class, intent).setup();
        CourseCardActivity activity = controller.get();
        // Cards and the favourite state load on their own schedule. All four conditions must hold
        // before a test may read page 0 or the favourite label.
        StandIn.waitFor(() -> activity.pager.getAdapter() != null && page(activity, 0) != null
                && shadowOf(front(page(activity, 0))).getLastLoadDataWithBaseURL() != null
                && activity.tvFav.length() > 0);
        // Runs anything still posted after the wait ends.
        idle();
        return activity;
    }

    static CourseCardFragment page(CourseCardActivity activity, int position) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Pages are matched by the Integer position stored as their root view's tag. A
            // fragment without a view, such as a detached one, is skipped.
            if (f instanceof CourseCardFragment && f.getView() != null && Integer.valueOf(position).equals(f.getView().getTag())) {
                return (CourseCardFragment) f;
            }
        }
        return null;
    }

    static WebView front(CourseCardFragment page) {
        return page.groupFront.findViewById(R.id.web_template);
    }

    private static void idle() {
        // Advances the main looper's clock by one second, running posted and delayed work that
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void playsTheLessonsCardsAndTurnsThroughThemToTheFinishScreen() throws Exception {
        CourseCardActivity activity = open(lessonIntent(app));
        // The lesson has four cards, and the counter starts at 1/4.
        assertEquals(4, activity.pager.getAdapter().getCount());
        assertEquals("1/4", activity.tvTop.getText().toString());
        String hello = shadowOf(front(page(activity, 0))).getLastLoadDataWithBaseURL().data;
        // The HTML carries both the card text and the hideCardUp script that the hide button
        // calls; the HTML is printed if the check fails.
        assertTrue(hello, hello.contains("Hello!") && hello.contains("function hideCardUp"));
        assertEquals(View.VISIBLE, activity.btnTurn.getVisibility());

        // Turn shows the card's back; hide sends the cards the command to hide their top.
        CourseCardFragment first = page(activity, 0);
        click(activity.btnTurn);
        assertEquals(View.INVISIBLE, first.groupFront.getVisibility());
        assertEquals(View.VISIBLE, first.groupBack.getVisibility());
        assertEquals(app.getString(R.string.hide_top), activity.tvHide.getText().toString());
        // The page has loaded (the WebView's shadow does not load pages): it is shown whole.
        shadowOf(front(first)).getWebViewClient().onPageFinished(front(first), null);
        // A turned card evaluates showCard when its page finishes loading.
        assertEquals("javascript:showCard()", shadowOf(front(first)).getLastEvaluatedJavascript());
        click(activity.btnHide);
        assertEquals(app.getString(R.string.hide_bot), activity.tvHide.getText().toString());
        // The hide label moves from hide_top to hide_bot, and the card is told to hide its top.
        assertEquals("javascript:hideCardUp()", shadowOf(front(first)).getLastEvaluatedJavascript());

        activity.goPrevPage();
        idle();
        // Going back from the first card only shows the no-more-data toast.
        assertEquals(app.getString(R.string.course_no_more_data), ShadowToast.getTextOfLatestToast());
        // Three steps lead from card 1 to card 4.
        for (int i = 0; i < 3; i++) {
            activity.goNextPage();
            idle();
        }
        assertEquals("4/4", activity.tvTop.getText().toString());
        // Going past the last card adds the finish fragment under tag TAG_1 instead of moving the
        // pager.
        activity.goNextPage();
        idle();
        CourseCardFinishFragment finish = (CourseCardFinishFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG_1");
        assertNotNull(finish);
        // The title is filled after the fragment is added, so the test waits for it.
        StandIn.waitFor(() -> finish.tvTitle.length() > 0);
        // The finish title is the unit title passed in under a14.
        assertEquals("Unit 1: Greetings", finish.tvTitle.getText().toString());

        // Back closes the finish screen; with the server gone, saving a favourite fails.
        activity.onBackPressed();
        idle();
        // Back removes the finish screen and leaves the player open.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("TAG_1"));
        server.stop();
        click(activity.btnFav2);
        StandIn.waitFor(() -> app.getString(R.string.toast_error).equals(ShadowToast.getTextOfLatestToast()));
        // The failed save leaves the favourite label at sts_15047.
        assertEquals(app.getString(R.string.sts_15047), activity.tvFav.getText().toString());

        // Back asks before leaving the lesson.
        activity.onBackPressed();
        idle();
        // Back on the lesson shows a CommonDialog under tag b7, and its OK button finishes the
        // activity.
        android.app.Dialog exit = ((CommonDialog) activity.getSupportFragmentManager().findFragmentByTag("b7")).getDialog();
        click(exit.findViewById(R.id.btn_common_dialog_ok));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLessonNeverLoadedCannotPlayOffline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut before the player starts, so the lesson's cards cannot be fetched.
        shadowOf(cm).setActiveNetworkInfo(null);
        CourseCardActivity activity = Robolectric.buildActivity(CourseCardActivity.class, lessonIntent(app)).setup().get();
        StandIn.waitFor(() -> app.getString(R.string.toast_error).equals(ShadowToast.getTextOfLatestToast()));
        // With no cards there is no adapter, and the progress bar stays visible.
        assertEquals(null, activity.pager.getAdapter());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
    }

    private static RecordingView frontRecorder(CourseCardFragment page) {
        // Each card's front holds its own RecordingView.
        return page.groupFront.findViewById(R.id.record_view);
    }

    private static void click(View view) {
        // The idle before the click keeps clicks a second apart, and the idle after it runs their
        // posted work.
        idle();
        assertTrue(view.performClick());
        idle();
    }

    private List<CourseCollect> favourites() {
        // Favourites of course 101 for user 1000, read straight from the database.
        return CourseCardDatabase.getInstance(app).courseCollectDao().findAll(101, 1000);
    }

    @Test
    public void aFavouriteSavedOnACardShowsInTheFavouritesListAndIsDeletedThere() throws Exception {
        CourseCardActivity activity = open(lessonIntent(app));
        assertEquals(app.getString(R.string.sts_15047), activity.tvFav.getText().toString());
        click(activity.btnFav2);
        // Saving switches the label to sts_15048 once the save completes, and adds one row.
        StandIn.waitFor(() -> activity.tvFav.getText().toString().equals(app.getString(R.string.sts_15048)));
        assertEquals(1, favourites().size());
        activity.finish();

        // With a12 set and only the course id given, the player shows the saved favourites instead
        // of a lesson.
        Intent favIntent = new Intent(app, CourseCardActivity.class).putExtra("a6", 101).putExtra("a12", true);
        CourseCardActivity favList = open(favIntent);
        assertEquals(1, favList.pager.getAdapter().getCount());
        assertTrue(shadowOf(front(page(favList, 0))).getLastLoadDataWithBaseURL().data.contains("Hello!"));
        assertEquals(app.getString(R.string.sts_15048), favList.tvFav.getText().toString());
        // The list holds a single card, so next only shows the no-more-data toast.
        favList.goNextPage();
        idle();
        assertEquals(app.getString(R.string.course_no_more_data), ShadowToast.getTextOfLatestToast());
        click(favList.btnFav2);
        StandIn.waitFor(() -> favList.tvFav.getText().toString().equals(app.getString(R.string.sts_15047)));
        // Removing the favourite in the list deletes its row and restores the label.
        assertEquals(0, favourites().size());
        favList.finish();

        // Built directly, because open would wait for an adapter that an empty list never gets.
        CourseCardActivity empty = Robolectric.buildActivity(CourseCardActivity.class, favIntent).setup().get();
        StandIn.waitFor(() -> empty.tvNoFav.getVisibility() == View.VISIBLE);
        assertEquals(null, empty.pager.getAdapter());
        // Paging with no adapter must not throw.
        empty.goNextPage();

        // A favourite saved meanwhile shows when the empty list is pulled to refresh.
        CourseCardActivity again = open(lessonIntent(app));
        click(again.btnFav2);
        StandIn.waitFor(() -> favourites().size() == 1);
        again.finish();
        // Pulling to refresh reloads the favourites. The adapter then appears and the empty
        // message hides.
        empty.srl.autoRefresh();
        StandIn.waitFor(() -> empty.pager.getAdapter() != null);
        idle();
        assertEquals(View.GONE, empty.tvNoFav.getVisibility());
    }

    @Test
    public void aCardWhoseViewIsMadeAgainStillTurns() throws Exception {
        CourseCardActivity activity = open(lessonIntent(app));
        CourseCardFragment first = page(activity, 0);
        // Detaching and attaching destroys the page's view and makes it again, so the turn below
        // must act on the new views.
        activity.getSupportFragmentManager().beginTransaction().detach(first).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(first).commitNow();
        click(activity.btnTurn);
        assertEquals(View.INVISIBLE, first.groupFront.getVisibility());
        assertEquals(View.VISIBLE, first.groupBack.getVisibility());
    }

    @Test
    public void aRecorderMadeInCodeAsksToStopOnlyWhenItsTimeRunsOut() {
        // Made from a context alone, with no layout or attributes.
        RecordingView recorder = new RecordingView(app);
        // Idle state with this audio info. Idling 11 s below goes past the 10 s limit mentioned in
        // the playback test.
        recorder.setData(101, RecordingView.RecordingState.Idle, new CourseAudioInfo(1, 1, "Hello", "", "", "", "",
                1, 10, "hello.mp3", 0, 0, "", 1, 0, "course-101"), true);
        assertEquals(View.VISIBLE, recorder.ivLeft.getVisibility());
        // A one-element array lets the lambda count calls.
        int[] stops = {0};
        // Only onStopRequested is counted; every callback method returns null.
        recorder.setCallback((RecordingView.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RecordingView.Callback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onStopRequested")) stops[0]++;
                    return null;
                }));
        // Started again while running, or stopped by the owner, it asks for no stop itself.
        recorder.startRecording();
        recorder.startRecording();
        recorder.stopRecording();
        assertEquals(0, stops[0]);
        recorder.startRecording();
        // Eleven seconds pass the time limit, so the recorder asks for exactly one stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, stops[0]);
    }

    @Test
    @Config(shadows = Microphone.class)
    public void aRecordingMadeOnACardPlaysBackAndNothingPlaysOffline() throws Exception {
        // Permission and the microphone feature are both granted, so the record click starts
        // recording at once.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        CourseCardActivity activity = open(lessonIntent(app));
        RecordingView recorder = frontRecorder(page(activity, 0));
        // Before any take exists, the playback button is hidden.
        assertEquals(View.GONE, recorder.ivRight.getVisibility());
        // The recording runs to the card's time limit (10 s) and stops; the take is kept.
        click(recorder.ivCenter);
        // The playback button appears once the recording has stopped at its limit.
        StandIn.waitFor(() -> recorder.ivRight.getVisibility() == View.VISIBLE);
        File take = recorder.getRecordingFile();
        assertTrue(take.exists());

        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer created from here on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The take is registered as playable media with a 2000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(take)), new ShadowMediaPlayer.MediaInfo(2000, 100));
        click(recorder.ivRight);
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(take)), players.get(0).getDataSource());
        // One player was created for the take; after the click and idle it is STOPPED.
        assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(0).getState());

        // Offline every playback is refused, the recording on the device as well as the reference.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        click(recorder.ivRight);
        // Offline, playing back the take is refused with network_unavailable.
        assertEquals(app.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(recorder.ivLeft);
        assertEquals(app.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        // Neither refused playback created another player.
        assertEquals(1, players.size());
    }

    @Test
    public void recordingWithTheMicrophoneDeniedShowsWhy() throws Exception {
        // With the rationale flag set, clicking record shows the mic_request dialog instead of
        // recording.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        CourseCardActivity activity = open(lessonIntent(app));
        RecordingView recorder = frontRecorder(page(activity, 0));
        click(recorder.ivCenter);
        android.app.AlertDialog rationale = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.mic_request), shadowOf(rationale).getMessage().toString());
        rationale.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        // Declining shows the mic_deny toast, and the progress ring stays hidden.
        StandIn.waitFor(() -> app.getString(R.string.mic_deny).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, recorder.cpbCenter.getVisibility());
    }
}
