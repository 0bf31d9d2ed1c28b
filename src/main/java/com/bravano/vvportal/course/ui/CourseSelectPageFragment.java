/*
 * Shows one chapter group of a course as a page: a cover, a progress ring with the first lesson,
 * and up to three more lesson slots. On view creation it loads course info on an IO thread, then
 * on the main thread fills the slots from the group's children, computes a LessonState for the
 * first lesson and styles the ring from it. Taps go through openLesson, which shows the buy
 * dialog, opens login, launches a test, or posts a LessonOpenEvent with the tapped view's window
 * position. EventBus events for card close, exam exit, login, payment and star data update cached
 * lesson notes and redraw, between onCreateView and onDestroyView.
 */
package com.bravano.vvportal.course.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.quabenex.apkysf1.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.util.AppContextHolder;
import com.bravano.vvportal.customview.CircleProgressBar;
import com.bravano.vvportal.database.access.session.DbManager;
import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.database.access.session.LessonDbHelper;
import com.bravano.vvportal.database.access.session.LessonDbSession;
import com.bravano.vvportal.database.loader.course.CourseInfoLoader;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.event.ExamExitEvent;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.coursecard.LessonLauncher;
import com.bravano.vvportal.coursecard.db.entity.LessonStar;
import com.bravano.vvportal.coursecard.event.CourseCardCloseEvent;
import com.bravano.vvportal.coursecard.event.FirstViewPositionEvent;
import com.bravano.vvportal.coursecard.event.LessonOpenEvent;
import com.bravano.vvportal.coursecard.event.StarDataReadyEvent;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.multimedia.event.NotifyLoginEvent;
import com.bravano.vvportal.multimedia.model.CourseGroup;
import com.bravano.vvportal.multimedia.model.Lesson;
import com.bravano.vvportal.pay.PayEvent;
import com.bravano.vvportal.record.LessonNote;
import com.bravano.vvportal.record.NoteHelper;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.cache.LessonAccessChecker;
import com.bravano.vvportal.cache.ViewAnimator;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One page per chapter group; a page knows its group through the arguments built by newInstance
 * and its course through a reload by id.
 */
public class CourseSelectPageFragment extends BaseFragment {

    /**
     * Static, so shared by every page: onFetchFirstViewPosition writes it only while both
     * coordinates are still <= 0, so the first matching page fixes the value for all pages.
     */
    public static int firstViewX;
    public static int firstViewY;
    /**
     * Result of computeState for the first lesson; openLesson reads it to choose between the buy
     * dialog, login and opening the lesson, and updateStateView reads it to style the ring.
     */
    public LessonState state;
    @BindView(R.id.iv_cover)
    ImageView ivCover;
    @BindView(R.id.tv_first)
    TextView tvFirst;
    @BindView(R.id.iv_first)
    View ivFirst;
    @BindView(R.id.tv_lesson2)
    TextView tvLesson2;
    @BindView(R.id.iv_lesson2)
    ImageView ivLesson2;
    @BindView(R.id.iv_star2)
    ImageView ivStar2;
    @BindView(R.id.tv_lesson3)
    TextView tvLesson3;
    @BindView(R.id.iv_lesson3)
    ImageView ivLesson3;
    @BindView(R.id.iv_star3)
    ImageView ivStar3;
    @BindView(R.id.tv_lesson4)
    TextView tvLesson4;
    @BindView(R.id.iv_lesson4)
    ImageView ivLesson4;
    @BindView(R.id.iv_star4)
    ImageView ivStar4;
    @BindView(R.id.cpb)
    CircleProgressBar cpb;
    @BindView(R.id.tv_lesson_name)
    TextView tvLessonName;
    @BindView(R.id.group_cpb)
    View groupCPB;
    /**
     * Ring background for the NEW, WIP and OVER styles; buyColor is used for BUY and LOGIN.
     */
    @BindColor(R.color.item_course_cpb_default_color)
    int defColor;
    @BindColor(R.color.item_course_cpb_buy_color)
    int buyColor;
    @BindDimen(R.dimen.course_select_page_cpb_translate)
    int cpbTranslate;
    /**
     * Shown only when the group has more than one child.
     */
    @BindView(R.id.dot_indicator)
    View bl;
    @BindView(R.id.root_view)
    View rootView;
    private Unbinder unbinder;
    private CompositeDisposable disposables;
    /**
     * Read lazily in setStarImage; starCache keeps the last cache obtained so it is still used if
     * no provider is set later.
     */
    private StarProvider starProvider;
    private SparseArray<LessonStar> starCache;
    private HostActivity activity;
    //已加载的数据
    // 大章节组
    private CourseGroup courseGroup;

