/*
 * Shows one unit of a course at a time as a horizontal pager of lesson pages, and lets the user
 * pull past either end to move to the neighbouring unit. Course data is read from the local lesson
 * database on an I/O thread. Once it is there, refreshPager builds an adapter for the unit at
 * unitIndex. A unit change either rebuilds and fades in the same pager or inflates a second pager
 * and slides the two across each other. Lesson stars come from a cache or the network into
 * starMap, which page fragments read through getStarCache. unitIndex and lessonIndex are shared by
 * almost every method, kept in saved state and written to a progress record on each page change,
 * while EventBus events from the menu, dialogs and lesson screens drive opening, continuing and
 * advancing lessons.
 */
package com.bravano.vvportal.course.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.quabenex.apkysf1.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.api.ApiCallback;
import com.bravano.vvportal.api.ApiDataStore;
import com.bravano.vvportal.api.ApiRequests;
import com.bravano.vvportal.coursecard.LessonLauncher;
import com.bravano.vvportal.coursecard.db.entity.LessonCacheTime;
import com.bravano.vvportal.coursecard.db.entity.LessonStar;
import com.bravano.vvportal.coursecard.event.CourseMenuReturnEvent;
import com.bravano.vvportal.coursecard.event.FirstViewPositionEvent;
import com.bravano.vvportal.coursecard.event.LessonOpenEvent;
import com.bravano.vvportal.coursecard.event.NextLessonEvent;
import com.bravano.vvportal.coursecard.event.SelectUnitEvent;
import com.bravano.vvportal.coursecard.event.StarDataReadyEvent;
import com.bravano.vvportal.customview.FlexibleViewPager;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.database.dao.course.DownloadDao;
import com.bravano.vvportal.database.access.session.LessonDbHelper;
import com.bravano.vvportal.database.access.session.LessonDbSession;
import com.bravano.vvportal.event.ContinueRestartEvent;
import com.bravano.vvportal.event.ExamExitEvent;
import com.bravano.vvportal.event.FavClickEvent;
import com.bravano.vvportal.event.BookInfoEvent;
import com.bravano.vvportal.event.RecordPullEvent;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.network.ResponseParser;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.multimedia.course.CourseData;
import com.bravano.vvportal.multimedia.model.CourseGroup;
import com.bravano.vvportal.multimedia.model.Lesson;
import com.bravano.vvportal.multimedia.courseunit.CourseGroupUtils;
import com.bravano.vvportal.multimedia.event.NotifyLoginEvent;
import com.bravano.vvportal.pay.PayEvent;
import com.bravano.vvportal.point.PointIntentService;
import com.bravano.vvportal.record.LessonProgressRecord;
import com.bravano.vvportal.record.NoteHelper;
import com.bravano.vvportal.record.RecordIntentService;
import com.bravano.vvportal.statistic.StatisticReporter;
import com.bravano.vvportal.util.CollectionUtils;
import com.bravano.vvportal.util.FragmentUtils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * Implements StarProvider so the page fragments built by CoursePagerAdapter, which receives this
 * fragment, can read the current starMap.
 */
public class CourseSelectFragment extends BaseFragment implements CourseSelectPageFragment.StarProvider {

    /**
     * Bound by ButterKnife at first, but reassigned by addPagerWithTransition on every animated
     * unit change, so it always names the pager currently in use, not necessarily the one from the
     * layout.
     */
    @BindView(R.id.pager_course_select)
    FlexibleViewPager pager;

    @BindView(R.id.pb_course_select_loading)
    View pbLoading;

    @BindView(R.id.rl_course_select_root)
    ConstraintLayout rootView;

    @BindView(R.id.btn_course_select_fav)
    View btnFav;

    @BindView(R.id.tv_course_select_top)
    TextView tvTop;

    /**
     * Pull indicators handed to the pager through setLoadViews; addPagerWithTransition re-anchors
     * them to each new pager.
     */
    @BindView(R.id.btn_course_select_left)
    View loadLeft;

    @BindView(R.id.btn_course_select_right)
    View loadRight;

    @BindView(R.id.tv_course_select_load_left)
    TextView tvLoadLeft;

    @BindView(R.id.tv_course_select_load_right)
    TextView tvLoadRight;

    @BindView(R.id.progress_bar_course_select)
    RoundRectProgressBar pb;

    @BindView(R.id.v_course_select_puppet)
    View mPuppet;

    @BindDimen(R.dimen.horizontal_view_pager_margin)
    public int pagerPadding;

    /**
     * Lowest valid unit index for hasPrevUnit, and also the first page position when
     * onOpenNextLesson starts a new unit.
     */
    private static final int UNIT_FIRST = 0;

    private HostActivity activity;

    private CourseData courseData;
    private CourseData courseMenuData;
    private CourseInfo course;
    private CourseGroup userSelect;
    private LessonProgressRecord progressRecord;
    private CoursePagerAdapter pagerAdapter;
    private PageChangeListener pageListener;

