/*
 * Shows one course as a tabbed pager whose pages come from course templates stored in the local
 * database. On a fresh start, a background executor first asks the server for book info; a
 * BookInfoEvent carrying book info then triggers loadData. When the device is offline, the view is
 * restored or the request fails, loadData runs directly instead. loadData reads templates, course
 * and menu items on an io thread, and showContent builds the pager and tabs on the main thread. If
 * no course is cached and forceFetch is set, the server is asked for the content, and a
 * RemoteDataFinishEvent reloads again. The selected tab is kept in pageIndex and survives
 * recreation through the saved state.
 */
package com.bravano.vvportal.course;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.flyco.tablayout.SlidingTabLayout;
import com.quabenex.apkysf1.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleClickListener;
import com.bravano.vvportal.api.ApiCallback;
import com.bravano.vvportal.api.ApiRequests;
import com.bravano.vvportal.coursecard.event.SelectUnitEvent;
import com.bravano.vvportal.database.access.session.DbManager;
import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.database.dao.course.CourseTemplateDao;
import com.bravano.vvportal.database.dao.course.LessonDao;
import com.bravano.vvportal.database.dao.course.MediaDao;
import com.bravano.vvportal.display.AppDisplay;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.event.BookInfoEvent;
import com.bravano.vvportal.exam.result.ExamResultSender;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.multimedia.model.Lesson;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.network.ResponseParser;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseContentFragment extends BaseFragment {

    private Unbinder unbinder;
    private HostActivity activity;
    private CompositeDisposable disposables;

    @BindView(R.id.pager_course_content)
    ViewPager pager;
    @BindView(R.id.stl_course_content)
    SlidingTabLayout tabLayout;
    @BindView(R.id.group_course_content_tab)
    View tabGroup;
    @BindView(R.id.stb_course_content)
    SuperTitleBar stb;
    @BindView(value = R.id.touch_layer_course_content)
    public TouchHelperView mTouchLayer;

    /**
     * Read from the arguments in onCreate; its id keys every database query and server request
     * here.
     */
    private CourseInfo courseInfo;

    private List<CourseTemplate> templates;
    private Course course;
    /**
     * Stays null when loadFromDb takes the server branch; CoursePagerAdapter receives it as it is.
     */
    private ArrayList<CourseMenuItem> mediaList;
    /**
     * Updated by the page listener, saved under key "1" and applied again in showContent after
     * each rebuild, so a reload keeps the current tab.
     */
    private int pageIndex;

    public static CourseContentFragment newInstance(CourseInfo courseInfo) {
        CourseContentFragment fragment = new CourseContentFragment();

        Bundle b = new Bundle();
        // The fragment must be created through newInstance, because readArguments reads this key
        // without checking for null arguments.
        b.putSerializable("2", courseInfo);
        fragment.setArguments(b);

        return fragment;
    }

    private void readArguments() {
        courseInfo = (CourseInfo) getArguments().getSerializable("2");
    }

    private void loadData(boolean forceFetch) {
        // The database read runs on a background scheduler and showContent runs on the main
        // thread. The subscription is added to disposables so that onDestroyView() can cancel it.
        disposables.add(Completable.create(emitter -> loadFromDb(forceFetch, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> showContent(), AppLogger::logError));
    }

    /**
     * Fills templates, course and mediaList. Exceptions are only logged, and the emitter
     * still completes so that showContent always runs, possibly with partial data.
     */
    private void loadFromDb(boolean forceFetch, CompletableEmitter emitter) {
        DbSession conn = DbManager.getInstance().openDatabase();

        try {
            templates = CourseTemplateDao.queryTemplates(conn, courseInfo.id);
            course = MediaDao.getInstance().queryCourse(conn, courseInfo.id, 10, false, false);

            // When forceFetch is false and no course is cached, the else branch still builds menu
            // items from whatever lessons are stored.
            if (course == null && forceFetch) {//无缓存情况
                fetchContentFromServer();
            } else {
                List<Lesson> lessonList = LessonDao.queryLessons(conn, courseInfo.id);
                mediaList = MediaDao.getInstance().buildMenuItems(courseInfo.id, lessonList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbManager.getInstance().closeDatabase();
        }

        emitter.onComplete();
    }

    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Runs on the io thread inside loadFromDb. A successful response is passed to
     * ExamResultSender.send, and a failed call shows the error toast through onError.
     */
    private void fetchContentFromServer() {
        boolean isSync = false;

        if (ApiRequests.isNetworkConnected()) {
            try {
                ApiRequests.getBookInfo(isSync, courseInfo.companyId, courseInfo.companyIdentifier, courseInfo.identifier, courseInfo.id
                        , null, new ApiCallback() {
                            @Override
                            public void onResponse(String content, Map<String, String> headers) {
                                ExamResultSender.send(content);
                            }

                            @Override
                            public void onError(Throwable error) {
                                activity.showErrorToast();
                            }
                        });
                // Returning here skips the toast below, which is reached only when the device is
                // offline or the request throws.
                return;
            } catch (Exception ignored) {
            }
        }

        activity.showErrorToast();
    }

    /**
     * Runs on the main thread. The title bar is set up on every call, but the pager is built only
     * when a course and at least one template were loaded; otherwise the pager is left as it was.
     */
    private void showContent() {
        stb.setTitle(courseInfo.name);

        stb.setTitleClickListener(new TitleClickListener() {
            @Override
            public void onTitleClick() {
                // In a BookStoreActivity the title click is handed to the activity; any other host
                // pops the fragment back stack.
                if (activity instanceof BookStoreActivity) {
                    ((BookStoreActivity) activity).onCourseTitleClick();
                } else {
                    activity.getSupportFragmentManager().popBackStack();
                }
            }
        });

        if (course != null && templates != null && !templates.isEmpty()) {
            CoursePagerAdapter adapter = new CoursePagerAdapter(
                    getChildFragmentManager(), templates, courseInfo, course, mediaList);
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    pageIndex = position;
                }
            });

            int size = templates.size();
            if (size == 1) {//隐藏tab row
                tabGroup.setVisibility(View.GONE);
            } else {
                tabGroup.setVisibility(View.VISIBLE);
                // More than four tabs get a fixed width of 85. Four or fewer tabs share the screen
                // width, which is converted from pixels to dp. For example, a 1080 px screen at
                // density 3 with 3 tabs gives 1080 / 3 / 3 = 120.
                if (size > 4) {
                    tabLayout.setTabWidth(85f);
                } else {
                    int tabWidth = (int) (AppDisplay.getScreenWidth() / size / AppDisplay.getDisplayMetrics().density);
                    tabLayout.setTabWidth(tabWidth);
                }
            }

            tabLayout.setViewPager(pager);
            // Applied without animation after the adapter is set, so the saved or last selected
            // tab is restored.
            pager.setCurrentItem(pageIndex, false);
        }

        setupTouchLayer();
    }

    /**
     * Touch start and end are passed to the host only when it is a BookStoreActivity; other hosts
     * never receive them.
     */
    private void setupTouchLayer() {
        mTouchLayer.setCallback(new TouchHelperView.Callback() {
            @Override
            public void onTouchStart() {
                if (activity instanceof BookStoreActivity) {
                    ((BookStoreActivity) activity).onTouchLayerStart();
                }
            }

            @Override
            public void onTouchEnd() {
                if (activity instanceof BookStoreActivity) {
                    ((BookStoreActivity) activity).onTouchLayerEnd();
                }
            }
        });
    }

    /**
     * Runs on the application executor. The parsing result is added to disposables so that
     * onDestroyView can cancel it. A failed or throwing request falls back to loadData(true)
     * through reloadContent.
     */
    private void fetchBookInfoFromServer() {
        //请求书籍信息
        try {
            ApiRequests.getBookInfoById(courseInfo.id, null, null, new ApiCallback() {
                @Override
                public void onResponse(String content, Map<String, String> headers) {
                    disposables.add(
                            ResponseParser.parseBookInfo(content, headers)
                    );
                }

                @Override
                public void onError(Throwable error) {
                    reloadContent();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            reloadContent();
        }
    }

    /**
     * Called from onCreateView only on a fresh start. When offline, the server step is skipped and
     * the database is read with forceFetch set.
     */
    private void loadContentData() {
        if (ApiRequests.isNetworkConnected()) {
            BaseApplication.instance.executor.execute(
                    () -> fetchBookInfoFromServer()
            );
        } else {
            reloadContent();
        }
    }

    /**
     * Every reload path passes true, so a missing cached course triggers fetchContentFromServer;
     * only onGetBookInfo loads with false.
     */
    private void reloadContent() {
        loadData(true);
    }

    /**
     * Restores the tab index saved in onSaveInstanceState() under key "1".
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt("1");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_course_content, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Registered before any load starts, so events posted by the loads are delivered;
        // onDestroyView unregisters.
        EventBus.getDefault().register(this);

        // Created before any load starts, so that loadData and fetchBookInfoFromServer have a
        // container to add their subscriptions to.
        disposables = new CompositeDisposable();

        view.setOnTouchListener((v, event) -> consumeTouch(v, event));

        // After recreation, the server step is skipped and the database is read directly.
        if (savedInstanceState == null) {
            loadContentData();
        } else {
            reloadContent();
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readArguments();

        // Runs in onCreate, before onCreateView, so pageIndex is already set when showContent
        // applies it.
        restoreState(savedInstanceState);
    }

    @Override
    protected void onAttachContext(Context context) {
        // A host that is not a HostActivity makes this cast throw.
        activity = (HostActivity) getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("1", pageIndex);
    }

    @Override
    public void onDestroyView() {
        // Clearing first disposes a pending database read, so showContent cannot run against views
        // that are about to be unbound.
        disposables.clear();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBookInfo(BookInfoEvent event) {
        // Reloads only when book info is present, and with forceFetch false, so a course that is
        // still missing does not start another server fetch.
        if (event.bookInfo != null) {
            loadData(false);
        }
    }

    /**
     * A lesson chosen on the menu page: the pager turns to the lesson selection, which shows the
     * lesson (it takes the same event).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectUnit(SelectUnitEvent event) {
        // The templates must already be loaded. If several templates have the lesson-select type,
        // the last one decides the page.
        for (int i = 0; i < templates.size(); i++) {
            if (templates.get(i).type == CoursePagerAdapter.TYPE_LESSON_SELECT) {
                pager.setCurrentItem(i);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoteDataFinish(RemoteDataFinishEvent event) {
        // Reloads with forceFetch true when the remote data is reported finished.
        reloadContent();
    }
}