    /**
     * Only the id travels in the arguments; courseInfo is reloaded from the databases with it.
     */
    private int courseId;
    /**
     * Null until a load succeeds; computeState returns NEW while it is null.
     */
    private CourseInfo courseInfo;

    //首节
    private CourseGroup firstLessonData;
    //第二节
    private CourseGroup lesson2Data;
    //第三节
    private CourseGroup lesson3Data;

    //第四节
    private CourseGroup lesson4Data;

    //章节序号
    private int courseIndex;

    /**
     * Opens the lesson and main databases, loads the course info and closes both in finally, so
     * the sessions are closed even when the loader throws. The exception is only printed and
     * emitter.onComplete still runs, so the main-thread callback always fires and decides from
     * courseInfo alone. The disposable joins the set cleared in onDestroyView.
     */
    private void loadCourseInfo() {
        disposables.add(Completable.create(emitter -> {
            LessonDbSession lessonDbSession = LessonDbHelper.getInstance().openDatabase();
            DbSession dbSession = DbManager.getInstance().openDatabase();
            try {
                courseInfo = CourseInfoLoader.getInstance().loadCourseInfo(dbSession, lessonDbSession, courseId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                LessonDbHelper.getInstance().closeDatabase();
                DbManager.getInstance().closeDatabase();
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // A failed first load leaves courseInfo null and nothing is drawn; a failed
                    // reload keeps the previous value and re-binds it.
                    if (courseInfo != null) {
                        bindCourseCover();
                    }
                }, AppLogger::logError));
    }

    /**
     * Slots and state are laid out first, then the cover URL is built from the course's cover
     * fields plus this group's cover name, with the default lesson icon shown until the image
     * loads.
     */
    private void bindCourseCover() {
        updateLessonViews();

        String url = ImageLoader.buildCourseCoverUrl(courseInfo.coverOwner, courseInfo.coverKey, courseInfo.coverFile, courseGroup.coverName);
        ImageLoader.loadImage(R.mipmap.ic_course_lesson_def, this, ivCover, url);
        ViewAnimator.animateView(rootView);
        ViewAnimator.animateViewBy(groupCPB, 5);
    }

    /**
     * Fills only slots whose image is VISIBLE, so slots that updateLessonViews left GONE are
     * skipped even if their data field holds an older child; also rerun on StarDataReadyEvent to
     * redraw stars.
     */
    private void bindLessonViews() {

        if (ivLesson2.getVisibility() == View.VISIBLE && lesson2Data != null && lesson2Data.lesson != null) {
            ImageLoader.loadImage(getLessonIcon(lesson2Data.lesson), this, ivLesson2, ImageLoader.buildLessonCoverUrl(lesson2Data.lesson));
            tvLesson2.setText(lesson2Data.lesson.name);
            setStarImage(ivStar2, lesson2Data.lesson);
        }

        if (ivLesson3.getVisibility() == View.VISIBLE && lesson3Data != null && lesson3Data.lesson != null) {
            ImageLoader.loadImage(getLessonIcon(lesson3Data.lesson), this, ivLesson3, ImageLoader.buildLessonCoverUrl(lesson3Data.lesson));
            tvLesson3.setText(lesson3Data.lesson.name);
            setStarImage(ivStar3, lesson3Data.lesson);
        }

        if (ivLesson4.getVisibility() == View.VISIBLE && lesson4Data != null && lesson4Data.lesson != null) {
            ImageLoader.loadImage(getLessonIcon(lesson4Data.lesson), this, ivLesson4, ImageLoader.buildLessonCoverUrl(lesson4Data.lesson));
            tvLesson4.setText(lesson4Data.lesson.name);
            setStarImage(ivStar4, lesson4Data.lesson);
        }
    }

    /**
     * Default colour with the first lesson's name. ivFirst, the view onFirstClick listens on, is
     * made INVISIBLE, so it takes no taps in this style, though it keeps its layout space.
     */
    private void showFirstLessonState() {
        cpb.setViewBgColor(defColor);
        if (firstLessonData != null && firstLessonData.lesson != null) {
            tvFirst.setText(firstLessonData.lesson.name);
        }
        tvFirst.setVisibility(View.VISIBLE);
        ivFirst.setVisibility(View.INVISIBLE);
    }

    /**
     * Used for OVER: the name text is removed from layout and ivFirst becomes visible and
     * tappable.
     */
    private void showFirstLessonLocked() {
        cpb.setViewBgColor(defColor);
        tvFirst.setVisibility(View.GONE);
        ivFirst.setVisibility(View.VISIBLE);
    }

    /**
     * Used for BUY and LOGIN; the caller sets tvFirst's text to a string resource before this
     * runs.
     */
    private void showFirstLessonBuy() {
        cpb.setViewBgColor(buyColor);
        cpb.hideProgress();
        tvFirst.setVisibility(View.VISIBLE);
        ivFirst.setVisibility(View.INVISIBLE);
    }

    /**
     * Maps the group's children onto the first-lesson area and slots 2 to 4 by count: with 2
     * children only slot 2 shows, with 5 children the default branch shows children 0 to 3 and the
     * fifth is not displayed.
     */
    private void updateLessonViews() {
        //课节数量
        int lessonCount = courseGroup.children.size();

        tvLessonName.setText(lessonCount == 0 ? "" : courseGroup.name);

        if (lessonCount <= 1) {
            bl.setVisibility(View.INVISIBLE);
        } else {
            bl.setVisibility(View.VISIBLE);
        }

        // All three slots start GONE so only the case branches turn slots back on; turning one
        // VISIBLE also applies its dimming.
        setLesson2Visibility(View.GONE);
        setLesson3Visibility(View.GONE);
        setLesson4Visibility(View.GONE);

        switch (lessonCount) {
            case 0:
                // With no children, the progress group and every slot are hidden.
                setGroupVisibility(View.INVISIBLE);
                setLesson2Visibility(View.GONE);
                setLesson3Visibility(View.GONE);
                setLesson4Visibility(View.GONE);
                break;
            case 1:
                //设置首节
                firstLessonData = courseGroup.children.get(0);

                setGroupVisibility(View.VISIBLE);
                break;

            case 2:
                //设置首节
                firstLessonData = courseGroup.children.get(0);

                //设置第二节
                lesson2Data = courseGroup.children.get(1);
                setLesson2Visibility(View.VISIBLE);

                setGroupVisibility(View.VISIBLE);
                break;

            case 3:
                //设置首节
                firstLessonData = courseGroup.children.get(0);

                //设置第二节
                lesson2Data = courseGroup.children.get(1);
                setLesson2Visibility(View.VISIBLE);

                //设置第三节
                lesson3Data = courseGroup.children.get(2);
                setLesson3Visibility(View.VISIBLE);

                setGroupVisibility(View.VISIBLE);
                break;

            default:
                 //设置首节
                firstLessonData = courseGroup.children.get(0);

                //设置第二节
                lesson2Data = courseGroup.children.get(1);
                setLesson2Visibility(View.VISIBLE);

                //设置第三节
                lesson3Data = courseGroup.children.get(2);
                setLesson3Visibility(View.VISIBLE);

                //设置第四节
                lesson4Data = courseGroup.children.get(3);
                setLesson4Visibility(View.VISIBLE);

                setGroupVisibility(View.VISIBLE);
                break;
        }

        // Null only when the group has no children and no first lesson was set before; then state
        // keeps its old value and the ring is not restyled.
        if (firstLessonData != null) {
            state = computeState(courseInfo, courseGroup, firstLessonData);
            updateStateView();
        }

        // Runs after the visibility changes above because bindLessonViews decides per slot from
        // visibility.
        bindLessonViews();
        updateNameAlpha();
    }

    /**
     * A finished group has its name faded to 0.3 alpha; otherwise full opacity.
     */
    private void updateNameAlpha() {
        if (NoteHelper.isGroupFinished(courseGroup)) {
            tvLessonName.setAlpha(0.3f);
        } else {
            tvLessonName.setAlpha(1.0f);
        }
    }

    /**
     * courseGroup comes from the arguments and is null when none were given; then nothing is
     * loaded.
     */
    private void refreshCourseInfo() {
        if (courseGroup != null) {
            loadCourseInfo();
        }
    }

    /**
     * Static, but writes courseGroup.accessState and, through NoteHelper.updateProgress, the
     * group's progress. An access result of 0 never locks. Otherwise the first lesson is locked
     * unless access is 1 or 2 and its order is within trialCount: access 1, trialCount 2, order 3
     * gives LOGIN; access 3 gives BUY whatever the order. Unlocked groups map progress 1.0 to
     * OVER, 0.0 to NEW and anything between, e.g. 0.4, to WIP.
     */
    public static LessonState computeState(CourseInfo courseInfo, CourseGroup courseGroup, CourseGroup firstLessonData) {
        if (courseInfo != null) {
            // 先判断权限
            int access = LessonAccessChecker.checkAccess(courseInfo, courseInfo.accessType, courseInfo.getAccessLevel());
            courseGroup.accessState = access;

            // 需购买或登录时，试听范围内的首节仍可进入
            boolean firstLocked = (access != 2 && access != 1) || firstLessonData.lesson.order > courseInfo.trialCount;
            if (courseGroup.accessState != 0 && firstLocked) {
                if (courseGroup.accessState == 1) {
                    return LessonState.LOGIN;
                } else {
                    return LessonState.BUY;
                }
            } else {
                if (firstLessonData != null && firstLessonData.lesson != null) {
                    NoteHelper.updateProgress(courseGroup, true);

                    if (courseGroup.progress == 1.0) {
                        return LessonState.OVER;
                    } else if (courseGroup.progress == 0.0) {
                        return LessonState.NEW;
                    } else {
                        return LessonState.WIP;
                    }
                }
            }
        }
        return LessonState.NEW;
    }

    /**
     * Keys "1", "2" and "3" must match those read in onCreate; only the course id is stored, the
     * group is stored serialized.
     */
    public static CourseSelectPageFragment newInstance(int courseIndex, CourseGroup courseGroup, CourseInfo courseInfo) {
        Bundle args = new Bundle();
        args.putInt("1", courseIndex);
        args.putSerializable("2", courseGroup);
        args.putInt("3", courseInfo.id);
        CourseSelectPageFragment fragment = new CourseSelectPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * ClickGuard drops rapid repeat taps. BUY and LOGIN depend on the first lesson's state, so
     * they apply to taps on every slot. Tests are launched directly; other lessons are announced
     * by event with the tapped position and slot index.
     */
    private void openLesson(int x, int y, Lesson lesson, int lessonIndex, String name) {
        if (ClickGuard.isFastClick()) {
            return;
        }

        if (state == LessonState.BUY) {
            activity.showBuyDialog(courseInfo, "");
        } else if (state == LessonState.LOGIN) {
            activity.openLoginPage();
        } else {
            if (lesson.isTest()) {
                LessonLauncher.openLesson(activity, lesson, courseInfo, lessonIndex, courseIndex, courseGroup.id, true);
            } else {
                EventBus.getDefault().post(new LessonOpenEvent(x, y, lesson, courseInfo, lessonIndex, name, courseGroup.id));
            }
        }

    }

    /**
     * The note is stored only when both the slot index and the lesson id match that slot, so an
     * event for a lesson not in that slot changes no data. Re-showing a slot reapplies dimming for
     * the new note status, and state is recomputed in every case since group progress may have
     * changed.
     */
    private void updateLessonRecord(int lessonIndex, LessonNote note, Lesson lesson) {
        if (lessonIndex == 1 && firstLessonData != null && firstLessonData.lesson != null && lesson.id == firstLessonData.lesson.id) {
            firstLessonData.lesson.note = note;
        } else if (lessonIndex == 2 && lesson2Data != null && lesson2Data.lesson != null && lesson.id == lesson2Data.lesson.id) {
            lesson2Data.lesson.note = note;
            setLesson2Visibility(View.VISIBLE);
        } else if (lessonIndex == 3 && lesson3Data != null && lesson3Data.lesson != null && lesson.id == lesson3Data.lesson.id) {
            lesson3Data.lesson.note = note;
            setLesson3Visibility(View.VISIBLE);
        } else if (lessonIndex == 4 && lesson4Data != null && lesson4Data.lesson != null && lesson.id == lesson4Data.lesson.id) {
            lesson4Data.lesson.note = note;
            setLesson4Visibility(View.VISIBLE);
        }
        state = computeState(courseInfo, courseGroup, firstLessonData);
        updateStateView();
        updateNameAlpha();
    }

    /**
     * Note status 1 fades both views to 0.3; a null lesson or note leaves full opacity.
     */
    private void setLessonDimmed(ImageView iv, TextView tv, Lesson lesson) {
        float alpha = 1.0f;
        if (lesson != null && lesson.note != null && lesson.note.status == 1) {
            alpha = 0.3f;
        }
        iv.setAlpha(alpha);
        tv.setAlpha(alpha);
    }

    /**
     * Stars appear only on tests; other lessons keep the view INVISIBLE with the zero-star image.
     * A cached entry counts only when its ownerId and revision both match the lesson: starCount 2
     * with the same revision shows card_star_2, a changed revision shows zero stars, and counts
     * outside 1 to 3 also show zero.
     */
    private void setStarImage(ImageView iv, Lesson lesson) {
        if (!lesson.isTest()) {
            iv.setVisibility(View.INVISIBLE);
            iv.setImageResource(R.mipmap.card_star_0);
        } else {
            iv.setVisibility(View.VISIBLE);
            if (starProvider != null) starCache = starProvider.getStarCache();
            if (starCache == null) {
                iv.setImageResource(R.mipmap.card_star_0);
            } else {
                LessonStar cache = starCache.get(lesson.id);
                if (cache != null && cache.ownerId == lesson.ownerId && cache.revision == lesson.revision) {
                    int res;
                    switch (cache.starCount) {
                        case 1:
                            res = R.mipmap.card_star_1;
                            break;
                        case 2:
                            res = R.mipmap.card_star_2;
                            break;
                        case 3:
                            res = R.mipmap.card_star_3;
                            break;
                        default:
                            res = R.mipmap.card_star_0;
                    }
                    iv.setImageResource(res);
                } else {
                    iv.setImageResource(R.mipmap.card_star_0);
                }
            }
        }
    }

    /**
     * Chosen icon is the placeholder passed to loadImage while the lesson cover loads; test wins
     * over media when both apply.
     */
    private int getLessonIcon(Lesson lesson) {
        if (lesson.isTest()) {
            //测试
            return R.mipmap.ic_course_select_test;
        } else if (lesson.isMedia()) {
            //音视频
            return R.mipmap.ic_course_select_learn;
        } else {
            //其他
            return R.mipmap.ic_course_lesson_def;
        }
    }

    private void setGroupVisibility(int visibility) {
        groupCPB.setVisibility(visibility);
    }

    /**
     * Dimming is applied only when the slot becomes VISIBLE and has data; a null lesson inside the
     * data gives full opacity.
     */
    private void setLesson2Visibility(int visibility) {
        tvLesson2.setVisibility(visibility);
        ivLesson2.setVisibility(visibility);
        if (visibility == View.VISIBLE && lesson2Data != null) {
            setLessonDimmed(ivLesson2, tvLesson2, lesson2Data.lesson);
        }
    }

    private void setLesson3Visibility(int visibility) {
        tvLesson3.setVisibility(visibility);
        ivLesson3.setVisibility(visibility);
        if (visibility == View.VISIBLE && lesson3Data != null) {
            setLessonDimmed(ivLesson3, tvLesson3, lesson3Data.lesson);
        }
    }

    private void setLesson4Visibility(int visibility) {
        tvLesson4.setVisibility(visibility);
        ivLesson4.setVisibility(visibility);
        if (visibility == View.VISIBLE && lesson4Data != null) {
            setLessonDimmed(ivLesson4, tvLesson4, lesson4Data.lesson);
        }
    }

    /**
     * Does nothing while the ring group is not VISIBLE, as with an empty group. For WIP the
     * fraction becomes a percentage after the progress is shown: progress 0.25 sets 25.
     */
    public void updateStateView() {
        if (groupCPB.getVisibility() == View.VISIBLE) {
            switch (state) {
                case NEW:
                    cpb.hideProgress();
                    showFirstLessonState();
                    return;
                case WIP:
                    cpb.showProgress();
                    showFirstLessonState();
                    cpb.setProgress((float) (courseGroup.progress * 100));
                    return;
                case OVER:
                    cpb.hideProgress();
                    showFirstLessonLocked();
                    return;
                case BUY:
                    tvFirst.setText(R.string.sts_13011);
                    showFirstLessonBuy();
                    return;
                case LOGIN:
                    tvFirst.setText(R.string.sts_12006);
                    showFirstLessonBuy();
                    return;
            }
        }

    }

    /**
     * The root's touch listener returns true, consuming every touch that reaches it so it does not
     * fall through to views behind the page. disposables must exist before refreshCourseInfo adds
     * the load to it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_select_page, container, false);
        unbinder = ButterKnife.bind(this, view);

        disposables = new CompositeDisposable();

        view.setOnTouchListener((touchedView, event) -> true);
        refreshCourseInfo();
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * May be set before or after the view exists, since the cache is fetched at draw time.
     */
    public void setStarProvider(StarProvider provider) {
        starProvider = provider;
    }

    /**
     * Supplies the star cache keyed by lesson id.
     */
    interface StarProvider {
        SparseArray<LessonStar> getStarCache();
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a HostActivity, otherwise this cast throws.
        activity = (HostActivity) getActivity();
    }

    /**
     * Window coordinates of the view's centre: a view at (100, 200) sized 60 by 40 gives (130,
     * 220).
     */
    public int[] getViewCenter(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        location[0] += view.getWidth() / 2;
        location[1] += view.getHeight() / 2;
        return location;
    }

    /**
     * Arguments are read here, before onCreateView, which needs courseGroup; without a bundle
     * courseGroup stays null and no load starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            courseIndex = bundle.getInt("1");
            courseGroup = (CourseGroup) bundle.getSerializable("2");
            courseId = bundle.getInt("3");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only events for this page index and group id are handled; a null note or lessonIndex -1 is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseCardClose(CourseCardCloseEvent event) {
        if (event.courseIndex == courseIndex && event.groupId == courseGroup.id) {
            LessonNote note = event.note;
            if (note != null && event.lessonIndex != -1) {
                updateLessonRecord(event.lessonIndex, note, event.lesson);
            }
        }
    }

    /**
     * The note is queried on the IO thread; the Single emits only when a note is found, so without
     * one nothing updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExamExit(ExamExitEvent event) {
        if (event.lessonIndex != -1 && event.courseIndex == courseIndex && event.groupId == courseGroup.id) {
            disposables.add(Single.create((SingleOnSubscribe<LessonNote>) emitter -> {
                LessonNote note = NoteHelper.queryNote(event.course.id, event.lesson.id);
                if (note != null) {
                    emitter.onSuccess(note);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(note -> updateLessonRecord(event.lessonIndex, note, event.lesson), AppLogger::logError));
        }
    }

    /**
     * Stores the cover's horizontal centre and bottom edge less the status bar height: cover at
     * (0, 300), 400 by 200, status bar 50 gives (200, 450).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFetchFirstViewPosition(FirstViewPositionEvent event) {
        if (courseIndex == event.getCourseIndex()) {
            if (firstViewX <= 0 && firstViewY <= 0) {

                int[] location = new int[2];
                ivCover.getLocationInWindow(location);

                firstViewX = location[0] + ivCover.getWidth() / 2;
                firstViewY = location[1] + ivCover.getHeight() - AppContextHolder.getStatusBarHeight();
            }
        }
    }

    /**
     * Uses the same cover-based position as onFetchFirstViewPosition rather than the tapped view's
     * centre, with slot index 1.
     */
    @OnClick(R.id.iv_first)
    public void onFirstClick(View view) {
        int[] location = new int[2];
        ivCover.getLocationInWindow(location);

        int transactionX = location[0] + ivCover.getWidth() / 2;
        int transactionY = location[1] + ivCover.getHeight() - AppContextHolder.getStatusBarHeight();
        openLesson(transactionX, transactionY, firstLessonData.lesson, 1, firstLessonData.name);
    }

    /**
     * Slot 2 passes its own centre and index 2; slots 3 and 4 below follow the same pattern.
     */
    @OnClick({R.id.iv_lesson2})
    public void onLesson2Click() {
        int[] location = getViewCenter(ivLesson2);

        openLesson(location[0], location[1], lesson2Data.lesson, 2, lesson2Data.name);
    }

    @OnClick({R.id.iv_lesson3})
    public void onLesson3Click() {
        int[] location = getViewCenter(ivLesson3);

        openLesson(location[0], location[1], lesson3Data.lesson, 3, lesson3Data.name);
    }

    @OnClick({R.id.iv_lesson4})
    public void onLesson4Click() {
        int[] location = getViewCenter(ivLesson4);

        openLesson(location[0], location[1], lesson4Data.lesson, 4, lesson4Data.name);
    }

    /**
     * Login can change the access result, so course info is reloaded and state recomputed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyLogin(NotifyLoginEvent event) {
        loadCourseInfo();
    }

    /**
     * Payment can unlock the course, so course info is reloaded and the page re-bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PayEvent event) {
        loadCourseInfo();
    }

    /**
     * Stars depend on the provider's cache, so only the slots are redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStarDataReady(StarDataReadyEvent event) {
        bindLessonViews();
    }

    /**
     * Unregistering first stops new events, clearing disposables stops pending loads from touching
     * views, and only then are the bindings released.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        disposables.clear();
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * NEW, WIP and OVER come from group progress; BUY and LOGIN come from the access check.
     */
    public enum LessonState {
        NEW,
        WIP,
        OVER,
        BUY,
        LOGIN
    }
}
