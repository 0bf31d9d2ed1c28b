/*
 * Drives BookStoreActivity under Robolectric against a local AppServer, which setUp starts and
 * tearDown stops around every test. The tests cover a course's detail page, its intro pages, the
 * unit and lesson menu, and classroom registration. Most tests open a course by id through an
 * intent extra, then wait with StandIn.waitFor until the fragment in host_container shows the
 * server's data. They then click views and check labels, visibility, shelf rows in the database,
 * toasts and the server's JSON. Some tests edit the server's data or handlers mid-test, change the
 * app's user session or cut the network, to reach refusal and offline branches. RedirectingWebView
 * is installed as the WebView shadow for every test here.
 */
package com.bravano.vvportal.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.AppTestRunner;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.StandIn;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.database.access.session.DbManager;
import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.database.dao.book.ShelfDao;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.fragment.BaseDetailFragment;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bravano.vvportal.login.event.LoginCancelEvent;
import com.bravano.vvportal.multimedia.event.NotifyLoginEvent;
import com.quabenex.apkysf1.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import appserver.AppServer;

/** The course's detail, intro, content and classroom, as BookStoreActivity shows them. */
@RunWith(AppTestRunner.class)
@Config(shadows = RedirectingWebView.class)
public class CourseDetailTest {
    /**
     * The application under test; tests read its userId and change userSession.userType directly
     * to switch between guest and signed-in behaviour.
     */
    private BaseApplication app;
    /**
     * The server for the current test; tests replace its handlers with handle(), edit its data
     * through classroom(), or stop it to make requests fail.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The server is started before each test, and the returned instance is the one the app
        // talks to for that test.
        server = StandIn.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Launches the app on a course's detail and waits until the server's detail shows. */
    private static BookStoreActivity openDetail(BaseApplication app, int courseId) throws Exception {
        // The course id goes in as the BaseDetailFragment.KEY_INT_ID int extra; setup() takes the
        // activity through create, start and resume.
        Intent intent = new Intent(app, BookStoreActivity.class).putExtra(BaseDetailFragment.KEY_INT_ID, courseId);
        BookStoreActivity activity = Robolectric.buildActivity(BookStoreActivity.class, intent).setup().get();
        // Checking only the fragment type could pass before the response is bound. The right
        // button's text is used as the sign that the server's detail has arrived.
        StandIn.waitFor(() -> top(activity) instanceof CourseDetailFragment && ((CourseDetailFragment) top(activity)).btnRight.length() > 0);
        return activity;
    }

    private static Fragment top(BookStoreActivity activity) {
        // Whatever page the activity currently shows in host_container, or null if none has been
        // added.
        return activity.getSupportFragmentManager().findFragmentById(R.id.host_container);
    }

