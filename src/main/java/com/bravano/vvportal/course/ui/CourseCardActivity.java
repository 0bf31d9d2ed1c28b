/*
 * Shows a course's cards as a swipeable pager and keeps the progress bar, turn, hide and favorite
 * buttons matched to the selected card. loadAllData reads the course and any cached card record on
 * an io thread. When online mode has no card record it fetches one remotely and runs again.
 * refreshOrLoad then either syncs favorites and reads the item database (offline flag set) or
 * reads, downloads or parses the course file. Every successful path ends in onCourseItemsLoaded,
 * which moves to the UI thread to build the pager, and each page change goes through selectPage.
 * Favorite writes run on executors and report back as EventBus events on the main thread; card
 * fragments reach the activity through CardCallback. Exit goes through a dialog or the finish
 * screen, an optional circular reveal, and then exitPage.
 */
package com.bravano.vvportal.course.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quabenex.apkysf1.R;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;
import com.bravano.vvportal.BaseActivity;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.api.ApiDataStore;
import com.bravano.vvportal.api.ApiRequests;
import com.bravano.vvportal.api.request.RequestHelper;
import com.bravano.vvportal.coursecard.CourseCardHelper;
import com.bravano.vvportal.coursecard.ShowMode;
import com.bravano.vvportal.coursecard.db.entity.CourseAudioInfo;
import com.bravano.vvportal.coursecard.db.entity.CourseCollect;
import com.bravano.vvportal.coursecard.db.entity.CourseCollectDao;
import com.bravano.vvportal.coursecard.db.entity.CourseInfo;
import com.bravano.vvportal.coursecard.db.entity.CourseItemDao;
import com.bravano.vvportal.coursecard.db.entity.CourseItemLink;
import com.bravano.vvportal.coursecard.db.entity.CourseItemLinkDao;
import com.bravano.vvportal.coursecard.db.entity.CourseRecordDao;
import com.bravano.vvportal.coursecard.db.entity.CourseRecordLink;
import com.bravano.vvportal.coursecard.event.CourseSelectEvent;
import com.bravano.vvportal.coursecard.event.DelCollectEvent;
import com.bravano.vvportal.coursecard.event.CourseCardCloseEvent;
import com.bravano.vvportal.coursecard.event.NextLessonEvent;
import com.bravano.vvportal.coursecard.event.SaveCollectEvent;
import com.bravano.vvportal.coursecard.event.SwitchPageEvent;
import com.bravano.vvportal.coursecard.event.TurnPageEvent;
import com.bravano.vvportal.customview.CourseCardWebView;
import com.bravano.vvportal.customview.FlexibleViewPager;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.database.loader.course.CourseInfoLoader;
import com.bravano.vvportal.database.dao.course.DownloadDao;
import com.bravano.vvportal.database.access.session.DbManager;
import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.database.access.session.LessonDbHelper;
import com.bravano.vvportal.database.access.session.LessonDbSession;
import com.bravano.vvportal.fragment.dialog.CommonDialog;
import com.bravano.vvportal.helper.CourseCardExitHelper;
import com.bravano.vvportal.listener.ClickListenerAdapter;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.multimedia.course.CourseData;
import com.bravano.vvportal.multimedia.model.Lesson;
import com.bravano.vvportal.record.NoteHelper;
import com.bravano.vvportal.record.RecordIntentService;
import com.bravano.vvportal.statistic.StatisticService;
import com.bravano.vvportal.util.CollectionUtils;
import com.bravano.vvportal.util.FragmentUtils;
import com.bravano.vvportal.util.RecordingFileUtil;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card fragments call back through CardCallback for the card record, the hide mode, load errors,
 * downloads and the turn button's clickability.
 */
public class CourseCardActivity extends BaseActivity implements CourseCardFragment.CardCallback {

    /**
     * Cycles SHOW_ALL to HIDE_TOP to HIDE_BOT and back in onSwitchPageClick. It starts as SHOW_ALL
     * on a fresh launch and is restored from saved state under "b2" after recreation.
     */
    private ShowMode showMode;
    /**
     * Index of the selected card. It starts from extra "a15" or saved key "a5", is changed by the
     * page listener and by goNextPage and goPrevPage, and in online mode is clamped to the last
     * index once items load.
     */
    private int currentPage;
    /**
     * Written together by updateCardSide and read back through isSavedFrontShown and getSavedPage;
     * before any update they report page 0 with the front side shown.
     */
    private boolean savedFrontShown = true;
    private int savedPage = 0;

    /**
     * Both colors are handed to the pull-to-refresh header's setPrimaryColors in initViews.
     */
    @BindColor(R.color.color_343434)
    int secondaryColor;
    @BindColor(R.color.text_color_fff)
    int primaryColor;

    @BindView(R.id.rpb)
    RoundRectProgressBar rpb;
    @BindView(R.id.tv_top)
    TextView tvTop;
    @BindView(R.id.v_puppet)
    View mPuppet;
    @BindView(R.id.pager)
    FlexibleViewPager pager;
    @BindView(R.id.container_course_card_act)
    ViewGroup rootView;
    @BindView(R.id.srl)
    SmartRefreshLayout srl;
    @BindView(R.id.pb_courseCard)
    ProgressBar progressBar;
    @BindView(R.id.btn_turn)
    View btnTurn;
    @BindView(R.id.btn_hide)
    View btnHide;

    @BindView(R.id.tv_hide)
    TextView tvHide;
    @BindView(R.id.tv_turn)
    TextView tvTurn;

    @BindView(R.id.btn_fav2)
    View btnFav2;
    @BindView(R.id.iv_fav)
    ImageView ivFav;
    @BindView(R.id.tv_fav)
    TextView tvFav;

    @BindView(R.id.no_fav)
    View tvNoFav;

    @BindView(R.id.tv_load_left)
    TextView tvLoadLeft;
    @BindView(R.id.tv_load_right)
    TextView tvLoadRight;

    @BindView(R.id.gv_card)
    GestureViewCourseCard gv;

