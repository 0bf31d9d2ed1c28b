/*
 * Robolectric tests drive the course lesson selection inside BookStoreActivity, with an AppServer
 * started before each test and stopped after it. Most tests reach the selection through
 * openSelection, which launches course 101, runs a setup hook, enters the course and turns the
 * content pager to the study page. openLocked and one test instead add a CourseSelectFragment
 * straight into host_container. Loading, database work and server replies land only as the main
 * looper runs, so each step clicks through click and polls with waitFor or StandIn.waitFor. The
 * checks read the intents sent to CourseCardActivity through started(), dialogs and pickers found
 * by tag, star drawables by resource id, and a unit's progress.
 */
package com.bravano.vvportal.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.AppTestRunner;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.StandIn;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.course.CourseContentFragment;
import com.bravano.vvportal.course.CourseDetailFragment;
import com.bravano.vvportal.course.CourseMenuUnitAdapter;
import com.bravano.vvportal.course.ui.CourseSelectPageFragment.LessonState;
import com.bravano.vvportal.coursecard.db.entity.LessonCacheTime;
import com.bravano.vvportal.coursecard.db.entity.LessonStar;
import com.bravano.vvportal.coursecard.event.NextLessonEvent;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.database.access.session.LessonDbHelper;
import com.bravano.vvportal.database.dao.course.DownloadDao;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.event.FavSelectEvent;
import com.bravano.vvportal.fragment.BaseDetailFragment;
import com.bravano.vvportal.fragment.dialog.CommonDialog;
import com.bravano.vvportal.multimedia.event.NotifyLoginEvent;
import com.bravano.vvportal.multimedia.model.CourseGroup;
import com.bravano.vvportal.multimedia.model.Lesson;
import com.bravano.vvportal.record.LessonNote;
import com.bravano.vvportal.record.NoteHelper;
import com.quabenex.apkysf1.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** The lesson selection, as the course content's study page shows it, its dialogs and its locks. */
@RunWith(AppTestRunner.class)
public class CourseSelectTest {
    private BaseApplication app;
    private AppServer server;
    /**
     * Set by openSelection, openLocked or the test itself; top() and started() read it, so one of
     * these must run first.
     */
    private BookStoreActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Started anew for each test and stopped in tearDown.
        server = StandIn.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper, its clock going on, until done holds; fails after 20 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline uses the wall clock because idleFor below moves only the looper's simulated
        // clock.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // Each round runs 100 ms of simulated looper time and fires any posts that fall due
            // within it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep gives work on other threads wall time to finish and post its
            // result back to the looper.
            Thread.sleep(10);
        }
    }

    /** A click a while after the last one, as ClickGuard lets through. */
    private static void click(View view) {
        // A second of looper time before every click keeps consecutive clicks in a test spaced
        // apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // performClick returns true only when the view has a click listener, so this also fails on
        // a view that ignores taps.
        assertTrue(view.performClick());
        // Running what the click posted lets the caller see new fragments, dialogs and started
        // intents at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment top() {
        // Null until the activity has put a fragment into host_container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.host_container);
    }

    /**
     * Launches the app on course 101, runs setup once the app's user is there, enters the course
     * and turns to its study page.
     */
    private CourseSelectFragment openSelection(Runnable setup) throws Exception {
        // setup() takes the activity through create, start and resume. The KEY_INT_ID extra of 101
        // names the course whose detail page the test then waits for.
        activity = Robolectric.buildActivity(BookStoreActivity.class,
                new Intent(app, BookStoreActivity.class).putExtra(BaseDetailFragment.KEY_INT_ID, 101)).setup().get();
        // Text on btnRight is taken as the sign that the detail page has loaded.
        StandIn.waitFor(() -> top() instanceof CourseDetailFragment && ((CourseDetailFragment) top()).btnRight.length() > 0);
        // The hook runs before the course is entered, so notes, stars or cache times it saves are
        // in place when the selection first reads them.
        setup.run();
        click(((CourseDetailFragment) top()).btnRight);
        // The pager gets its adapter only once the content fragment has loaded, so the page turn
        // below waits for it.
        StandIn.waitFor(() -> top() instanceof CourseContentFragment && contentPager().getAdapter() != null);
        CourseContentFragment content = (CourseContentFragment) top();
        // Item 1 is the study page holding the selection; item 0 is the content's own menu page,
        // as the first test uses it.
        contentPager().setCurrentItem(1);
        // select is looked up anew each round, since the pager creates the selection fragment only
        // after the page turn is processed.
        waitFor(() -> select(content) != null && page(select(content), "Unit 1: Greetings") != null);
        return select(content);
    }

    private ViewPager contentPager() {
        return top().getView().findViewById(R.id.pager_course_content);
    }

    private static CourseSelectFragment select(CourseContentFragment content) {
        // Returns the first CourseSelectFragment among the content's children, or null while the
        // pager has not yet created it.
        for (Fragment f : content.getChildFragmentManager().getFragments()) {
            if (f instanceof CourseSelectFragment) {
                return (CourseSelectFragment) f;
            }
        }
        return null;
    }

    /** The selection's page of the group with that name, once it shows its lessons. */
    private static CourseSelectPageFragment page(CourseSelectFragment select, String name) {
        // getChildFragmentManager throws on a fragment that is not attached, so a selection not
        // yet added counts as having no page.
        if (!select.isAdded()) {
            return null;
        }
        for (Fragment f : select.getChildFragmentManager().getFragments()) {
            // A page matches only once its view exists and tvLessonName shows the group name, so a
            // page still loading yields null and callers keep polling.
            if (f instanceof CourseSelectPageFragment && f.getView() != null
                    && ((CourseSelectPageFragment) f).tvLessonName.getText().toString().equals(name)) {
                return (CourseSelectPageFragment) f;
            }
        }
        return null;
    }

    private static int star(ImageView view) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so stars compare
        // against R.mipmap values such as card_star_1.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started activity, and null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The selection's Menu overlay, opened. */
    private static RecyclerView openMenu(CourseSelectFragment select) {
        // A click on btn_course_select_center adds the overlay under the tag MENU in the
        // selection's child manager.
        click(select.getView().findViewById(R.id.btn_course_select_center));
        // The overlay fragment's root view is the RecyclerView itself.
        return (RecyclerView) select.getChildFragmentManager().findFragmentByTag("MENU").getView();
    }

    /** The menu's lesson row with that title, the menu laid out as on a screen. */
    private static View row(RecyclerView menu, String title) {
        // A RecyclerView binds its rows only during layout, so without this measure and layout
        // getChildCount would be 0. The width is fixed at 480 px and the height may grow to 2000
        // px.
        menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, 480, 2000);
        // Only rows that fit within the laid-out 2000 px are searched.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView text = menu.getChildAt(i).findViewById(R.id.tv_course_menu_unit_lesson_title);
            if (text != null && text.getText().toString().equals(title)) {
                return menu.getChildAt(i);
            }
        }
        // Throwing instead of returning null makes a missing title fail at the lookup, with the
        // title in the message.
        throw new AssertionError("no row " + title);
    }

    /**
     * A lesson of another unit tapped on the Menu overlay shows that unit's page and closes the
     * menu; tapped on the course content's own menu page, the content turns to the selection, which
     * shows it.
     */
    @Test
    public void aLessonTappedOnTheMenuShowsItsUnitInTheSelection() throws Exception {
        CourseSelectFragment select = openSelection(() -> {
        });
        // Dinner belongs to the second unit, so the tap has to move the selection off its first
        // page.
        click(row(openMenu(select), "Dinner"));
        StandIn.waitFor(() -> page(select, "Unit 2: Food") != null);
        // After the tap the overlay is gone from the child manager.
        assertNull(select.getChildFragmentManager().findFragmentByTag("MENU"));
        assertEquals("1/1", select.tvTop.getText().toString());

        contentPager().setCurrentItem(0);
        // The menu page's first child fragment has the menu list as its root view, and it is
        // searched the same way as the overlay.
        click(row((RecyclerView) ((CourseContentFragment) top()).getChildFragmentManager().getFragments().get(0).getView(), "Goodbye"));
        // The tap turns the content pager back to item 1, the selection.
        assertEquals(1, contentPager().getCurrentItem());
        StandIn.waitFor(() -> page(select, "Unit 1: Greetings") != null);
    }

    @Test
    public void pagesShowTheLessonsWithStarsAndATapOpensTheCardPlayer() throws Exception {
        CourseSelectFragment select = openSelection(() -> {
        });
        CourseSelectPageFragment page = page(select, "Unit 1: Greetings");
        assertEquals("1/1", select.tvTop.getText().toString());
        assertEquals("Hello", page.tvFirst.getText().toString());
        assertEquals("Goodbye", page.tvLesson2.getText().toString());
        // Unit 1 has two lessons, so its third slot is hidden.
        assertEquals(View.GONE, page.tvLesson3.getVisibility());
        // Stars arrive after the page first shows, so the test polls until the second slot carries
        // card_star_1.
        waitFor(() -> star(page.ivStar2) == R.mipmap.card_star_1);

        // cpb is the slot of the page's first lesson. With no saved note, its tap starts the card
        // player without a dialog.
        click(page.cpb);
        Intent card = started();
        assertEquals("com.bravano.vvportal.course.ui.CourseCardActivity", card.getComponent().getClassName());
        assertEquals(101, card.getIntExtra("a6", -1));
        assertEquals("course-101", card.getStringExtra("a11"));
        // a7 carries the whole Lesson object, so its id is checked after it is read back.
        assertEquals(10111, ((Lesson) card.getSerializableExtra("a7")).id);
        assertEquals(1, card.getIntExtra("a13", -1));
        // a16 is 1011 for both lessons of this page and 1012 for the next unit's first lesson, as
        // the checks below show.
        assertEquals(1011, card.getIntExtra("a16", -1));
        // a15 is 0 here; with a saved note at currentPage 2, the next test sees it carry 2.
        assertEquals(0, card.getIntExtra("a15", -1));

        // The test lesson beside it opens through LessonLauncher, as card 2 of the page.
        click(page.ivLesson2);
        card = started();
        assertEquals(10112, ((Lesson) card.getSerializableExtra("a7")).id);
        assertEquals(2, card.getIntExtra("a13", -1));
        assertEquals(1011, card.getIntExtra("a16", -1));

        // Done with the unit's last lesson, the next unit's first lesson opens as its page's.
        EventBus.getDefault().post(new NextLessonEvent(null, 2));
        // peekNextStartedActivity leaves the intent queued, so started() below still returns it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        card = started();
        assertEquals(10121, ((Lesson) card.getSerializableExtra("a7")).id);
        assertEquals(1012, card.getIntExtra("a16", -1));
    }

    @Test
    public void aLessonWithASavedPageAsksToContinueOrRestart() throws Exception {
        CourseSelectFragment select = openSelection(() -> {
            // A saved note at zero-based currentPage 2 of pageCount 4 makes a tap on the first
            // lesson ask first instead of starting.
            LessonNote note = new LessonNote();
            note.courseId = 101;
            note.lessonId = 10111;
            note.currentPage = 2;
            note.pageCount = 4;
            NoteHelper.save(note);
        });
        CourseSelectPageFragment page = page(select, "Unit 1: Greetings");

        click(page.cpb);
        // No card player starts until the dialog is answered.
        assertNull(started());
        CourseCardRecordFragment dialog = (CourseCardRecordFragment) select.getParentFragmentManager().findFragmentByTag("continue_tag");
        // The title counts from 1, so currentPage 2 reads as card 3.
        assertEquals("You stopped at card 3", dialog.tvTitle.getText().toString());
        click(dialog.btnContinue);
        // Continue passes the saved page, 2, as a15.
        assertEquals(2, started().getIntExtra("a15", -1));

        // The same note makes the tap ask again, so the dialog is fetched anew by its tag.
        click(page.cpb);
        dialog = (CourseCardRecordFragment) select.getParentFragmentManager().findFragmentByTag("continue_tag");
        click(dialog.btnRestart);
        Intent card = started();
        // Restart opens the same lesson, 10111, from card 0.
        assertEquals(0, card.getIntExtra("a15", -1));
        assertEquals(10111, ((Lesson) card.getSerializableExtra("a7")).id);
    }

    /**
     * Collects each FavSelectEvent posted while it is registered. EventBus requires a public
     * subscriber method, and the class is static so it needs no test instance.
     */
    public static class FavSelected {
        final List<FavSelectEvent> events = new ArrayList<>();

        @Subscribe
        public void onFavSelect(FavSelectEvent event) {
            events.add(event);
        }
    }

    @Test
    public void theFavouritesButtonOpensThePicker() throws Exception {
        CourseSelectFragment select = openSelection(() -> {
        });
        assertEquals(View.VISIBLE, select.btnFav.getVisibility());
        click(select.btnFav);
        CourseFavSelectFragment picker = (CourseFavSelectFragment) activity.getSupportFragmentManager().findFragmentByTag("fav_select");
        // Only the study choice is offered here, because the exam and error choices are hidden.
        assertEquals(View.GONE, picker.btnExam.getVisibility());
        assertEquals(View.GONE, picker.btnErr.getVisibility());
        FavSelected heard = new FavSelected();
        // Registered only after the picker shows, so the list holds just the event from the study
        // click.
        EventBus.getDefault().register(heard);
        click(picker.btnStudy);
        // The study choice posts type 1 for course 101.
        assertEquals(1, heard.events.get(0).type);
        assertEquals(101, heard.events.get(0).info.courseId);
        // The picker dismisses itself. Right after the click it may still be in the middle of
        // being removed, so either state passes.
        assertTrue(picker.isRemoving() || !picker.isAdded());
    }

    @Test
    public void cachedStarsShowAndAnOldCacheIsRefreshedFromTheServer() throws Exception {
        CourseSelectFragment select = openSelection(() -> {
            // A cached three-star record for lesson 10112. After the refresh, the database holds
            // one star for this lesson.
            LessonStar cached = new LessonStar();
            cached.courseId = 101;
            cached.userId = app.userSession.userId;
            cached.lessonId = 10112;
            cached.starCount = 3;
            cached.ownerId = 101;
            CourseCardDatabase db = CourseCardDatabase.getInstance(app);
            db.lessonStarDao().insertAll(Collections.singletonList(cached));
            LessonCacheTime time = new LessonCacheTime();
            time.courseId = 101;
            time.userId = app.userSession.userId;
            time.type = 2;
            // Two hours back is 2 × 3,600,000 ms = 7,200,000 ms, which makes this cache the old
            // one that the test name says is refreshed from the server.
            time.updateTime = System.currentTimeMillis() - 2 * 3600000L;
            db.cacheTimeDao().save(time);
        });
        CourseSelectPageFragment page = page(select, "Unit 1: Greetings");
        // The cached three stars show first.
        waitFor(() -> star(page.ivStar2) == R.mipmap.card_star_3);
        CourseCardDatabase db = CourseCardDatabase.getInstance(app);
        // The refresh then writes one star for 10112 into the database.
        waitFor(() -> db.lessonStarDao().queryStars(101, app.userSession.userId).stream()
                .anyMatch(star -> star.lessonId == 10112 && star.starCount == 1));
        // After the database has changed, the page still shows the three stars it drew from the
        // cache.
        assertEquals(R.mipmap.card_star_3, star(page.ivStar2));
    }

    /** Course 102 is to be bought; its second unit is past the trial. */
    private CourseSelectFragment openLocked(int unit) throws Exception {
        // Launched without a course extra, since the selection is added by hand below.
        activity = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        // The session must exist before the selection is added.
        StandIn.waitFor(() -> app.userSession != null);
        CourseInfo course = new CourseInfo();
        course.id = 102;
        course.companyId = 7;
        course.companyIdentifier = "cmp-7";
        course.identifier = "course-102";
        course.chargeType = 1;
        // An empty CourseGroup is passed along with the unit index given by the caller.
        CourseSelectFragment select = CourseSelectFragment.newInstance(course, new CourseGroup(), unit, 0);
        // Added straight into host_container, skipping the detail and content pages.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.host_container, select).commit();
        return select;
    }

    @Test
    public void aLockedUnitStaysShutForGuestAndMemberAndTheTrialUnitOpens() throws Exception {
        // Not in the lesson database yet: the selection fetches the course, then shows it.
        CourseSelectFragment select = openLocked(1);
        waitFor(() -> page(select, "Unit 2: Colours") != null);
        CourseSelectPageFragment page = page(select, "Unit 2: Colours");
        // For a guest, the locked unit's first slot shows the string sts_12006 instead of a lesson
        // name.
        assertEquals("sts_12006", page.tvFirst.getText().toString());
        click(page.cpb);
        assertNull(started());
        // Its lesson is a disabled row of the menu: a tap leaves the menu open on the same unit,
        // and the menu's way back closes it.
        RecyclerView menu = openMenu(select);
        click(row(menu, "Red and blue"));
        // Getting the same view object back shows that the overlay was not closed and reopened.
        assertEquals(menu, select.getChildFragmentManager().findFragmentByTag("MENU").getView());
        assertEquals(page, page(select, "Unit 2: Colours"));
        // The header's first child is the menu's way back.
        click(((CourseMenuUnitAdapter) menu.getAdapter()).getHeaderLayout().getChildAt(0));
        assertNull(select.getChildFragmentManager().findFragmentByTag("MENU"));

        // Setting userType 1 and posting NotifyLoginEvent makes the page redraw for the new user.
        app.userSession.userType = 1;
        EventBus.getDefault().post(new NotifyLoginEvent());
        // The slot's text changes to sts_13011, but the unit stays shut.
        waitFor(() -> page.tvFirst.getText().toString().equals("sts_13011"));
        click(page.ivLesson2);
        assertEquals("Not purchased yet", ShadowToast.getTextOfLatestToast());
        assertNull(started());

        // Pulling past the first page goes back to the first unit, whose lessons are open.
        long t = SystemClock.uptimeMillis();
        select.pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        select.pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, 200, 0));
        select.pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 400, 200, 0));
        select.pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 400, 200, 0));
        waitFor(() -> page(select, "Unit 1: Numbers") != null);
        CourseSelectPageFragment trial = page(select, "Unit 1: Numbers");
        assertEquals("One to five", trial.tvFirst.getText().toString());
        // The trial unit's first lesson starts the player with course 102 and lesson 10211.
        click(trial.cpb);
        Intent card = started();
        assertEquals(102, card.getIntExtra("a6", -1));
        assertEquals(10211, ((Lesson) card.getSerializableExtra("a7")).id);
    }

    @Test
    public void aUnitWithNoLessonsShowsNoPage() throws Exception {
        activity = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        StandIn.waitFor(() -> app.userSession != null);
        // The course is saved straight into the lesson database with two units, and only the first
        // owns a lesson, id 11.
        DownloadDao.getInstance().saveCourse(LessonDbHelper.getInstance().openDatabase(), 10, new JSONObject(
                "{\"id\": 101, \"name\": \"Everyday English\", \"units\": [{\"id\": 1, \"name\": \"Hi\", \"level\": 0},"
                        + " {\"id\": 2, \"name\": \"Soon\", \"level\": 0}], \"lessons\": [{\"id\": 11, \"unitId\": 1, \"name\": \"Hi\", \"type\": 2}]}"));
        // Each openDatabase on the helper is matched with closeDatabase.
        LessonDbHelper.getInstance().closeDatabase();
        CourseInfo course = new CourseInfo();
        course.id = 101;
        CourseSelectFragment select = CourseSelectFragment.newInstance(course, null, -1, -1);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.host_container, select).commit();
        // pbLoading is null until the view exists, and it is hidden once loading is done.
        waitFor(() -> select.pbLoading != null && select.pbLoading.getVisibility() == View.GONE);
        waitFor(() -> select.tvTop.length() > 0);
        // Two stored units give one page, since unit 2, Soon, has no lessons.
        assertEquals(1, select.pager.getAdapter().getCount());
        // Done with the first unit's one lesson, the next unit shows: no page, nothing opened.
        EventBus.getDefault().post(new NextLessonEvent(null, 1));
        waitFor(() -> select.pager.getAdapter().getCount() == 0);
        // A further second of looper time gives any delayed launch a chance to happen before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1/1", select.tvTop.getText().toString());
        assertNull(started());

        // A page of a group with no lessons shows no lesson slot to tap.
        CourseSelectPageFragment page = CourseSelectPageFragment.newInstance(0, new CourseGroup(), course);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.host_container, page).commit();
        // groupCPB turns invisible when the group has no lesson.
        waitFor(() -> page.groupCPB != null && page.groupCPB.getVisibility() == View.INVISIBLE);
        assertEquals(View.GONE, page.ivLesson2.getVisibility());
    }

    /**
     * The card player from the selection's first lesson: a favourite saved on a card, the cards
     * turned to the finish screen, which copies the share link and shares to WeChat (not installed
     * here); its next lesson goes back to the selection, which opens the lesson after; the
     * favourites picker's study choice plays the favourite card.
     */
    @Test
    public void theCardPlayerFromALessonGoesOnToTheNextLessonAndItsFavouritesPlayFromThePicker() throws Exception {
        CourseSelectFragment select = openSelection(() -> {
        });
        click(page(select, "Unit 1: Greetings").cpb);
        // The player is built from the very intent the selection started.
        CourseCardActivity player = Robolectric.buildActivity(CourseCardActivity.class, started()).setup().get();
        waitFor(() -> player.pager.getAdapter() != null && player.tvFav.length() > 0);
        // Lesson Hello has four cards.
        assertEquals(4, player.pager.getAdapter().getCount());
        click(player.btnFav2);
        // Once the save completes, tvFav shows sts_15048.
        waitFor(() -> player.tvFav.getText().toString().equals(app.getString(R.string.sts_15048)));
        // Four turns go past the last of the four cards to the finish screen, and a second of
        // looper time after each turn lets it complete.
        for (int i = 0; i < 4; i++) {
            player.goNextPage();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The finish screen is found in the player under TAG_1.
        CourseCardFinishFragment finish = (CourseCardFinishFragment) player.getSupportFragmentManager().findFragmentByTag("TAG_1");
        waitFor(() -> finish.groupShare.getVisibility() == View.VISIBLE);
        assertEquals("Hello", finish.tvTitle.getText().toString());
        click(finish.getView().findViewById(R.id.tv_course_card_finish_share_copy_link));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy happens after the click, so the test polls for the clip.
        waitFor(() -> clipboard.hasPrimaryClip());
        // The link ends with course 101's id.
        assertEquals("http://127.0.0.1/h5/share/course/101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // sts_19035 is the toast shown after the copy.
        assertEquals(app.getString(R.string.sts_19035), ShadowToast.getTextOfLatestToast());
        click(finish.ivWXFriend);
        waitFor(() -> app.getString(R.string.sts_13053).equals(ShadowToast.getTextOfLatestToast()));

        // The next-lesson button closes the player and has the selection open the lesson after.
        click(finish.getView().findViewById(R.id.btn_course_card_finish_next));
        waitFor(player::isFinishing);
        Intent next = started();
        // Lesson 10112 follows 10111 on the same page.
        assertEquals(10112, ((Lesson) next.getSerializableExtra("a7")).id);

        // Hello, played to its last card, is done: one of the page's two lessons. Goodbye left
        // halfway does not count; played to its last card, the page is over and its slot dimmed, and
        // so it stays when the lesson is restarted from card 1.
        CourseSelectPageFragment page = page(select, "Unit 1: Greetings");
        // The page's argument "2" is its CourseGroup, the same object whose progress changes as
        // lessons finish, so the test reads progress from it.
        CourseGroup unit = (CourseGroup) page.getArguments().getSerializable("2");
        // With Hello done and Goodbye not, 1 of the page's 2 lessons counts: progress 1 / 2 = 0.5
        // and state WIP.
        waitFor(() -> page.state == LessonState.WIP);
        assertEquals(0.5, unit.progress, 0);
        // Three plays of Goodbye: 1 turn, left halfway; 3 turns, to its last card; 0 turns, a
        // restart from card 1.
        for (int pages : new int[]{1, 3, 0}) {
            CourseCardActivity test = Robolectric.buildActivity(CourseCardActivity.class, next).setup().get();
            waitFor(() -> test.pager.getAdapter() != null);
            for (int i = 0; i < pages; i++) {
                test.goNextPage();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            // Going back from the player opens the CommonDialog tagged b7, and its OK button
            // closes the player.
            test.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            click(((CommonDialog) test.getSupportFragmentManager().findFragmentByTag("b7")).getDialog().findViewById(R.id.btn_common_dialog_ok));
            waitFor(test::isFinishing);
            // After 1 turn, progress stays 0.5 and the slot stays at full alpha. After 3 turns
            // both lessons count, 2 / 2 = 1.0, and the slot dims to 0.3. The restart with 0 turns
            // keeps both values.
            assertEquals(pages == 1 ? 0.5 : 1.0, unit.progress, 0);
            assertEquals(pages == 1 ? 1f : 0.3f, page.ivLesson2.getAlpha(), 0);
        }
        assertEquals(LessonState.OVER, page.state);
        // With the page over, its name also dims to 0.3.
        assertEquals(0.3f, page.tvLessonName.getAlpha(), 0);

        click(select.btnFav);
        CourseFavSelectFragment picker = (CourseFavSelectFragment) activity.getSupportFragmentManager().findFragmentByTag("fav_select");
        click(picker.btnStudy);
        Intent favourites = started();
        // The picker's intent carries a12 set to true.
        assertTrue(favourites.getBooleanExtra("a12", false));
        CourseCardActivity favList = Robolectric.buildActivity(CourseCardActivity.class, favourites).setup().get();
        waitFor(() -> favList.pager.getAdapter() != null && favList.tvFav.length() > 0);
        // Only the one card marked as a favourite earlier plays, and its tvFav shows sts_15048.
        assertEquals(1, favList.pager.getAdapter().getCount());
        assertEquals(app.getString(R.string.sts_15048), favList.tvFav.getText().toString());
    }
}