    /** A click a while after the last one, as ClickGuard lets through. */
    private static void click(View view) {
        // Without this idle, a second click on the same button within one test (as on the shelf
        // button) would fall inside the guard's window and be dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // performClick returns true only when a click listener is set, so this also asserts that
        // the view is wired.
        assertTrue(view.performClick());
        // Runs the work the click posted to the main looper before the caller makes its
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CourseDetailIntroFragment introPage(CourseDetailFragment detail) {
        // Relies on the intro being the first child fragment the detail's pager has created.
        return (CourseDetailIntroFragment) detail.getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void freeCourseShowsItsDetailWithTextIntroAndGoesOnTheShelf() throws Exception {
        // Course 101 is the free course in the server's data.
        CourseDetailFragment detail = (CourseDetailFragment) top(openDetail(app, 101));
        assertEquals("Everyday English", detail.tvBookName.getText().toString());
        assertEquals("s0070 4", detail.tvCustom1.getText().toString());
        assertEquals("Level：Beginner", detail.tvCustom2.getText().toString());
        assertEquals("Lessons：4", detail.tvCustom3.getText().toString());
        // The fourth custom field is hidden by a zero height, not by GONE, so its height is
        // checked rather than its visibility.
        assertEquals(0, detail.tvCustom4.getLayoutParams().height);
        assertEquals("Free", detail.tvCurPrice.getText().toString());
        assertEquals(View.GONE, detail.tvOriPrice.getVisibility());
        assertEquals("s0065", detail.btnRight.getText().toString());
        // The free course's pager has two pages, whose titles are checked against the labels the
        // test build renders.
        assertEquals(2, detail.viewPager.getAdapter().getCount());
        assertEquals("s0069", detail.viewPager.getAdapter().getPageTitle(0));
        assertEquals("s0032", detail.viewPager.getAdapter().getPageTitle(1));
        CourseDetailIntroFragment intro = introPage(detail);
        assertEquals("Short dialogues for every day: greetings, food and travel.", intro.tvIntro.getText().toString());
        // A plain-text intro goes into tvIntro, so no WebView is added to webGroup.
        assertEquals(0, intro.webGroup.getChildCount());

        // userId is held as a String on the app, while the shelf DAO takes an int.
        int userId = Integer.parseInt(app.userId);
        // One session serves both shelf checks; openDatabase is paired with the closeDatabase at
        // the end of the test.
        DbSession session = DbManager.getInstance().openDatabase();
        assertEquals("s1001", detail.btnLeft.getText().toString());
        // The left button toggles the shelf. The first click adds course 101 and changes the
        // label, and the second removes it and restores the label, as the next asserts show.
        click(detail.btnLeft);
        assertEquals("sts_11025", detail.btnLeft.getText().toString());
        assertTrue(ShelfDao.isOnShelf(session, 101, userId));
        click(detail.btnLeft);
        assertEquals("s1001", detail.btnLeft.getText().toString());
        assertFalse(ShelfDao.isOnShelf(session, 101, userId));
        DbManager.getInstance().closeDatabase();
    }

    @Test
    public void chargedCourseShowsHtmlIntroAndBuyingKeepsThePurchaseCheck() throws Exception {
        // Course 102 is the charged course, with a current and an original price both shown.
        BookStoreActivity activity = openDetail(app, 102);
        CourseDetailFragment detail = (CourseDetailFragment) top(activity);
        assertEquals("¥19.90", detail.tvCurPrice.getText().toString());
        assertEquals("¥29.90", detail.tvOriPrice.getText().toString());
        assertEquals("sts_12058", detail.btnRight.getText().toString());
        assertEquals("Introduction", detail.viewPager.getAdapter().getPageTitle(0));
        CourseDetailIntroFragment intro = introPage(detail);
        // The HTML intro goes into a WebView that is added as webGroup's first child. The wait
        // holds until the shadow has recorded a loadDataWithBaseURL call on it.
        StandIn.waitFor(() -> shadowOf((WebView) intro.webGroup.getChildAt(0)).getLastLoadDataWithBaseURL() != null);
        // Once the HTML view is used, the text view is hidden.
        assertEquals(View.GONE, intro.tvIntro.getVisibility());
        assertTrue(shadowOf((WebView) intro.webGroup.getChildAt(0)).getLastLoadDataWithBaseURL().data
                .contains("<p>Count to ten and name the <b>colours</b> around you.</p>"));

        // A signed-in user's purchase is checked with the server, which has it unpaid.
        app.userSession.userType = 1;
        click(detail.btnRight);
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The server reports course 102 as unpaid, so only a toast appears. The buy label stays,
        // and the detail remains the top page.
        assertEquals("Not purchased yet", ShadowToast.getTextOfLatestToast());
        assertEquals("sts_12058", detail.btnRight.getText().toString());
        assertTrue(top(activity) instanceof CourseDetailFragment);
    }

    @Test
    public void emptyIntroHidesTheIntroGroup() {
        // Built without the id extra, so no detail is opened and the activity only hosts the intro
        // fragment.
        BookStoreActivity activity = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        // The intro text here is the literal four-letter string "null", which the fragment must
        // treat as having no intro.
        CourseDetailIntroFragment intro = CourseDetailIntroFragment.newInstance("null", true);
        // commitNow attaches the fragment at once, so its views exist for the assertions.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.host_container, intro).commitNow();
        assertEquals(View.GONE, intro.webGroup.getVisibility());
        assertEquals(0, intro.webGroup.getChildCount());
    }

    @Test
    public void enteringTheCourseShowsItsUnitLessonMenu() throws Exception {
        BookStoreActivity activity = openDetail(app, 101);
        // On the free course the right button enters the course, and the content fragment replaces
        // the detail.
        click(((CourseDetailFragment) top(activity)).btnRight);
        // The pager's adapter is set only once the content has loaded, so the wait holds until
        // then.
        StandIn.waitFor(() -> top(activity) instanceof CourseContentFragment && ((CourseContentFragment) top(activity)).pager.getAdapter() != null);
        CourseContentFragment content = (CourseContentFragment) top(activity);
        assertEquals(View.VISIBLE, content.tabGroup.getVisibility());
        // The root view of the content's first child fragment is the menu's RecyclerView.
        RecyclerView menu = (RecyclerView) content.getChildFragmentManager().getFragments().get(0).getView();
        // Two units, each followed by its two lessons, give six rows.
        assertEquals("Unit 1: Greetings|Hello|Goodbye|Unit 2: Food|At the cafe|Dinner", rows(menu));

        // A top-level unit folds and unfolds its lessons.
        click(menu.getChildAt(0));
        // Clicking Unit 1 folds its two lessons, leaving four rows.
        assertEquals("Unit 1: Greetings|Unit 2: Food|At the cafe|Dinner", rows(menu));
        click(menu.getChildAt(0));
        assertEquals(6, menu.getAdapter().getItemCount());

        // One row bound again and again, as a recycled row is: an unfinished test shows its test
        // icon, a done one hides it for its hint, and an audio lesson after it shows its icon.
        CourseMenuUnitAdapter adapter = (CourseMenuUnitAdapter) menu.getAdapter();
        // View type 2 is a lesson row, whose layout holds the lesson icon. The same holder is
        // bound to several positions below, as a recycled row would be.
        BaseViewHolder holder = adapter.createViewHolder(menu, 2);
        ImageView icon = holder.getView(R.id.iv_course_menu_unit_lesson);
        // Position 2 is "Goodbye", the lesson with an unfinished test.
        adapter.bindViewHolder(holder, 2);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(R.mipmap.ic_course_menu_lesson_test, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // This changes the adapter's own item, so the next bind sees testState 1.
        adapter.getItem(2).lesson.testState = 1;
        adapter.bindViewHolder(holder, 2);
        assertEquals(View.GONE, icon.getVisibility());
        // Position 1 is "Hello". The icon must come back, so a bind that only ever hid it would
        // leave the recycled row blank.
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, icon.getVisibility());

        // The course's title closes it.
        click(((ViewGroup) content.stb).getChildAt(0));
        assertTrue(top(activity) instanceof CourseDetailFragment);
    }

    private static String rows(RecyclerView menu) {
        // Without a measure and layout pass the RecyclerView creates no child views and
        // getChildCount is 0. The 480-wide, up-to-2000-tall bounds leave room for all six rows.
        menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, 480, 2000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Unit rows carry tv_course_menu_unit_title. Lesson rows lack it and fall back to the
            // lesson title id.
            TextView title = menu.getChildAt(i).findViewById(R.id.tv_course_menu_unit_title);
            if (title == null) {
                title = menu.getChildAt(i).findViewById(R.id.tv_course_menu_unit_lesson_title);
            }
            // A "|" goes before every row but the first, giving for example "Unit 1:
            // Greetings|Hello".
            rows.append(i == 0 ? "" : "|").append(title.getText());
        }
        return rows.toString();
    }

    @Test
    public void courseNotCachedIsFetchedOrOfflineShowsTheError() throws Exception {
        // No extras here; the course is opened later by posting CourseDetailEvent on the default
        // EventBus.
        BookStoreActivity activity = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        // The event is posted only after the app has set up its user session.
        StandIn.waitFor(() -> app.userSession != null);
        // A CourseInfo built by hand with just these fields, so the content is not cached and must
        // be fetched.
        CourseInfo course = new CourseInfo();
        course.id = 101;
        course.name = "Everyday English";
        course.companyId = 7;
        course.companyIdentifier = "cmp-7";
        course.identifier = "course-101";

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline part.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the app sees itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        EventBus.getDefault().post(new CourseDetailEvent(course));
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
        // Offline, the content fragment is still pushed, but its pager never gets an adapter.
        CourseContentFragment offline = (CourseContentFragment) top(activity);
        assertEquals(null, offline.pager.getAdapter());
        // The empty content page is popped so the second event starts again from the bare
        // activity.
        activity.getSupportFragmentManager().popBackStackImmediate();

        // Online, with the book info failing, the content comes from the content endpoint.
        shadowOf(cm).setActiveNetworkInfo(network);
        // Replaces the server's handler for this path for the rest of the test, so every book info
        // request fails.
        server.handle("/data/getBookInfoById", call -> {
            throw new IllegalStateException("book info down");
        });
        EventBus.getDefault().post(new CourseDetailEvent(course));
        StandIn.waitFor(() -> top(activity) instanceof CourseContentFragment && ((CourseContentFragment) top(activity)).pager.getAdapter() != null);
        RecyclerView menu = (RecyclerView) ((CourseContentFragment) top(activity)).getChildFragmentManager().getFragments().get(0).getView();
        // The same six rows as when the course is entered from its detail.
        assertEquals(6, menu.getAdapter().getItemCount());
    }

    /** Opens the classroom from course 102's detail (its title bar's right button). */
    private static CourseClassroomRegFragment openClassroom(BookStoreActivity activity) throws Exception {
        // Goes through click(), so the one-second idle before it applies here as well.
        click(((ViewGroup) ((CourseDetailFragment) top(activity)).stb).getChildAt(2));
        // Waits only for the fragment type; callers wait for groupContent themselves before
        // reading the classroom's data.
        StandIn.waitFor(() -> top(activity) instanceof CourseClassroomRegFragment);
        return (CourseClassroomRegFragment) top(activity);
    }

    private JSONObject classroom() throws Exception {
        // Course 102's classroom, at index 1 of the server's courses. org.json returns the held
        // object, so put() on it changes what the server answers next.
        return server.data.getJSONArray("courses").getJSONObject(1).getJSONObject("classroom");
    }

    @Test
    public void joiningTheClassroomThenShowsItJoined() throws Exception {
        BookStoreActivity activity = openDetail(app, 102);
        // userType 1 makes the user count as signed in, as in the charged-course test.
        app.userSession.userType = 1;
        CourseClassroomRegFragment reg = openClassroom(activity);
        // groupContent becomes visible once the classroom's data has been shown.
        StandIn.waitFor(() -> reg.groupContent.getVisibility() == View.VISIBLE);
        assertEquals("Starter class A", reg.tvClass.getText().toString());
        assertEquals("Ms. Lee", reg.tvTeacher.getText().toString());
        // Three members before joining.
        assertEquals("s0087 3", reg.tvCount.getText().toString());
        assertEquals("s0082", reg.btnReg.getText().toString());

        // A successful join closes the page back to the detail with a toast, and the server
        // appends the user's id to the members.
        click(reg.btnReg);
        StandIn.waitFor(() -> top(activity) instanceof CourseDetailFragment);
        assertEquals("s0083", ShadowToast.getTextOfLatestToast());
        JSONArray members = classroom().getJSONArray("members");
        // The newest member, last in the array, is the signed-in user.
        assertEquals(app.userSession.userId, members.getInt(members.length() - 1));

        CourseClassroomRegFragment again = openClassroom(activity);
        StandIn.waitFor(() -> again.groupContent.getVisibility() == View.VISIBLE);
        assertEquals("s0085", again.btnReg.getText().toString());
        // The count rises from 3 to 4 after the join, and the joined label comes with a button
        // that can no longer be clicked.
        assertEquals("s0087 4", again.tvCount.getText().toString());
        assertFalse(again.btnReg.isClickable());
    }

    @Test
    public void guestIsAskedToSignInAndCanJoinOnceSignedIn() throws Exception {
        BookStoreActivity activity = openDetail(app, 102);
        CourseClassroomRegFragment reg = openClassroom(activity);
        StandIn.waitFor(() -> reg.groupContent.getVisibility() == View.VISIBLE);
        // A guest gets the sign-in label instead of the join label.
        assertEquals("s0086", reg.btnReg.getText().toString());

        // Waiting for the login page, the button is off; leaving the login turns it on again.
        click(reg.btnReg);
        assertFalse(reg.btnReg.isClickable());
        // Cancelling the login through the bus turns the button back on.
        EventBus.getDefault().post(new LoginCancelEvent());
        assertTrue(reg.btnReg.isClickable());

        app.userSession.userType = 1;
        // Marking the user signed in and posting NotifyLoginEvent makes the page reload. The
        // button then shows the same join label as for a signed-in user.
        EventBus.getDefault().post(new NotifyLoginEvent());
        StandIn.waitFor(() -> reg.btnReg.getText().toString().equals("s0082"));
    }

    @Test
    public void serverRefusalsShowTheirMessages() throws Exception {
        BookStoreActivity activity = openDetail(app, 102);
        app.userSession.userType = 1;

        // A closed classroom answers code 1002.
        classroom().put("open", false);
        // With open set to false, the server answers code 1002 and the app shows the s0090 toast.
        openClassroom(activity);
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("s0090", ShadowToast.getTextOfLatestToast());
        // Pops back to the detail so the next openClassroom finds the detail's title bar.
        activity.getSupportFragmentManager().popBackStackImmediate();

        // A classroom that fills up before the user joins refuses the join.
        classroom().put("open", true);
        CourseClassroomRegFragment reg = openClassroom(activity);
        StandIn.waitFor(() -> reg.groupContent.getVisibility() == View.VISIBLE);
        // The page has shown 3 members. A capacity of 3, set after that, leaves no room when the
        // join reaches the server.
        classroom().put("capacity", 3);
        click(reg.btnReg);
        StandIn.waitFor(() -> "s0084".equals(ShadowToast.getTextOfLatestToast()));
        // On a refused join the button is turned back on and the page stays open.
        assertTrue(reg.btnReg.isClickable());
        assertTrue(top(activity) instanceof CourseClassroomRegFragment);

        // A join that does not reach the server fails the same way.
        ShadowToast.reset();
        // With the server stopped the request cannot connect, and the app shows the same refusal
        // toast.
        server.stop();
        click(reg.btnReg);
        StandIn.waitFor(() -> "s0084".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(reg.btnReg.isClickable());
    }
}