    /**
     * Set by setWebView. Its vertical scroll decides in canRefresh whether a pull may start
     * refreshing.
     */
    private CourseCardWebView webView;
    /**
     * A view-less helper fragment kept under tag "b1". The CardCallback download methods hand
     * their work to it, and they do nothing while it is null.
     */
    private CourseCardPageFragment finishFragment;
    private CourseCardPagerAdapter pagerAdapter;

    /**
     * Center point for the circular reveal when opening and closing, read from extras "a3" and
     * "a4" with 0 as default.
     */
    private int revealX, revealY;
    private String courseName;
    private int sourceType;
    private int sourceId;
    private int backgroundColor;
    private int fromType;
    private int courseId;
    private String courseCode;
    private String courseIdentify;
    private String courseSign;
    private boolean isOffline;

    /**
     * playerData and statisticData are filled by loadPlayerData on an io thread. statisticData is
     * a different CourseInfo class from the card record field courseInfo below.
     */
    private CourseData playerData;
    private com.bravano.vvportal.entity.CourseInfo statisticData;
    private List<CourseAudioInfo> courseItems;
    /**
     * Deserialized from extra "a7". Many online-only steps (note, record link, remote fetch, close
     * event) are skipped while it is null.
     */
    private Lesson courseLesson;
    /**
     * Card record for this lesson, found through a CourseRecordLink or saved after a remote fetch.
     * In online mode the file loading below requires it, which is why loadAllData fetches remotely
     * when it is null.
     */
    private CourseInfo courseInfo;

    /**
     * Set when a pull-to-refresh begins and cleared in the delayed page selection of setupPager.
     */
    private boolean refreshPending;

    /**
     * Statistic actions requested before statisticData was loaded. They are saved under "b3" to
     * "b6" across recreation and replayed, then cleared, by sendPendingStats.
     */
    private boolean pendingStatPause;
    private boolean pendingStatEnd;
    private boolean pendingStatQuit;
    private boolean pendingStatStart;

    /**
     * Created on the main thread in onCreate, so its delayed posts touch views on the UI thread;
     * onDestroy clears its callbacks.
     */
    private Handler handler;
    private String courseTitle;
    private int initialPage;

    /**
     * Holds the network and database subscriptions so onDestroy can dispose them together and stop
     * pending results from reaching a finished activity.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Confirming the exit dialog leaves through the same animated exit as an offline back press.
     */
    private CommonDialog.Listener dialogListener = new ClickListenerAdapter() {
        @Override
        public void onConfirm(String tag, View v) {
            CourseCardActivity.this.exitWithAnimation();
        }
    };

    /**
     * Looking the fragment up by tag first reuses the one the FragmentManager restores after
     * recreation instead of adding a second. It is added without a container, so it has no place
     * in the layout.
     */
    private void initFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        finishFragment = (CourseCardPageFragment) fragmentManager.findFragmentByTag("b1");