    private Handler handler;
    private AlphaAnimation fadeInAnimation;
    private AnimatorSet newPageAnimator;
    private AnimatorSet oldPageAnimator;
    /**
     * Lesson waiting for the continue/restart dialog; onContinueClickEvent consumes it and always
     * clears it.
     */
    private LessonOpenEvent pendingCardEvent;
    private CompositeDisposable disposables;

    /**
     * Volatile because it is replaced from background threads (the cache read and the network
     * subscriber) and read by page fragments on the main thread; storeStars swaps in a whole new
     * map, so readers see either the old map or the finished new one. Null until the first store.
     */
    public volatile SparseArray<LessonStar> starMap;
    /**
     * True only until the first showMenu call; its value is passed to the menu fragment.
     */
    private boolean firstMenu = true;
    /**
     * Set to true in onCreateView only when there is no saved state; loadCourseData uses it once
     * to pick the starting unit and lesson and then clears it, so restored indexes are kept.
     */
    public boolean firstLoad = true;
    /**
     * Static, so it is shared by every instance; onExamExit acts only while it is true and resets
     * it.
     */
    public static boolean examExited = false;

    /**
     * Visit start in epoch seconds, kept across recreation so the start and end reports carry the
     * same value.
     */
    private long startTime;
    /**
     * unitIndex indexes courseData.units and lessonIndex is the page within that unit; unitCount
     * and lessonCount are refreshed by refreshPager.
     */
    private int unitIndex;
    private int lessonIndex;
    private int unitCount;
    private int lessonCount;
    /**
     * -1 in either field means no explicit starting position was given.
     */
    private int userSelectUnit, userSelectLesson;

    private Unbinder unbinder;

    /**
     * The two indexes go in through putSerializable, so they are stored as boxed Integer values,
     * which Bundle.getInt in readArguments reads back normally.
     */
    public static CourseSelectFragment newInstance(CourseInfo course, CourseGroup userSelect, int userSelectUnit, int userSelectLesson) {
        Bundle args = new Bundle();
        args.putSerializable("2", course);
        args.putSerializable("USER_SELECT", userSelect);
        args.putSerializable("USER_SELECT_UNIT", userSelectUnit);
        args.putSerializable("USER_SELECT_LESSON", userSelectLesson);
        CourseSelectFragment fragment = new CourseSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_select, container, false);

        // Binding comes first because showLoadingAndLoad and initPagerListeners both touch bound
        // views.
        unbinder = ButterKnife.bind(this, view);

        // Created before showLoadingAndLoad, which adds its load subscription to this container;
        // firstLoad must also be set first because the background load reads it.
        disposables = new CompositeDisposable();
        firstLoad = savedInstanceState == null;

        showLoadingAndLoad();
        initFadeAnimation();
        initPagerListeners();

        // Consumes every touch on the root so that touches do not fall through to views behind
        // this fragment.
        view.setOnTouchListener((v, event) -> true);

