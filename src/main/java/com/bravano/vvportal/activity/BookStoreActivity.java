package com.bravano.vvportal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.cache.AppInitHelper;
import com.bravano.vvportal.callback.DetailCallback;
import com.bravano.vvportal.course.CourseClassroomRegFragment;
import com.bravano.vvportal.course.CourseContentFragment;
import com.bravano.vvportal.course.CourseDetailEvent;
import com.bravano.vvportal.course.CourseDetailFragment;
import com.bravano.vvportal.course.ui.CourseFavSelectFragment;
import com.bravano.vvportal.coursecard.LessonLauncher;
import com.bravano.vvportal.data.course.model.FavSelectInfo;
import com.bravano.vvportal.database.access.session.DbManager;
import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.event.FavClickEvent;
import com.bravano.vvportal.event.FavSelectEvent;
import com.bravano.vvportal.fragment.BaseDetailFragment;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.prefs.AppPrefs;
import com.bravano.vvportal.util.BroadcastHelper;
import com.quabenex.apkysf1.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launch target in book store mode. On start it runs the app init: the token, then the
 * stored or a new guest user, then the app info. When the init is through, it shows the detail of
 * the course that its launch intent names (the extras of BaseDetailFragment.putArgs; the id alone
 * is enough), and opens the course when the detail enters it.
 */
public class BookStoreActivity extends HostActivity implements DetailCallback {
    /**
     * Appended to every init action name, so this receiver reacts only to broadcasts for the init
     * it requested with this tag.
     */
    private static final String INIT_TAG = "BookStoreActivity";

    private final BroadcastReceiver initReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The chain: token success loads the user off the main thread, and member success
            // loads the app info. Every other action, failures included, ends the init and shows
            // the detail.
            if (("APP_INIT_TOKEN_SUCCESS" + INIT_TAG).equals(action)) {
                BaseApplication.instance.backgroundExecutor.execute(BookStoreActivity::loadUser);
            } else if (("APP_INIT_MEMBER_SUCCESS" + INIT_TAG).equals(action)) {
                AppInitHelper.initApp(INIT_TAG, INIT_TAG);
            } else {
                AppLogger.log("app init: " + action);
                showLaunchDetail();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        // These must match the names checked in onReceive; any extra action added here would fall
        // into its else branch and show the detail.
        for (String action : new String[]{"APP_INIT_TOKEN_SUCCESS", "APP_INIT_MEMBER_SUCCESS", "APP_INIT_NET_FAIL",
                "APP_INIT_SERVER_FAIL", "app_get_app_info_success", "app_get_app_info_fail"}) {
            filter.addAction(action + INIT_TAG);
        }
        BroadcastHelper.registerReceiver(initReceiver, filter);
        EventBus.getDefault().register(this);
        // Requested only after the receiver is registered, so no init broadcast can arrive
        // unheard.
        AppInitHelper.requestAppInit(INIT_TAG, AppPrefs.getAppStartTime(), INIT_TAG);
        // A launch that names no course opens on the login page.
        if (savedInstanceState == null && !getIntent().hasExtra(BaseDetailFragment.KEY_INT_ID)) {
            openLoginPage();
        }
    }

    @Override
    protected void onDestroy() {
        BroadcastHelper.unregisterReceiver(initReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Once, unless a page is already shown (as after a recreate). */
    private void showLaunchDetail() {
        Intent intent = getIntent();
        // Missing extras read as 0 for the data type and creation time, and as null for the two
        // string ids.
        if (intent.hasExtra(BaseDetailFragment.KEY_INT_ID) && getSupportFragmentManager().findFragmentById(R.id.host_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.host_container, CourseDetailFragment.newInstance(
                            intent.getIntExtra(BaseDetailFragment.KEY_DATA_TYPE, 0),
                            intent.getIntExtra(BaseDetailFragment.KEY_INT_ID, 0),
                            intent.getStringExtra(BaseDetailFragment.KEY_COURSE_ID),
                            intent.getStringExtra(BaseDetailFragment.KEY_ITEM_ID),
                            intent.getLongExtra(BaseDetailFragment.KEY_CREATE_TIME, 0)))
                    .commit();
        }
    }

    private void showOnTop(Fragment fragment) {
        // Put on the back stack, so back or onCourseTitleClick removes this page and leaves the
        // detail beneath, which was added without one.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.host_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnterCourse(CourseDetailEvent event) {
        showOnTop(CourseContentFragment.newInstance(event.item));
    }

    /**
     * The lesson selection's favourites button: the picker of what to study, with only the choice
     * this app has a screen for (study); exam and errors stay off.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavClick(FavClickEvent event) {
        CourseFavSelectFragment.newInstance(event.course.id, new FavSelectInfo(event.course.id, event.course.companyId),
                true, false, false).show(getSupportFragmentManager(), "fav_select");
    }

    /** The picker's study choice plays the course's favourite cards (the card player's favourites mode). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavSelect(FavSelectEvent event) {
        // Only the study choice (1) is acted on; other types are ignored.
        if (event.type == 1) {
            startActivity(LessonLauncher.cardIntent(this).putExtra("a6", event.info.courseId).putExtra("a12", true));
        }
    }

    @Override
    public void openClassroom(String url) {
        showOnTop(CourseClassroomRegFragment.newInstance(url));
    }

    /** The course's title closes the course. */
    public void onCourseTitleClick() {
        // Pops only the top entry; when just the detail is shown, the back stack is empty and
        // nothing happens.
        getSupportFragmentManager().popBackStack();
    }

    /** Nothing in this host changes while the course content is being touched. */
    public void onTouchLayerStart() {
    }

    public void onTouchLayerEnd() {
    }

    /** The stored user goes straight on to the app info; without one a guest is requested. */
    private static void loadUser() {
        DbSession session = DbManager.getInstance().openDatabase();
        try {
            // Static and run on backgroundExecutor, so it holds no reference to the activity and
            // may finish after the activity is destroyed.
            if (AppInitHelper.loadUserSession(session, INIT_TAG, INIT_TAG, false)) {
                AppInitHelper.initApp(INIT_TAG, INIT_TAG);
            }
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }
}