        if (null == finishFragment) {
            finishFragment = new CourseCardPageFragment();

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(finishFragment, "b1");
            ft.commit();
        }
    }

    /**
     * A dialog restored after recreation is a new object, so the shared listener is attached again
     * here; nothing happens if no dialog is showing.
     */
    private void bindDialogListener() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        CommonDialog fragment = (CommonDialog) fragmentManager.findFragmentByTag("b7");

        if (null != fragment) {
            fragment.setListener(dialogListener);
        }
    }

    /**
     * Used by goNextLesson so that moving to the next lesson closes this screen with the same
     * animation and close event as a normal exit.
     */
    public void onExitRequested() {
        exitWithAnimation();
    }

    /**
     * Returns 0 before a web view is registered, which lets a pull refresh start.
     */
    private float currentScrollY() {
        return null != webView ? webView.getWebScrollY() : 0;
    }

    /**
     * Offline reads favorites and items from the local database after a sync; online reads the
     * course item file for courseInfo.
     */
    private void refreshOrLoad() {
        if (isOffline) {
            loadFromDatabase(true);
        } else {
            loadCourseLocal();
        }
    }

    /**
     * Runs on the application executor. When connected, it fetches the server's favorite list and
     * replaces the local rows for this course and user. Every outcome (result, null result on
     * request error, JSON error, exception, no network) ends in loadFromDatabase(false), so the
     * screen still shows whatever is cached.
     */
    private void fetchFavorites() {

        BaseApplication.instance.executor.execute(() -> {
            if (ApiRequests.isNetworkConnected()) {

                try {
                    Disposable d = ApiRequests.getCardCollectList(courseId)
                            .subscribeOn(Schedulers.io())
                            .subscribe((result, error) -> {
                                try {
                                    if (null != result) {
                                        // Local rows are deleted before the parsed list is
                                        // inserted, so favorites removed on the server also
                                        // disappear locally.
                                        List<CourseCollect> list = ApiDataStore.parseCollects(result, courseId);

                                        CourseCardDatabase db = CourseCardDatabase.getInstance(BaseApplication.instance);
                                        CourseCollectDao courseCollectDao = db.courseCollectDao();
                                        courseCollectDao.deleteAll(courseId, BaseApplication.instance.userSession.userId);
                                        courseCollectDao.insertAll(list);
                                    }

                                    // Also reached when the request failed and result is null, so
                                    // cached favorites are still shown.
                                    loadFromDatabase(false);
                                } catch (JSONException e) {
                                    loadFromDatabase(false);
                                    e.printStackTrace();
                                }
                            });

                    compositeDisposable.add(d);

                } catch (Exception e) {
                    AppLogger.log(e);
                    loadFromDatabase(false);
                }
            } else {
                loadFromDatabase(false);
            }
        });
    }

    /**
     * With syncFirst true it only starts fetchFavorites, which calls back here with false after
     * syncing. The database reads below therefore always run after a sync attempt and never in the
     * same call that starts one.
     */
    private void loadFromDatabase(boolean syncFirst) {

        if (syncFirst) {
            fetchFavorites();
            return;
        }

        CourseCardDatabase db = CourseCardDatabase.getInstance(BaseApplication.instance);
        CourseItemDao courseItemDao = db.courseItemDao();
        List<CourseAudioInfo> items = courseItemDao.findByUser(courseId, BaseApplication.instance.userSession.userId);

        CourseCollectDao courseCollectDao = db.courseCollectDao();
        List<CourseCollect> collects = courseCollectDao.findAll(courseId, BaseApplication.instance.userSession.userId);

        //对比item和collect
        for (CourseAudioInfo item : items) {
            // An item takes the first collect with the same cardId and itemId; the break stops
            // further matching for that item.
            for (CourseCollect collect : collects) {
                if (item.cardId == collect.cardId && item.itemId == collect.itemId) {
                    item.collect = collect;
                    break;
                }
            }

            if (null != item.collect) {
                // Removing the matched collect stops a later item with the same ids from taking it
                // too. For example, two items with card 5 and item 2 and one matching collect
                // leave only the first item marked.
                collects.remove(item.collect);
            }
        }

        // This runs on a worker thread, so both paths switch to the UI thread for the views.
        if (CollectionUtils.isNotEmpty(items)) {
            runOnUiThread(() -> tvNoFav.setVisibility(View.GONE));
            // onCourseItemsLoaded does its own switch to the UI thread for the pager.
            onCourseItemsLoaded(items);
        } else {
            // With no items, only the empty placeholder and the spinners change; the current pager
            // stays as it was.
            runOnUiThread(() -> {
                tvNoFav.setVisibility(View.VISIBLE);
                finishRefresh();
            });
        }

    }

    /**
     * Stops both the pull-to-refresh header and the load spinner started by loadAllData.
     */
    private void finishRefresh() {
        if (null != srl) {
            srl.finishRefresh();
        }

        progressBar.setVisibility(View.GONE);
    }

    /**
     * The file key joins the card identify and version, so a new version looks for a new file.
     * Cached items are used only when that file exists and the database has rows for this card and
     * info id; otherwise the file is downloaded or parsed. Callers reach here only with playerData
     * and courseInfo loaded.
     */
    private void loadCourseLocal() {
        String identify = courseInfo.identify + courseInfo.version;
        File file = RecordingFileUtil.getFile(playerData.id, identify, "i");

        if (file.exists()) {
            CourseItemDao courseItemDao = CourseCardDatabase.getInstance(BaseApplication.instance).courseItemDao();
            List<CourseAudioInfo> items = courseItemDao.findByCard(courseInfo.cardId, courseInfo.id);

            if (CollectionUtils.isNotEmpty(items)) {
                onCourseItemsLoaded(items);
                return;
            }
        }

        loadCourseFile(identify, file);
    }

    /**
     * A missing file is downloaded when connected, and the download counts as successful only if
     * the result is the exact string "OK". A failed download or no connection shows the error
     * toast.
     */
    private void loadCourseFile(String identify, File file) {
        if (!file.exists()) {
            if (ApiRequests.isNetworkConnected()) {
                Disposable d = RequestHelper.download(identify, file.getAbsolutePath())
                        .subscribe((result, throwable) -> {
                            if (result == null || !result.equals("OK")) {
                                showErrorToast();
                            } else {
                                parseCourseFile(file);
                            }
                        });

                compositeDisposable.add(d);
            } else {
                showErrorToast();
            }
        } else {
            parseCourseFile(file);
        }
    }

    /**
     * Turns the file's JSON array into one item and one link row per entry. Entries read before a
     * JSON error are kept. If none were read, nothing is stored and onCourseItemsLoaded is not
     * called.
     */
    private void parseCourseFile(File file) {
        String json = CourseCardHelper.readCardFile(courseInfo, file, true);
        List<CourseAudioInfo> list = new ArrayList<>();
        List<CourseItemLink> itemList = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            int size = jsonArray.length();

            for (int i = 0; i < size; i++) {

                JSONObject itemJO = jsonArray.optJSONObject(i);

                JSONObject posJO = itemJO.optJSONObject("position");

                JSONObject front = null != posJO ? posJO.optJSONObject("front") : null;
                JSONObject reverse = null != posJO ? posJO.optJSONObject("reverse") : null;

                // Empty unless both front and reverse positions are given. For example, front
                // start 0 and length 120 with reverse start 120 and length 80 gives
                // "0,120;120,80".
                String position = "";
                if (null != front && null != reverse) {
                    position = front.optLong("start") + "," + front.optLong("length") + ";" + reverse.optLong("start") + "," + reverse.optLong("length");
                }

                int itemId = itemJO.optInt("item_id");
                list.add(new CourseAudioInfo(courseInfo.cardId, itemId,
                        itemJO.optString("item_name"), itemJO.optString("item_identify"), itemJO.optString("sign_idf"),
                        position, itemJO.optString("zip_url"),
                        itemJO.optInt("front_listen_status"), itemJO.optInt("front_record_time"),
                        itemJO.optString("front_listen_file"),
                        itemJO.optInt("reverse_listen_status"), itemJO.optInt("reverse_record_time"),
                        itemJO.optString("reverse_listen_file"), itemJO.optInt("front"), itemJO.optInt("reverse"), courseInfo.identify));
                // The link row ties the item to this card and info id, which is what findByCard
                // reads on the next load.
                itemList.add(new CourseItemLink(courseInfo.cardId, courseInfo.id, itemId));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (CollectionUtils.isNotEmpty(list)) {
            CourseCardDatabase db = CourseCardDatabase.getInstance(BaseApplication.instance);
            CourseItemDao courseItemDao = db.courseItemDao();
            // Items are inserted, then this card's old links are deleted and replaced, so the link
            // set matches the file just parsed.
            courseItemDao.insertAll(list);

            CourseItemLinkDao courseItemLinkDao = db.courseItemLinkDao();
            courseItemLinkDao.delete(courseInfo.id, courseInfo.cardId);
            courseItemLinkDao.insertAll(itemList);

            onCourseItemsLoaded(list);
        }
    }

    /**
     * 加载课件
     */
    private void onCourseItemsLoaded(List<CourseAudioInfo> items) {

        // Only online mode clamps the page and keeps a note. Callers pass only non-empty lists, so
        // lastPage is at least 0; a restored page 12 with 10 items becomes 9.
        if (!isOffline && null != courseLesson) {

            int lastPage = items.size() - 1;
            if (currentPage > lastPage) {
                currentPage = lastPage;
            }

            // An existing note for this course and lesson is reused. Otherwise a new one is
            // created at the current page with the item count as its size.
            if (null == courseLesson.note) {
                courseLesson.note = NoteHelper.queryNote(statisticData.id, courseLesson.id);

                if (null == courseLesson.note) {
                    courseLesson.note = NoteHelper.create(statisticData, courseLesson, currentPage, items.size());
                }
            }
        }

        // courseItems is assigned on the UI thread, where the pager and the page handlers read it.
        runOnUiThread(() -> {
            courseItems = items;
            setupPager();
            finishRefresh();
        });
    }

    /**
     * Each load builds a new adapter, so a refresh replaces all cards. After 300 ms the page is
     * selected and selectPage is also called directly, because setting the index the pager already
     * shows (such as 0 on a new adapter) does not raise onPageSelected.
     */
    private void setupPager() {

        if (CollectionUtils.isNotEmpty(courseItems)) {

            pagerAdapter = new CourseCardPagerAdapter(getSupportFragmentManager(), courseItems, playerData.id, isOffline);
            pager.setAdapter(pagerAdapter);

            updateProgress();

            updateHideButton();

            handler.postDelayed(() -> {
                pager.setCurrentItem(currentPage);
                selectPage(currentPage);
                refreshPending = false;
            }, 300);
        }
    }

    /**
     * Posts the selection to the card fragments and updates the turn and favorite buttons. In
     * offline mode the favorite state comes from the matching in loadFromDatabase. In online mode
     * the button is made unclickable, the collect is looked up on an io thread, and
     * updateFavButton makes it clickable again on the main thread once the lookup succeeds.
     */
    private void selectPage(int page) {

        EventBus.getDefault().post(new CourseSelectEvent(page));

        try {
            if (null != courseItems) {
                // A page outside the list throws here; the exception is printed and the note
                // update below still runs.
                CourseAudioInfo item = courseItems.get(page);

                updateTurnButton(item);

                //对比item和collect
                if (isOffline) {
                    updateFavButton(item);
                } else {
                    disableFavClick();
                    Disposable d = Single.create((SingleOnSubscribe<Boolean>) emitter -> {
                        CourseCardDatabase db = CourseCardDatabase.getInstance(BaseApplication.instance);
                        CourseCollectDao courseCollectDao = db.courseCollectDao();
                        item.collect = courseCollectDao.findCollect(courseId, BaseApplication.instance.userSession.userId, item.cardId, item.itemId);
                        emitter.onSuccess(true);
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((result, throwable) -> {
                                if (null != result && result) {
                                    updateFavButton(item);
                                }
                            });

                    compositeDisposable.add(d);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The note uses the currentPage field rather than the page argument; every caller passes
        // currentPage. Saving runs on the executor so the database write stays off the UI thread.
        if (!isOffline && null != courseLesson && null != courseLesson.note) {
            courseLesson.note.currentPage = currentPage;
            courseLesson.note.pageCount = pagerAdapter.getCount();
            // The last card reached marks the lesson done (status 1); a later restart keeps it.
            if (currentPage == courseLesson.note.pageCount - 1) {
                courseLesson.note.status = 1;
            }
            BaseApplication.instance.executor.execute(() -> {
                try {
                    NoteHelper.save(courseLesson.note);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Returns null when the items are not loaded yet or currentPage is out of range, because the
     * exception is caught.
     */
    private CourseAudioInfo currentCourseItem() {

        CourseAudioInfo item = null;
        try {
            item = courseItems.get(currentPage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Also hides the button entirely when the course style turns favorites off; icon and label
     * follow the item's collected state.
     */
    private void updateFavButton(CourseAudioInfo item) {
        if (playerData.style.isFavEnabled()) {
            btnFav2.setClickable(true);
            btnFav2.setVisibility(View.VISIBLE);

            if (item.isCollected()) {
                ivFav.setImageResource(R.mipmap.ic_course_select_fav_selected);
                tvFav.setText(R.string.sts_15048);
            } else {
                ivFav.setImageResource(R.mipmap.ic_course_select_fav2);
                tvFav.setText(R.string.sts_15047);
            }
        } else {
            btnFav2.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the turn button only for items that can be turned, and refreshes its label whenever it
     * is shown.
     */
    private void updateTurnButton(CourseAudioInfo item) {
        if (item.canTurn()) {
            btnTurn.setVisibility(View.VISIBLE);

            setTurnText();
        } else {
            btnTurn.setVisibility(View.GONE);
        }
    }

    /**
     * Swipes on the gesture view use the same paging, with the same limits, as the buttons.
     */
    private void setupGesture() {
        gv.setCallback(new GestureViewCourseCard.Callback() {
            @Override
            public void onNext() {
                goNextPage();
            }

            @Override
            public void onPrevious() {
                goPrevPage();
            }
        });
    }

    /**
     * The 1f makes the division floating point. For example, index 2 of 8 cards gives 3 / 8 * 100
     * = 37.5, and the label shows 3 of 8; integer division would give 0.
     */
    private void updateProgress() {

        int count = pagerAdapter.getCount();
        rpb.setProgress((currentPage + 1) * 1f / count * 100);

        tvTop.setText(String.format(getString(R.string.course_unit_progress), currentPage + 1, count));
    }

    /**
     * The label names the mode the next tap switches to: SHOW_ALL offers hide_top, HIDE_TOP offers
     * hide_bot, and HIDE_BOT offers show_all, matching the cycle in onSwitchPageClick.
     */
    private void updateHideButton() {
        if (null != playerData.style && playerData.style.isHideEnabled()) {
            switch (showMode) {
                case SHOW_ALL:
                    tvHide.setText(R.string.hide_top);
                    break;
                case HIDE_TOP:
                    tvHide.setText(R.string.hide_bot);
                    break;
                case HIDE_BOT:
                    tvHide.setText(R.string.show_all);
                    break;
                default:
                    break;
            }
            btnHide.setVisibility(View.VISIBLE);
        } else {
            btnHide.setVisibility(View.GONE);
        }
    }

    /**
     * On the last page, online mode opens the finish screen and offline mode shows a toast. The
     * clamp below keeps the index within range. With no cards shown there is nothing to turn to.
     */
    public void goNextPage() {
        if (null == pagerAdapter) return;

        int lastPage = pagerAdapter.getCount() - 1;

        if (currentPage == lastPage) {
            if (!isOffline) {
                showFinishFragment();
            } else {
                // 离线点击下一页提醒
                showToast(R.string.course_no_more_data);
            }
        } else {
            currentPage++;
            if (currentPage > lastPage) {
                currentPage = lastPage;
            }
            pager.setCurrentItem(currentPage, true);
        }

    }

    /**
     * Works only when the lesson list and current lesson are known. The last lesson shows a toast;
     * otherwise the screen starts closing and a NextLessonEvent carrying the current lesson and
     * fromType is posted. Without the reveal, exitPage has already called finish by the time the
     * event is posted.
     */
    public void goNextLesson() {
        if (null != statisticData && null != courseLesson && CollectionUtils.isNotEmpty(statisticData.lessons)) {
            List<Lesson> lessons = statisticData.lessons;
            if (lessons.get(lessons.size() - 1).isSame(courseLesson)) {
                showToast(R.string.last_lesson);
            } else {
                onExitRequested();
                EventBus.getDefault().post(new NextLessonEvent(courseLesson, fromType));
            }
        }
    }

    /**
     * Unlike goNextPage there is no adapter check; at index 0 only a toast is shown.
     */
    public void goPrevPage() {

        if (currentPage == 0) {
            showToast(R.string.course_no_more_data);
        } else {
            currentPage--;

            if (currentPage <= 0) {
                currentPage = 0;
            }
            pager.setCurrentItem(currentPage, true);
        }

    }

    /**
     * The tag check means repeated taps or pulls at the last page add only one finish screen. It
     * is placed in the root container above the cards.
     */
    private void showFinishFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (null == fragmentManager.findFragmentByTag("TAG_1")) {
            CourseCardFinishFragment fragment = CourseCardFinishFragment.newInstance(courseTitle, courseId, courseName, backgroundColor);

            FragmentTransaction ft = FragmentUtils.beginTransaction(fragmentManager);
            ft.add(R.id.container_course_card_act, fragment, "TAG_1");
            ft.commit();
        }
    }

    /**
     * Returns whether a finish screen was removed, so handleBack can use a back press to close it
     * instead of asking to exit.
     */
    public boolean hideFinishFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment = fragmentManager.findFragmentByTag("TAG_1");
        if (null != fragment) {
            FragmentTransaction ft = FragmentUtils.beginTransaction(fragmentManager);
            ft.remove(fragment);
            ft.commit();

            return true;
        }

        return false;
    }

    /**
     * Runs only on first creation, online, on API 21 or later (needed for createCircularReveal)
     * and when fromType is 1. It waits for layout because the root's size is 0 before then, and
     * removes its listener so the reveal plays once.
     */
    private void setupRevealAnimation(Bundle savedInstanceState) {

        if (!isOffline && savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fromType == 1) {

            final ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        startRevealIn(revealX, revealY);
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    private void startRevealIn(int x, int y) {
        // 1.1 times the larger side; a 1080 by 1920 root gives a radius of 2112.
        float finalRadius = (float) (Math.max(rootView.getWidth(), rootView.getHeight()) * 1.1);

        Animator anim = ViewAnimationUtils.createCircularReveal(rootView, x, y, 0, finalRadius);
        anim.setDuration(700);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The background-colored puppet view covers the content while the circle opens,
                // then fades over 300 ms and is hidden.
                mPuppet.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mPuppet.startAnimation(createFadeAnimation());
                mPuppet.setVisibility(View.INVISIBLE);
            }
        });

        anim.start();
    }

    /**
     * The circle closes from full radius to 0; when it ends, the root is hidden and the exit
     * finishes.
     */
    private void startRevealOut(int x, int y) {
        float finalRadius = (float) (Math.max(rootView.getWidth(), rootView.getHeight()) * 1.1);

        Animator anim = ViewAnimationUtils.createCircularReveal(rootView, x, y, finalRadius, 0);
        anim.setDuration(700);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rootView.setVisibility(View.GONE);
                exitPage();
            }
        });

        anim.start();
    }

    /**
     * Online, the close event carries the lesson's note so listeners get the last page and status.
     * It then stops recording, finishes with a fade, and notifies CourseCardExitHelper.
     */
    private void exitPage() {
        if (!isOffline && null != courseLesson) {
            EventBus.getDefault().post(new CourseCardCloseEvent(sourceType, courseLesson, courseLesson.note, fromType, sourceId));
        }
        stopRecordService();
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        CourseCardExitHelper.onExit(courseId);
    }

    private AlphaAnimation createFadeAnimation() {
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(300);
        fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
        return fadeOut;
    }

    /**
     * Uses the same conditions as the opening reveal except the saved-state check, so a recreated
     * screen still closes with the reveal.
     */
    private void exitWithAnimation() {
        if (isOffline || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || fromType != 1) {
            exitPage();
        } else {
            startRevealOut(revealX, revealY);
        }
    }

    private void initViews() {

        // Sizes are in sp; the header slides with the content and hides the last-refresh time.
        ClassicsHeader animatedHeader = new ClassicsHeader(this);
        animatedHeader.setTextSizeTitle(14f);
        animatedHeader.setTextSizeTime(12f);
        animatedHeader.setDrawableSize(14f);
        animatedHeader.setEnableLastTime(false);
        animatedHeader.setSpinnerStyle(SpinnerStyle.Translate);
        animatedHeader.setPrimaryColors(primaryColor, secondaryColor);
        srl.setRefreshHeader(animatedHeader);
        srl.setEnableLoadMore(false);
        // Load-more is never allowed, and a refresh starts only when the card's web view is
        // scrolled to the top.
        srl.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canLoadMore(View content) {
                return false;
            }

            @Override
            public boolean canRefresh(View content) {
                return currentScrollY() <= 0;
            }
        });

        // Pull-to-refresh starts enabled only offline; card fragments can switch it later through
        // enableRefresh and disableRefresh.
        if (isOffline) {
            srl.setEnableRefresh(true);
        } else {
            srl.setEnableRefresh(false);
        }

        // A pull refresh always goes through fetchFavorites, which syncs and then reloads from the
        // database.
        srl.setOnRefreshListener(refreshLayout -> {
            refreshPending = true;
            fetchFavorites();
        });

        mPuppet.setBackgroundColor(backgroundColor);
        rootView.setBackgroundColor(backgroundColor);
        // true asks ViewPager to draw pages in reverse order.
        pager.setPageTransformer(true, new ScalePageTransformer(pager, 0.9f, 1.0f, 3));

        // currentPage is updated before updateProgress and selectPage, which both read the field
        // rather than the index argument.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                currentPage = i;
                updateProgress();
                selectPage(currentPage);
            }
        });

        // Pulling past either edge only changes the edge labels. At the last card online, loadNext
        // opens the finish screen, and both loaders return false.
        pager.setLoadViews(tvLoadLeft, tvLoadRight);
        pager.setOnRefreshListener(new FlexibleViewPager.OnRefreshListener() {
            @Override
            public void onReset() {
                if (isOffline) {
                    tvLoadRight.setText(R.string.course_no_more_data);
                } else {
                    tvLoadRight.setText(R.string.course_card_release_right);
                }
            }

            @Override
            public void onPulling(boolean start, boolean next) {
                if (isOffline) {
                    tvLoadRight.setText(R.string.course_no_more_data);
                } else {
                    tvLoadRight.setText(R.string.course_card_release_right);
                }
            }

            @Override
            public boolean loadNext() {

                if (!isOffline && currentPage == pagerAdapter.getCount() - 1) {
                    showFinishFragment();
                }
                return false;
            }

            @Override
            public boolean loadPrevious() {
                return false;
            }
        });

        setupGesture();
    }

    /**
     * Card fragments register their web view here so canRefresh can read its scroll.
     */
    public void setWebView(CourseCardWebView webView) {
        this.webView = webView;
    }

    /**
     * The tag check keeps repeated back presses from stacking dialogs; the listener is set right
     * after show.
     */
    private void showExitDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        CommonDialog fragment = (CommonDialog) fragmentManager.findFragmentByTag("b7");

        if (null == fragment) {

            fragment = CommonDialog.newInstance("b7", null, getString(R.string.card_finish), getString(R.string.card_quit), getString(R.string.card_cancel), true, true);
            fragment.show(getSupportFragmentManager(), "b7");

            fragment.setListener(dialogListener);
        }

    }

    public void setTurnText() {
        tvTurn.setText(getString(R.string.card_turn));
    }

    /**
     * Offline exits at once. Online, the first back press closes an open finish screen and only a
     * later one asks for confirmation.
     */
    public void handleBack() {
        if (isOffline) {
            exitWithAnimation();
        } else {
            boolean isFinishShow = hideFinishFragment();
            if (!isFinishShow) {
                showExitDialog();
            }
        }
    }

    /**
     * Shows the spinner, then loads on an io thread. The remote flag bounds the retry:
     * fetchRemoteData(false) ends in loadAllData(false), and if the record is still missing that
     * pass shows an error instead of fetching again. If playerData fails to load, nothing is
     * displayed.
     */
    private void loadAllData(boolean remote) {
        progressBar.setVisibility(View.VISIBLE);

        compositeDisposable.add(Completable.create(emitter -> {

            // loadCourseRecord reads playerData.id, so it must run after loadPlayerData.
            loadPlayerData();

            loadCourseRecord();

            if (null != playerData) {

                if (null == courseInfo && !isOffline) {
                    if (remote) {
                        fetchRemoteData(false);
                    } else {
                        showErrorToast();
                    }
                } else {
                    refreshOrLoad();
                }
            }

            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                    // Runs after each pass, including a retry pass, and in online mode refreshes
                    // the stored card record in the background without reloading.
                    syncRemoteIfOnline();
                }, AppLogger::log));
    }

    private void syncRemoteIfOnline() {
        if (!isOffline) {
            fetchRemoteData(true);
        }
    }

    /**
     * With finishAfterComplete false, the fetched record and its lesson link are saved and the
     * data is reloaded. With true, only the record is stored. The early return keeps finishLoad
     * from running twice; without network, without a lesson or on an exception, finishLoad runs at
     * once.
     */
    private void fetchRemoteData(boolean finishAfterComplete) {
        BaseApplication.instance.executor.execute(() -> {
            if (ApiRequests.isNetworkConnected() && courseLesson != null) {
                try {

                    Disposable d = ApiRequests.getGroupCard(String.valueOf(courseLesson.courseId), String.valueOf(playerData.id), courseCode, String.valueOf(courseLesson.unitId), courseIdentify, courseSign)
                            .subscribeOn(Schedulers.io())
                            .subscribe((result, throwable) -> {
                                if (null != result) {
                                    try {
                                        CourseInfo info = ApiDataStore.parseCourseInfo(result);
                                        if (null != info) {
                                            if (!finishAfterComplete) {
                                                saveCourseInfo(info);
                                            } else {
                                                CourseCardDatabase db = CourseCardDatabase.getInstance(BaseApplication.instance);
                                                db.courseInfoDao().insert(info);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Runs even when the request or parsing failed, so the reload pass
                                // still happens and can report the error.
                                finishLoad(finishAfterComplete);
                            });

                    compositeDisposable.add(d);

                    return;
                } catch (Exception e) {
                    AppLogger.log(e);
                }
            }

            finishLoad(finishAfterComplete);
        });
    }

    /**
     * Only the first-pass fetch triggers a reload; a background sync ends here.
     */
    private void finishLoad(boolean finishAfterComplete) {
        if (!finishAfterComplete) {
            loadAllData(false);
        }
    }

    /**
     * Card fragments read the loaded card record through this; it is null until loadCourseRecord
     * or a remote fetch fills it.
     */
    @Override
    public CourseInfo getCardRecord() {
        return courseInfo;
    }

    @Override
    public void showCardLoadError() {
        super.showErrorToast();
    }

    /**
     * The old link for this course and lesson is deleted before the new one is inserted, so
     * loadCourseRecord, which takes the first link, finds this record.
     */
    private void saveCourseInfo(CourseInfo info) {
        CourseCardDatabase db = CourseCardDatabase.getInstance(BaseApplication.instance);
        db.courseInfoDao().insert(info);

        CourseRecordDao courseRecordDao = db.courseRecordDao();
        courseRecordDao.delete(playerData.id, courseLesson.id);
        courseRecordDao.insert(new CourseRecordLink(playerData.id, courseLesson.id, info.id, info.cardId));
    }

    /**
     * The work runs on an io thread when subscribed; the caller gets the subscription so it can
     * cancel it. Nothing happens if the helper fragment is missing.
     */
    @Override
    public Disposable createCardDownload(final File file, final CourseInfo info, final CourseAudioInfo cardData, final int position) {
        return Completable.create(emitter -> {
            if (null != finishFragment) {
                finishFragment.downloadItem(file, info, cardData, position);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Hands the file download to the helper fragment on the application executor.
     */
    @Override
    public void downloadCardFile(final File file, final String key, final int sourceId, final int sourceType, final int courseId, final CourseInfo info) {
        BaseApplication.instance.executor.execute(() -> {
            if (null != finishFragment) {
                finishFragment.downloadFile(file, key, sourceId, sourceType, info, courseId);
            }
        });
    }

    public boolean isSavedFrontShown() {
        return savedFrontShown;
    }

    /**
     * Card fragments record which page and side they last showed here.
     */
    public void updateCardSide(int page, boolean frontShown) {
        savedPage = page;
        savedFrontShown = frontShown;
    }

    public int getSavedPage() {
        return savedPage;
    }

    /**
     * These let card fragments turn pull-to-refresh on and off, for example while their content is
     * scrolled.
     */
    public void disableRefresh() {
        srl.setEnableRefresh(false);
    }

    public void enableRefresh() {
        srl.setEnableRefresh(true);
    }

    @Override
    public ShowMode getCardState() {
        return showMode;
    }

    /**
     * The turn button is clickable only while enabled is true.
     */
    @Override
    public void setTurnButtonEnabled(boolean enabled) {
        btnTurn.setClickable(enabled);
    }

    /**
     * Returns the view-less helper fragment kept under tag "b1".
     */
    public CourseCardPageFragment getPageCache() {
        return finishFragment;
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind so the bound views exist.
        setContentView(R.layout.activity_course_card);

        initFragments();
        ButterKnife.bind(this);

        // Missing extras fall back to -1 for ids and types, 0 for the reveal point and start page,
        // white for the background and false for offline.
        Intent bd = getIntent();
        courseName = bd.getStringExtra("a1");
        sourceType = bd.getIntExtra("a2", -1);
        sourceId = bd.getIntExtra("a16", -1);
        revealX = bd.getIntExtra("a3", 0);
        revealY = bd.getIntExtra("a4", 0);
        backgroundColor = bd.getIntExtra("a8", Color.WHITE);
        fromType = bd.getIntExtra("a13", -1);
        courseId = bd.getIntExtra("a6", -1);
        courseCode = bd.getStringExtra("a11");
        courseIdentify = bd.getStringExtra("a9");
        courseSign = bd.getStringExtra("a10");
        isOffline = bd.getBooleanExtra("a12", false);
        courseLesson = (Lesson) bd.getSerializableExtra("a7");
        courseTitle = bd.getStringExtra("a14");
        initialPage = bd.getIntExtra("a15", 0);

        // Both must exist before setupRevealAnimation and loadAllData, which post work and collect
        // subscriptions.
        compositeDisposable = new CompositeDisposable();
        handler = new Handler();

        // Must follow the extras, since the reveal depends on isOffline and fromType.
        setupRevealAnimation(savedInstanceState);

        if (null == savedInstanceState) {
            noOpHook();
            currentPage = initialPage;
            //重刷，显示所有
            showMode = ShowMode.SHOW_ALL;
        } else {
            // After recreation the page, hide mode and deferred statistic flags come from saved
            // state instead of the extras.
            currentPage = savedInstanceState.getInt("a5");
            showMode = (ShowMode) savedInstanceState.getSerializable("b2");

            pendingStatPause = savedInstanceState.getBoolean("b3", false);
            pendingStatEnd = savedInstanceState.getBoolean("b4", false);
            pendingStatQuit = savedInstanceState.getBoolean("b5", false);
            pendingStatStart = savedInstanceState.getBoolean("b6", false);
        }

        bindDialogListener();
        initViews();
        // remote true allows one remote fetch if no card record is cached.
        loadAllData(true);

        EventBus.getDefault().register(this);
    }

    private void disableFavClick() {
        btnFav2.setClickable(false);
    }

    private void enableFavClick() {
        btnFav2.setClickable(true);
    }

    @OnClick(R.id.btn_return)
    public void onReturnClick() {
        handleBack();
    }

    /**
     * The button becomes clickable again in onSaveCollectEvent or onDelCollectEvent. The write
     * runs on the background executor, and failures show the error toast.
     */
    @OnClick(R.id.btn_fav2)
    public void onFavClick() {// 先屏蔽收藏按钮，接口返回后再恢复
        disableFavClick();

        try {
            CourseAudioInfo item = currentCourseItem();

            if (ApiRequests.isNetworkConnected() && null != item) {
                if (item.isCollected()) {
                    BaseApplication.instance.backgroundExecutor.execute(() -> {
                        try {
                            CourseCardHelper.deleteCollect(courseId, item.collect, currentPage);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorToast();
                        }

                    });
                } else {
                    BaseApplication.instance.backgroundExecutor.execute(() -> {
                        try {
                            CourseCardHelper.saveCollect(courseId, item, courseInfo, BaseApplication.instance.userSession.userId, currentPage, isOffline);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorToast();
                        }
                    });
                }
            } else {
                showErrorToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast();
        }
    }

    @OnClick(R.id.btn_turn)
    public void onTurnPageClick() {
        // The card fragments flip the card for this page.
        EventBus.getDefault().post(new TurnPageEvent(currentPage));
    }

    /**
     * Advances the hide mode one step, tells the fragments which mode and page to apply, and
     * relabels the button; without items nothing changes.
     */
    @OnClick(R.id.btn_hide)
    public void onSwitchPageClick() {

        if (CollectionUtils.isNotEmpty(courseItems)) {
            switch (showMode) {
                case HIDE_BOT:
                    showMode = ShowMode.SHOW_ALL;
                    break;
                case HIDE_TOP:
                    showMode = ShowMode.HIDE_BOT;
                    break;
                case SHOW_ALL:
                    showMode = ShowMode.HIDE_TOP;
                    break;
                default:
                    break;
            }

            EventBus.getDefault().post(new SwitchPageEvent(showMode, currentPage));

            updateHideButton();
        }

    }

    /**
     * A null list means the save failed. Otherwise the item is marked only if the event is for the
     * current page and a collect matches this course, card, item and user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveCollectEvent(SaveCollectEvent event) {

        enableFavClick();

        if (null == event.collects) {
            showErrorToast();
        } else {
            CourseAudioInfo item = currentCourseItem();

            if (CollectionUtils.isNotEmpty(event.collects) && event.position == currentPage && null != item) {

                for (CourseCollect collect : event.collects) {

                    if (collect.courseId == courseId && collect.cardId == item.cardId && collect.itemId == item.itemId && collect.userId == BaseApplication.instance.userSession.userId) {
                        item.collect = collect;
                        collect.collected = true;
                        updateFavButton(item);
                        break;
                    }
                }
            }
        }

    }

    /**
     * A null collect means the delete failed. The item is unmarked only when the event is for the
     * current page and every id and the page index match its collect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelCollectEvent(DelCollectEvent event) {

        enableFavClick();

        if (null == event.collect) {
            showErrorToast();
        } else {
            CourseAudioInfo item = currentCourseItem();

            if (event.position == currentPage && null != item) {

                if (event.collect.courseId == courseId && event.collect.collectId == item.collect.collectId &&
                        event.collect.cardId == item.collect.cardId && event.collect.itemId == item.collect.itemId &&
                        event.collect.userId == item.collect.userId && event.collect.pageIndex == item.collect.pageIndex) {
                    item.collect.collected = false;
                    updateFavButton(item);
                }
            }
        }

    }

    /**
     * The keys match those read in onCreate, so the page, hide mode and deferred statistic flags
     * survive recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("a5", currentPage);
        outState.putSerializable("b2", showMode);

        outState.putBoolean("b3", pendingStatPause);
        outState.putBoolean("b4", pendingStatEnd);
        outState.putBoolean("b5", pendingStatQuit);
        outState.putBoolean("b6", pendingStatStart);
    }

    @Override
    protected void onDestroy() {
        // Unregistering and disposing first keeps events and results from reaching a destroyed
        // activity, and clearing the handler drops the delayed page selection.
        EventBus.getDefault().unregister(this);
        compositeDisposable.dispose();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Online with a lesson, the first stored link for this course and lesson gives the card
     * record; with no link, courseInfo stays null.
     */
    private void loadCourseRecord() {
        if (!isOffline && courseLesson != null) {
            CourseCardDatabase db = CourseCardDatabase.getInstance(BaseApplication.instance);

            CourseRecordDao courseRecordDao = db.courseRecordDao();
            List<CourseRecordLink> links = courseRecordDao.find(playerData.id, courseLesson.id);

            if (CollectionUtils.isNotEmpty(links)) {
                CourseRecordLink link = links.get(0);
                courseInfo = db.courseInfoDao().find(link.infoId, link.cardId);
            }
        }
    }

    /**
     * Both databases are opened for the queries and closed in finally, even when a query throws.
     * Deferred statistics are sent once statisticData may be present.
     */
    private void loadPlayerData() {
        LessonDbSession mLessonDb = LessonDbHelper.getInstance().openDatabase();
        DbSession mProductDb = DbManager.getInstance().openDatabase();

        try {
            playerData = DownloadDao.getInstance().queryCourse(mLessonDb, courseId, 10,
                    false, false, false);

            statisticData = CourseInfoLoader.getInstance().loadCourseInfo(mProductDb, mLessonDb, courseId);

            sendPendingStats();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LessonDbHelper.getInstance().closeDatabase();
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * Each flag is cleared before its action, so a later call does not repeat it; offline or
     * without statisticData the flags stay set.
     */
    private void sendPendingStats() {
        if (isOffline || null == statisticData) {
            return;
        }

        if (pendingStatQuit) {
            pendingStatQuit = false;
            sendViewStatistic();
        }

        if (pendingStatStart) {
            pendingStatStart = false;
            sendStudyStatistic();
        }

        if (pendingStatPause) {
            pendingStatPause = false;
            noOpHook();
        }

        if (pendingStatEnd) {
            pendingStatEnd = false;
            stopRecordService();
        }
    }

    private void stopRecordService() {
        if (!isOffline) {
            RecordIntentService.stopRecord();
        }
    }

    private void noOpHook() {
    }

    /**
     * The null cast picks the overload that takes the entity CourseInfo. The course-level view is
     * reported first and then the lesson view when there is a lesson. If statisticData is not
     * loaded yet, the report is deferred through pendingStatQuit.
     */
    @Override
    protected void sendViewStatistic() {
        if (!isOffline) {
            if (null != statisticData) {
                StatisticService.reportView(this, statisticData, (com.bravano.vvportal.entity.CourseInfo) null, courseName);

                if (null != courseLesson) {
                    StatisticService.reportView(this, statisticData, courseLesson, courseName);
                }
            } else {
                pendingStatQuit = true;
            }
        }
    }

    /**
     * Reports study time for the course and current lesson, or defers it through pendingStatStart
     * until statisticData loads.
     */
    @Override
    protected void sendStudyStatistic() {
        if (!isOffline) {
            if (null != statisticData) {
                StatisticService.reportStudy(this, statisticData, null, courseName, courseLesson);
            } else {
                pendingStatStart = true;
            }
        }
    }
}