        // Matched by unregister in onDestroyView; the MAIN subscribers below rely on this
        // registration.
        EventBus.getDefault().register(this);
        return view;
    }

    private void initPagerListeners() {
        // Keeps up to three pages on each side of the current one alive while paging.
        pager.setOffscreenPageLimit(3);
        pager.setPageTransformer(true, new PagerTransformer());
        pageListener = new PageChangeListener();
        pager.setLoadViews(loadLeft, loadRight);
        // Called on the pager in use; runs again for each new pager inflated by
        // addPagerWithTransition.
        pager.setOnRefreshListener(new FlexibleViewPager.OnRefreshListener() {
            @Override
            public boolean loadNext() {
                // Returning true tells the pager a neighbouring unit was loaded; at the last unit
                // it returns false and nothing changes.
                if (hasNextUnit()) {
                    nextUnit();
                    return true;
                }
                return false;
            }

            @Override
            public boolean loadPrevious() {
                if (hasPrevUnit()) {
                    prevUnit();
                    return true;
                }
                return false;
            }

            @Override
            public void onPulling(boolean overLeft, boolean overRight) {
                // Hint texts are recomputed on every pull because they depend on the current
                // unitIndex.
                updateLoadHints(R.string.course_select_release_left, R.string.course_select_release_right);
                onRefreshDone(false);
            }

            @Override
            public void onReset() {
                updateLoadHints(R.string.course_select_release_left, R.string.course_select_release_right);
                onRefreshDone(true);
            }
        });
    }

    private void onRefreshDone(boolean success) {
    }

    /**
     * Each side shows the given hint only if a unit exists in that direction. For example, with
     * unitCount 3 and unitIndex 2, the left shows leftHint and the right shows the no-more-data
     * text.
     */
    private void updateLoadHints(int leftHint, int rightHint) {
        if (hasPrevUnit()) {
            tvLoadLeft.setText(leftHint);
        } else {
            tvLoadLeft.setText(R.string.course_no_more_data);
        }
        if (hasNextUnit()) {
            tvLoadRight.setText(rightHint);
        } else {
            tvLoadRight.setText(R.string.course_no_more_data);
        }
    }

    /**
     * Moving to another unit always starts at its first page. animateRight makes the new pager
     * come in from the right edge.
     */
    private void nextUnit() {
        unitIndex++;
        lessonIndex = 0;
        switchUnit(false, true);
    }

    /**
     * animateLeft makes the new pager come in from the left while the old one slides out to the
     * right.
     */
    private void prevUnit() {
        unitIndex--;
        lessonIndex = 0;
        switchUnit(true, false);
    }

    /**
     * For unitCount 5 this is true for indexes 0 to 3. With unitCount 0 it is false, since 0 < -1
     * fails.
     */
    private boolean hasNextUnit() {
        return unitIndex < unitCount - 1;
    }

    private boolean hasPrevUnit() {
        return unitIndex > UNIT_FIRST;
    }

    /**
     * position selects the page whose unit supplies the lesson. The unit argument is only used for
     * computeState and for the group id sent to the lesson.
     */
    private void startLesson(int position, CourseGroup unit) {
        CourseGroup courseUnit = pagerAdapter.getUnit(position);
        if (courseUnit != null) {
            // Only the first child of the page's unit is opened. Buy, login or open is decided by
            // computeState.
            CourseGroup lesson = (CourseGroup) courseUnit.children.get(0);
            if (lesson != null) {
                CourseSelectPageFragment.LessonState state = CourseSelectPageFragment.computeState(course, unit, lesson);
                if (state == CourseSelectPageFragment.LessonState.BUY) {
                    activity.showBuyDialog(course, "");
                } else if (state == CourseSelectPageFragment.LessonState.LOGIN) {
                    activity.openLoginPage();
                } else {
                    // Test lessons open through LessonLauncher; other lessons open the card
                    // activity from the point recorded in CourseSelectPageFragment, as card 1.
                    if (lesson.lesson.isTest()) {
                        LessonLauncher.openLesson(activity, lesson.lesson, course, 1, lessonIndex, unit.id, true);
                    } else {
                        startCard(CourseSelectPageFragment.firstViewX, CourseSelectPageFragment.firstViewY, lesson.lesson, 1, lesson.name, unit.id);
                    }
                }
            }
        }
    }

    /**
     * Starts from card 0, meaning from the beginning, and uses the course carried by the event
     * rather than this fragment's course.
     */
    private void startCardFromEvent(LessonOpenEvent event) {
        startCourseCard(lessonIndex, event.x, event.y, event.course, event.lesson, event.cardIndex, event.unitName, 0, event.groupId);
    }

    /**
     * Uses this fragment's course and the current lessonIndex, starting at card 0.
     */
    public void startCard(int x, int y, Lesson card, int cardIndex, String groupName, int groupId) {
        startCourseCard(this.lessonIndex, x, y, course, card, cardIndex, groupName, 0, groupId);
    }

    /**
     * page is the current lesson index of the pager, and x and y are the window point the card
     * player opens from. The "a1" extra is the launch time in epoch seconds.
     */
    private void startCourseCard(int page, int x, int y, CourseInfo course, Lesson card, int cardIndex,
                                 String unitName, int currentCardIndex, int groupId) {
        Intent intent = new Intent(activity, CourseCardActivity.class);
        intent.putExtra("a1", String.valueOf(System.currentTimeMillis() / 1000));
        intent.putExtra("a2", page);
        intent.putExtra("a16", groupId);
        intent.putExtra("a3", x);
        intent.putExtra("a4", y);
        intent.putExtra("a9", String.valueOf(course.companyId));
        intent.putExtra("a10", course.companyIdentifier);
        intent.putExtra("a6", course.id);
        intent.putExtra("a11", course.identifier);
        intent.putExtra("a7", card);
        // Reads courseData.style, so this may only run after course data has loaded with a style.
        intent.putExtra("a8", courseData.style.backgroundColor);
        intent.putExtra("a13", cardIndex);
        intent.putExtra("a14", unitName);
        intent.putExtra("a15", currentCardIndex);
        startActivity(intent);
        // Called right after startActivity so the fade animations replace the default activity
        // transition.
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);

        StatisticReporter.reportLessonOpen(card, course);
    }

    /**
     * Adds the menu only when none tagged MENU is present, so repeated clicks never stack menus.
     * Its back stack entry is what handleBack and popMenuFragment later pop.
     */
    private void showMenu() {
        FragmentManager fm = getChildFragmentManager();
        Fragment menuFragment = fm.findFragmentByTag("MENU");
        if (menuFragment == null) {
            CourseDetailMenuFragment fragment = CourseDetailMenuFragment.newInstance(course, courseMenuData, null, firstMenu);
            FragmentTransaction transaction = FragmentUtils.beginTransaction(fm);
            transaction.add(R.id.container_course_select_frag, fragment, "MENU");
            transaction.addToBackStack(null);
            transaction.commit();
        }
        // Cleared even when the menu already existed, so only the very first request passes true.
        firstMenu = false;
    }

    /**
     * page is zero-based and is shown one-based. For page 2 of 5 the text shows 3 of 5 and the bar
     * is set to 100 * 3 / 5 = 60, computed in float arithmetic.
     */
    private void updateProgress(int page, int totalPage) {
        int nowPage = page + 1;
        tvTop.setText(String.format(getString(R.string.course_unit_progress), nowPage, totalPage));
        pb.setProgress(100f * nowPage / totalPage);
    }

    /**
     * Uses the parent fragment manager so the dialog is shown alongside this fragment rather than
     * inside it.
     */
    private void showRecordFragment(LessonOpenEvent event) {
        FragmentManager manager = getParentFragmentManager();
        if (manager != null) {
            CourseCardRecordFragment fragment = (CourseCardRecordFragment) manager.findFragmentByTag("continue_tag");
            if (fragment == null) {
                // times is the saved page of the lesson's note, or 0 when it has none.
                int times = event.lesson.note == null ? 0 : event.lesson.note.currentPage;
                CourseCardRecordFragment dialog = CourseCardRecordFragment.newInstance(times);
                dialog.show(manager, "continue_tag");
            }
            // Stored even when the dialog is already showing, so the latest open event is the one
            // resumed.
            pendingCardEvent = event;
        }
    }

    /**
     * Runs on the main thread once course data exists. Stars are loaded after the pager so the
     * pages can be notified by StarDataReadyEvent.
     */
    private void onDataLoaded() {
        pbLoading.setVisibility(View.GONE);
        btnFav.setVisibility(courseData.style.isFavEnabled() ? View.VISIBLE : View.GONE);
        reloadCurrentUnit();
        loadCourseCards();
    }

    private void reloadCurrentUnit() {
        switchUnit(false, false);
    }

    /**
     * With no direction, the same pager is rebuilt and faded in. With a direction, a second pager
     * is swapped in with a slide.
     */
    private void switchUnit(boolean animateLeft, boolean animateRight) {
        if (animateLeft || animateRight) {
            addPagerWithTransition(animateLeft, animateRight);
        } else {
            refreshPager();
            pager.startAnimation(fadeInAnimation);
        }
    }

    /**
     * The new pager is inserted at the old pager's child index, so the old one is drawn above it
     * during the slide.
     */
    private void addPagerWithTransition(boolean animateLeft, boolean animateRight) {
        ConstraintSet constraintSet;
        FlexibleViewPager newPager = (FlexibleViewPager) LayoutInflater.from(BaseApplication.instance).inflate(R.layout.templates_course_select_pager, rootView, false);
        int newPagerId = View.generateViewId();
        newPager.setId(newPagerId);
        newPager.setVisibility(View.INVISIBLE);

        int index = rootView.indexOfChild(pager);
        rootView.addView(newPager, index);

        constraintSet = new ConstraintSet();
        constraintSet.clone(rootView);
        // The new pager takes the slot between the title text and the load button row, and both
        // load buttons are re-anchored to it.
        constraintSet.connect(newPagerId, ConstraintSet.BOTTOM, R.id.btn_course_select_left, ConstraintSet.TOP);
        constraintSet.connect(newPagerId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(newPagerId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(newPagerId, ConstraintSet.TOP, R.id.tv_course_select_top, ConstraintSet.BOTTOM);
        constraintSet.connect(loadLeft.getId(), ConstraintSet.END, newPagerId, ConstraintSet.START);
        constraintSet.connect(loadRight.getId(), ConstraintSet.START, newPagerId, ConstraintSet.END);

        // Drops the old pager's constraints so that only the new pager holds that layout slot from
        // now on.
        constraintSet.clear(pager.getId());
        constraintSet.applyTo(rootView);

        FlexibleViewPager oldPager = pager;

        // Posted, so the swap runs on a later turn of the main loop; by then pager already refers
        // to newPager and has its listeners and adapter.
        handler.post(() -> animatePagerSwap(newPager, oldPager, animateLeft, animateRight));

        // From here on, every method works on the new pager; the old one keeps its adapter until
        // the slide-out removes it.
        pager = newPager;
        initPagerListeners();
        refreshPager();
    }

    private void refreshPager() {
        // Detached before the adapter and position change so that setup does not fire
        // onPageSelected; the posted block reattaches it.
        pager.removeOnPageChangeListener(pageListener);
        if (courseData != null && courseData.units != null) {
            if (courseData.style != null) {
                rootView.setBackgroundColor(courseData.style.backgroundColor);
            }

            // unitCount is refreshed on every rebuild, so hasNextUnit and hasPrevUnit follow the
            // loaded data.
            unitCount = courseData.units.size();

            // If unitIndex is out of range, or the unit has null children, the pager keeps its
            // current adapter.
            if (unitIndex < unitCount) {
                CourseGroup unit = courseData.units.get(unitIndex);
                if (unit.children == null) {
                    return;
                }
                // A unit without children counts as one page.
                lessonCount = unit.hasChildren() ? unit.children.size() : 1;
                updateProgress(lessonIndex, lessonCount);
                // A new adapter is built for each rebuild, with this fragment passed in as the
                // StarProvider.
                pagerAdapter = new CoursePagerAdapter(getChildFragmentManager(), unit, course, this);

                pager.setAdapter(pagerAdapter);
                // Posted so it runs after the adapter is attached. onPageSelected is called by
                // hand once, because the listener is attached only after the position is set; this
                // updates the header and saves progress.
                handler.post(() -> {
                    pager.setCurrentItem(lessonIndex, false);
                    pager.addOnPageChangeListener(pageListener);
                    pageListener.onPageSelected(lessonIndex);

                    updateLoadHints(R.string.course_select_release_left, R.string.course_select_release_right);
                });
            }
        }
    }

    private void animatePagerSwap(FlexibleViewPager newPager, FlexibleViewPager oldPager, boolean animateLeft, boolean animateRight) {
        // Ends any running swap first; end() jumps to the final values and runs the end listener,
        // so a previous old pager is removed before new animators replace the fields.
        cancelAnimations();
        // newFrom starts at 0 only to satisfy the compiler; both directional branches assign all
        // three values, and the no-direction branch returns.
        float oldFrom, oldTo, newFrom = 0;
        if (animateLeft) {
            // With a pager width of 1080 px, a left swap moves the old pager from its current
            // offset to 1080 and the new pager from -1080 to 0.
            oldFrom = oldPager.getTranslationX();
            oldTo = oldPager.getWidth();
            newFrom = -newPager.getWidth();
        } else if (animateRight) {
            oldFrom = oldPager.getTranslationX();
            oldTo = -oldPager.getWidth();
            newFrom = newPager.getWidth();
        } else {
            return;
        }

        // old page animation: slide out and zoom out
        newPager.setTranslationX(newFrom);
        final ObjectAnimator oldPageAnimatorTranslation = ObjectAnimator.ofFloat(oldPager,
                "translationX", oldFrom, oldTo).setDuration(400);
        oldPageAnimatorTranslation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The old pager is removed from the layout only once its slide finishes.
                rootView.removeView(oldPager);
            }
        });
        final ObjectAnimator oldPageAnimatorScaleX = ObjectAnimator.ofFloat(oldPager,
                "scaleX", 1f, 0.9f).setDuration(400);
        final ObjectAnimator oldPageAnimatorScaleY = ObjectAnimator.ofFloat(oldPager,
                "scaleY", 1f, 0.9f).setDuration(400);
        oldPageAnimator = new AnimatorSet();
        oldPageAnimator.playTogether(oldPageAnimatorTranslation, oldPageAnimatorScaleX, oldPageAnimatorScaleY);
        oldPageAnimator.setInterpolator(new DecelerateInterpolator());

        // new page animation: slide in and zoom in
        final ObjectAnimator newPageAnimatorTranslation = ObjectAnimator.ofFloat(newPager,
                "translationX", newFrom, 0).setDuration(400);
        newPageAnimatorTranslation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The new pager was inserted INVISIBLE and is shown only once the slide begins.
                newPager.setVisibility(View.VISIBLE);
            }
        });
        final ObjectAnimator newPageAnimatorScaleX = ObjectAnimator.ofFloat(newPager,
                "scaleX", 0.9f, 1.0f).setDuration(400);
        final ObjectAnimator newPageAnimatorScaleY = ObjectAnimator.ofFloat(newPager,
                "scaleY", 0.9f, 1.0f).setDuration(400);
        newPageAnimator = new AnimatorSet();
        newPageAnimator.playTogether(newPageAnimatorTranslation, newPageAnimatorScaleX, newPageAnimatorScaleY);
        newPageAnimator.setInterpolator(new DecelerateInterpolator());

        // Both pagers get both animator sets.
        oldPager.setAnimators(newPageAnimator, oldPageAnimator);
        // Swallows touches on the outgoing pager while it slides away.
        oldPager.setOnTouchListener((v, event) -> true);
        pager.setAnimators(newPageAnimator, oldPageAnimator);

        // Both sets run for 400 ms with the same interpolator, so the outgoing and incoming pagers
        // move together.
        oldPageAnimator.start();
        newPageAnimator.start();
    }

    /**
     * Uses end() rather than cancel(), so views reach their final position and end listeners still
     * run.
     */
    private void cancelAnimations() {
        if (newPageAnimator != null) {
            newPageAnimator.end();
            newPageAnimator = null;
        }
        if (oldPageAnimator != null) {
            oldPageAnimator.end();
            oldPageAnimator = null;
        }
    }

    private void loadCourseCards() {
        // Reads cached stars on an I/O thread. If any exist, they are published about 300 ms
        // later, and the network is queried only when the cache entry is more than one hour old
        // (3,600,000 ms). When there is no cached data, the fetch is what fills starMap.
        disposables.add(Completable.create(e -> {
            CourseCardDatabase db = CourseCardDatabase.getInstance(BaseApplication.instance);
            // Cached stars are per course and per user.
            List<LessonStar> stars = db.lessonStarDao().queryStars(course.id, BaseApplication.instance.userSession.userId);
            boolean storeFetched;
            if (CollectionUtils.isNotEmpty(stars)) {
                storeStars(stars);
                // Posted through the main-thread handler, so the event is posted from the main
                // thread even though this block runs on an I/O thread.
                handler.postDelayed(() -> EventBus.getDefault().post(new StarDataReadyEvent()), 300);
                LessonCacheTime cacheTime = db.cacheTimeDao().queryCacheTime(course.id, BaseApplication.instance.userSession.userId, 2);
                // cached stars are shown; refetch only when the cache is older than an hour
                if (cacheTime == null || System.currentTimeMillis() - cacheTime.updateTime <= 3600000L) {
                    e.onComplete();
                    return;
                }
                // The cache is older than an hour. The refetch runs with storeStars false, so the
                // response is parsed while starMap keeps the cached stars.
                storeFetched = false;
            } else {
                storeFetched = true;
            }
            // Exceptions declared by fetchCourseCards escape the lambda; Completable.create turns
            // them into an error that reaches AppLogger::logError.
            fetchCourseCards(storeFetched);
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
        }, AppLogger::logError));
    }

    /**
     * The storeStars flag decides whether parsed stars replace starMap and trigger
     * StarDataReadyEvent.
     */
    private void fetchCourseCards(boolean storeStars) throws UnsupportedEncodingException, JSONException {
        if (!ApiRequests.isNetworkConnected()) {
            activity.showNetworkError();
            return;
        }
        // There is no observeOn, so the subscriber runs on the I/O scheduler; the ready event is
        // posted back through the handler.
        disposables.add(ApiRequests.getLessonCorrectStar(course.id).subscribeOn(Schedulers.io())
                .subscribe(rawData -> {
                    // A null response is ignored. A parse failure is logged and shown as an error
                    // toast instead of updating starMap.
                    if (rawData != null) {
                        try {
                            List<LessonStar> cards = ApiDataStore.parseLessonStars(rawData, course.id, BaseApplication.instance.userSession.userId);
                            if (storeStars) {
                                storeStars(cards);
                                handler.postDelayed(() -> EventBus.getDefault().post(new StarDataReadyEvent()), 300);
                            }
                        } catch (Exception e) {
                            AppLogger.logError(e);
                            activity.showErrorToast();
                        }
                    }
                }, AppLogger::logError));
    }

    private void storeStars(List<LessonStar> stars) {
        // Builds a fresh map keyed by lessonId, published once filled. With duplicate ids, the
        // later entry wins.
        SparseArray<LessonStar> map = new SparseArray<>();
        for (LessonStar star : stars) {
            map.put(star.lessonId, star);
        }
        starMap = map;
    }

    @Override
    public SparseArray<LessonStar> getStarCache() {
        return starMap;
    }

    /**
     * The menu is popped first. lessonIndex is set before any rebuild so refreshPager opens the
     * chosen page.
     */
    private void selectUnit(int newUnitIndex, int newLessonIndex) {
        popMenuFragment();
        this.lessonIndex = newLessonIndex;
        if (unitIndex == newUnitIndex) {
            // Same unit: the pager just scrolls, and the page listener updates the header and
            // saves progress.
            pager.setCurrentItem(newLessonIndex);
        } else {
            unitIndex = newUnitIndex;
            reloadCurrentUnit();
        }
    }

    /**
     * A single 500 ms fade from transparent to opaque, reused by every pager rebuild that has no
     * slide.
     */
    private void initFadeAnimation() {
        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(500);
    }

    /**
     * Pops the child back stack, which holds the menu, and returns true; false tells the caller
     * that nothing here handled the back press.
     */
    public boolean handleBack() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return false;
    }

    private void showLoadingAndLoad() {
        pbLoading.setVisibility(View.VISIBLE);
        // Only this first load may fetch book info when the course is missing locally.
        loadCourseData(true);
    }

    private void readArguments() {
        Bundle args = getArguments();
        course = (CourseInfo) args.getSerializable("2");
        userSelect = (CourseGroup) args.getSerializable("USER_SELECT");
        // Both default to -1 when the key is absent.
        userSelectUnit = args.getInt("USER_SELECT_UNIT", -1);
        userSelectLesson = args.getInt("USER_SELECT_LESSON", -1);
        // Created here in onCreate, so it belongs to the main thread's looper and exists before
        // onCreateView starts the load.
        handler = new Handler();
    }

    /**
     * Keys "1", "3" and "4" match the ones written in onSaveInstanceState. A fresh start records
     * the current time in seconds.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            lessonIndex = savedInstanceState.getInt("1");
            unitIndex = savedInstanceState.getInt("3");
            startTime = savedInstanceState.getLong("4");
        } else {
            startTime = System.currentTimeMillis() / 1000;
        }
    }

    /**
     * Called only on fresh creation, so one visit reports one start; it uses the same startTime as
     * reportCourseEnd.
     */
    private void reportCourseStart() {
        if (course != null) {
            StatisticReporter.reportCourseVisit(true,
                    course.id,
                    course.companyId,
                    0,
                    startTime,
                    course.isCharged(),
                    course.statType, 1, course.getStatId());
            PointIntentService.startPointAction(12, 0L);
        }
    }

    /**
     * Reports the end of the visit with the original startTime, then starts the record upload.
     */
    public void reportCourseEnd() {
        if (course != null) {
            StatisticReporter.reportCourseVisit(false,
                    course.id,
                    course.companyId,
                    0,
                    startTime,
                    course.isCharged(),
                    course.statType, 1, course.getStatId());
            RecordIntentService.startUpload();
        }
    }

    /**
     * Loads course data from the local database off the main thread. fetchIfMissing allows a
     * single fetch of book info when the course is missing. When that fetch succeeds,
     * BookInfoEvent triggers a reload with retry disabled, which avoids a loop.
     */
    private void loadCourseData(boolean fetchIfMissing) {
        disposables.add(Completable.create(e -> {
            // Every open is matched by the closeDatabase call in the finally block, even when a
            // query throws.
            LessonDbSession dbSession = LessonDbHelper.getInstance().openDatabase();
            try {
                // Both queries read the same course and differ only in the last flag. The first
                // result feeds the pager after initGroups, and the second feeds the menu.
                courseData = DownloadDao.getInstance().queryCourse(dbSession, course.id, 10, false, false, false);
                if (courseData != null)
                    CourseGroupUtils.initGroups(courseData.units, true);
                courseMenuData = DownloadDao.getInstance().queryCourse(dbSession, course.id, 10, false, false, true);
                progressRecord = NoteHelper.queryRecord(course.id);

                // The start position is chosen once. An explicit selection wins only when all
                // three of its parts are present; otherwise the saved progress is used, with -1
                // read as 0; otherwise the indexes stay as they were.
                if (firstLoad) {
                    if (userSelect != null && userSelectUnit != -1 && userSelectLesson != -1) {
                        unitIndex = userSelectUnit;
                        lessonIndex = userSelectLesson;
                    } else if (progressRecord != null) {
                        unitIndex = progressRecord.unitIndex;
                        lessonIndex = progressRecord.lessonIndex;
                        if (unitIndex == -1) {
                            unitIndex = 0;
                        }
                        if (lessonIndex == -1) {
                            lessonIndex = 0;
                        }
                    }
                    firstLoad = false;
                }

                // courseData is null only if queryCourse returned null, that is when the course
                // is not in the lesson database yet.
                if (courseData == null && fetchIfMissing) {
                    fetchBookInfo();
                }
            } catch (Exception e1) {
                // Query failures are printed and swallowed, and the Completable still completes;
                // with no courseData nothing is shown.
                e1.printStackTrace();
            } finally {
                LessonDbHelper.getInstance().closeDatabase();
            }
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
            // onDataLoaded runs after 300 ms once there is a course to show; a course still being
            // fetched is shown when its book info comes (onGetBookInfo).
            if (courseData != null)
                handler.postDelayed(this::onDataLoaded, 300);
        }, AppLogger::logError));
    }

    /**
     * Runs on the I/O thread of loadCourseData. Each failure path (offline, a thrown request or an
     * error callback) shows the network error.
     */
    private void fetchBookInfo() {
        if (ApiRequests.isNetworkConnected()) {
            try {
                ApiRequests.getBookInfo(false, course.companyId, course.companyIdentifier, course.identifier, course.id, null, new ApiCallback() {
                    @Override
                    public void onResponse(String s, Map<String, String> header) {
                        ResponseParser.parseBookInfo(s, header);
                    }

                    @Override
                    public void onError(Throwable e) {
                        activity.showNetworkError();
                    }
                });
            } catch (Exception e) {
                activity.showNetworkError();
            }
        } else {
            activity.showNetworkError();
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a HostActivity; any other activity fails this cast.
        activity = (HostActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come first so that course is set before restoreState and the start report use
        // it.
        readArguments();
        restoreState(savedInstanceState);
        if (savedInstanceState == null) {
            reportCourseStart();
            if (course != null)
                NoteHelper.markCourseOpened(course);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Saves the position and the visit start so that restoreState can bring them back.
        state.putInt("1", lessonIndex);
        state.putInt("3", unitIndex);
        state.putLong("4", startTime);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs on the application executor. The first save creates a record from the current unit's id
     * and the lesson total; later saves only update the two indexes.
     */
    private void saveProgress() {
        BaseApplication.instance.executor.execute(() -> {
            try {
                if (progressRecord == null) {
                    // Reads pagerAdapter and courseData, so it only works once refreshPager has
                    // built an adapter.
                    CourseGroup unit = pagerAdapter.getUnit(lessonIndex);
                    progressRecord = NoteHelper.createRecord(course, unitIndex, lessonIndex, unit.id, courseData.lessons.size(), 0);
                } else {
                    progressRecord.unitIndex = unitIndex;
                    progressRecord.lessonIndex = lessonIndex;
                }
                NoteHelper.saveRecord(progressRecord);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @OnClick(R.id.btn_course_select_menu)
    public void onMenuClick() {
        showMenu();
    }

    @OnClick(R.id.btn_course_select_return)
    public void onReturnClick() {
        goBack();
    }

    @OnClick(R.id.btn_course_select_fav)
    public void onFavClick() {
        // Sends the course and its loaded data to whatever handles favourites.
        EventBus.getDefault().post(new FavClickEvent(course, courseData));
    }

    /**
     * Inside BookStoreActivity, the return is delegated to its title-click handler; in other hosts
     * the activity's back stack is popped.
     */
    private void goBack() {
        if (activity instanceof BookStoreActivity) {
            ((BookStoreActivity) activity).onCourseTitleClick();
        } else activity.getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        // Pending posts are removed and subscriptions disposed before unbinding, so a delayed
        // onDataLoaded, star event or startLesson never touches unbound views.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        disposables.clear();
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Each page selection stores the index, refreshes the header and saves progress.
     */
    class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            lessonIndex = position;
            updateProgress(lessonIndex, lessonCount);
            saveProgress();
        }
    }

    //=======================event==========================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenCardAct(LessonOpenEvent event) {
        // A lesson with a saved page above 0 asks to continue or restart first; otherwise it opens
        // from the start.
        if (event.lesson.note != null && event.lesson.note.currentPage > 0) {
            showRecordFragment(event);
        } else {
            startCardFromEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContinueClickEvent(ContinueRestartEvent event) {
        if (pendingCardEvent != null) {
            if (event.isContinue) {
                // Continue resumes at the note's saved page; restart goes through
                // startCardFromEvent, which starts at card 0.
                startCourseCard(lessonIndex, pendingCardEvent.x, pendingCardEvent.y, pendingCardEvent.course,
                        pendingCardEvent.lesson, pendingCardEvent.cardIndex, pendingCardEvent.unitName,
                        pendingCardEvent.lesson.note == null ? 0 : pendingCardEvent.lesson.note.currentPage, pendingCardEvent.groupId);
            } else startCardFromEvent(pendingCardEvent);
        } else {
            // With no pending lesson, only an error toast is shown.
            activity.showErrorToast();
        }
        pendingCardEvent = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PayEvent event) {
        // Payment can change which lessons are open, so stars are reloaded.
        loadCourseCards();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyLogin(NotifyLoginEvent event) {
        loadCourseCards();
    }

    /**
     * POSTING delivers on the poster's thread, so the reload is moved to the UI thread; it never
     * fetches book info.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onRecordPullSuccess(RecordPullEvent event) {
        activity.runOnUiThread(() -> loadCourseData(false));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenNextLesson(NextLessonEvent event) {
        // Posts the current page index first, before deciding what to open next.
        EventBus.getDefault().post(new FirstViewPositionEvent(lessonIndex));
        try {
            int lastLessonIndex = pagerAdapter.getCount() - 1;
            // The current page's unit; its children are the cards of that lesson.
            CourseGroup unit = pagerAdapter.getUnit(lessonIndex);
            if (CollectionUtils.isNotEmpty(unit.children)) {
                int count = unit.children.size();
                // At most four cards are counted. With 6 children, count is 4: cardIndex 4 moves
                // on to the next lesson, while cardIndex 2 opens children[2] as card 3.
                count = count > 4 ? 4 : count;
                if (count == event.getCardIndex()) {
                    if (lessonIndex == lastLessonIndex) {
                        // On the last page of the last unit, nothing more is opened.
                        if (unitIndex != unitCount - 1) {
                            nextUnit();
                            // Runs after a 300 ms delay so that nextUnit has swapped in the new
                            // pager and posted its adapter setup first. The unit passed is the new
                            // unit's first one, which holds the lesson started.
                            handler.postDelayed(() -> {
                                startLesson(UNIT_FIRST, pagerAdapter.getUnit(UNIT_FIRST));
                            }, 300);
                        }
                    } else if (lessonIndex < lastLessonIndex) {
                        int newLesson = lessonIndex + 1;
                        // The animated page change fires onPageSelected, which updates lessonIndex
                        // before the delayed start.
                        pager.setCurrentItem(newLesson);
                        handler.postDelayed(() -> startLesson(newLesson, pagerAdapter.getUnit(newLesson)), 300);
                    }
                } else {
                    // cardIndex is zero-based here; the card index sent on is one-based.
                    CourseGroup lesson = unit.children.get(event.getCardIndex());
                    if (lesson.lesson.isTest())
                        LessonLauncher.openLesson(activity, lesson.lesson, course, event.getCardIndex() + 1, lessonIndex, unit.id, true);
                    else
                        startCard(0, 0, lesson.lesson, event.getCardIndex() + 1, lesson.name, unit.id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBookInfo(BookInfoEvent event) {
        // A null book info is ignored; a successful one reloads without a further fetch.
        if (event.bookInfo != null) {
            loadCourseData(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectUnitClick(SelectUnitEvent event) {
        // Sent by the menu; selectUnit also closes it.
        selectUnit(event.unitIndex, event.lessonIndex);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseMenuReturnClick(CourseMenuReturnEvent event) {
        popMenuFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExamExit(ExamExitEvent event) {
        // Stars are reloaded only when the static flag was set, and the flag is cleared so the
        // reload happens once.
        if (examExited) {
            examExited = false;
            loadCourseCards();
        }
    }

    /**
     * Pops only when a MENU fragment exists. popBackStack removes the top entry, which is assumed
     * to be the menu's.
     */
    private void popMenuFragment() {
        FragmentManager manager = getChildFragmentManager();
        Fragment menuFragment = manager.findFragmentByTag("MENU");
        if (menuFragment != null) {
            manager.popBackStack();
        }
    }
}
