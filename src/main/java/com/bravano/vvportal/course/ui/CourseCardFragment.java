/*
 * Shows one page of a two-sided course card, each side a view group holding a WebView, a progress
 * bar and a RecordingView. onCreate reads the page's arguments and picks the starting side.
 * onCreateView builds the flip animators and WebViews, registers for EventBus, and posts
 * loadCardContent, which on an IO thread finds the CourseInfo and then downloads or caches the
 * card's files through the host activity's CardCallback. Later events load HTML into the WebViews,
 * flip the card or send a show mode to the pages as JavaScript. Both sides share one MediaRecorder
 * and one MediaPlayer field, which resetRecorders stops on flips, page selection and destruction.
 */
package com.bravano.vvportal.course.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quabenex.apkysf1.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.api.ApiRequests;
import com.bravano.vvportal.coursecard.ShowMode;
import com.bravano.vvportal.coursecard.db.entity.CourseAudioInfo;
import com.bravano.vvportal.coursecard.db.entity.CourseCollect;
import com.bravano.vvportal.coursecard.db.entity.CourseInfo;
import com.bravano.vvportal.coursecard.db.entity.CourseInfoDao;
import com.bravano.vvportal.coursecard.event.ContentReadyEvent;
import com.bravano.vvportal.coursecard.event.CourseSelectEvent;
import com.bravano.vvportal.coursecard.event.DetailZipEvent;
import com.bravano.vvportal.coursecard.event.SwitchPageEvent;
import com.bravano.vvportal.coursecard.event.TurnPageEvent;
import com.bravano.vvportal.customview.CourseCardWebView;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.fragment.BaseCardFragment;
import com.bravano.vvportal.helper.WebViewHelper;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.util.RecordingFileUtil;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * RecordingView.Callback routes record and play requests from both sides' RecordingViews here, and
 * ValueCallback<String> receives the results of the evaluateJavascript calls in handleCardCommand.
 */
public class CourseCardFragment extends BaseCardFragment implements RecordingView.Callback, ValueCallback<String> {
    /**
     * groupFront is the view with id course_card_group_right and groupBack the one with
     * course_card_group_left, so the ids' left/right suffixes do not follow the field roles.
     */
    @BindView(R.id.course_card_group_right)
    ViewGroup groupFront;
    @BindView(R.id.course_card_group_left)
    ViewGroup groupBack;

    private Unbinder unbinder;

    /**
     * Page index: events carrying another position are ignored, and it is the key passed to
     * activity.updateCardSide.
     */
    private int position;
    private int courseId;
    private CourseAudioInfo cardData;

    /**
     * isSingleSide is set in setupFlipAnimation when the card lacks a front or a back;
     * isFrontShown is the side now facing the user.
     */
    private boolean isCourseMode;
    private boolean isSingleSide;
    private boolean isFrontShown;

    /**
     * Both start as Idle in onCreate and are not kept in saved state, so a recreated fragment
     * always hands Idle to its RecordingViews.
     */
    private RecordingView.RecordingState frontRecordState;
    private RecordingView.RecordingState backRecordState;

    private View rootView;
    private ViewGroup frontWebContainer;
    private ViewGroup backWebContainer;

    private RoundRectProgressBar frontProgressBar;
    private RoundRectProgressBar backProgressBar;

    private RecordingView frontRecordingView;
    private RecordingView backRecordingView;

    private CardCallback callback;
    private CourseCardActivity activity;

    /**
     * One recorder for both sides, non-null only from startRecording until stopRecording sets it
     * back to null.
     */
    private MediaRecorder mediaRecorder;
    /**
     * One player for both sides, so starting playback on one side first drops any player that is
     * already running (see playRecording).
     */
    private MediaPlayer mediaPlayer;
    /**
     * Created in onCreateView and disposed in onDestroy; it holds the IO task from loadCardContent
     * and every card-cache Disposable.
     */
    private CompositeDisposable disposables;

    private CourseCardWebView frontWebView;
    private CourseCardWebView backWebView;

    /**
     * Set by onPageFinished; handleCardCommand only sends script to a side whose page has finished
     * loading.
     */
    private boolean frontPageLoaded;
    private boolean backPageLoaded;

    /**
     * Only flipInAnimator carries flipListener, so its end handler runs once per flip, not once
     * per animator.
     */
    private Animator flipInAnimator;
    private Animator flipOutAnimator;
    private Handler handler;

    private AnimatorListenerAdapter flipListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Re-enables the turn button that flipCard disabled at the start of the flip.
            if (callback != null) {
                callback.setTurnButtonEnabled(true);
            }
            // Visibility is settled from the final alpha: the side that faded to 0 becomes
            // INVISIBLE, so it is not drawn and gets no touches under the visible side.
            if (groupFront.getAlpha() == 1.0f) {
                groupFront.setVisibility(View.VISIBLE);
            } else {
                groupFront.setVisibility(View.INVISIBLE);
            }

            if (groupBack.getAlpha() == 1.0f) {
                groupBack.setVisibility(View.VISIBLE);
            } else {
                groupBack.setVisibility(View.INVISIBLE);
            }

            // isFrontShown is toggled only after the animation ends, so a flip cut short by end() in
            // flipCard still toggles it exactly once.
            isFrontShown = !isFrontShown;

            // The activity learns the new side for this page, is given the WebView now facing the
            // user, and refreshes its turn-button text.
            activity.updateCardSide(position, isFrontShown);
            showActiveWebView();
            activity.setTurnText();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Both sides must be visible while the outgoing and incoming rotations play together;
            // onAnimationEnd hides one again.
            groupFront.setVisibility(View.VISIBLE);
            groupBack.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Arguments are stored under string keys that onCreate reads back. Key "5" is used separately,
     * in the saved state, for isFrontShown.
     */
    public static CourseCardFragment newInstance(int position, CourseAudioInfo data, int courseId, boolean isCourseMode) {
        CourseCardFragment fragment = new CourseCardFragment();

        Bundle bundle = new Bundle();

        bundle.putInt("1", position);
        bundle.putParcelable("3", data);
        bundle.putInt("4", courseId);
        bundle.putBoolean("6", isCourseMode);

        fragment.setArguments(bundle);

        return fragment;
    }

    private void refreshActiveWebView() {
        showActiveWebView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // If there are no arguments, the fields keep their defaults: position 0, cardData
            // null, courseId 0 and isCourseMode false.
            position = arguments.getInt("1");
            cardData = arguments.getParcelable("3");
            courseId = arguments.getInt("4");
            isCourseMode = arguments.getBoolean("6", false);
        }

        if (savedInstanceState == null) {
            // activity is already set here by onAttachContext. The selected page takes its side
            // from isSavedFrontShown, and every other page starts with isFrontShown true.
            isFrontShown = activity.getSavedPage() == position ? activity.isSavedFrontShown() : true;
        } else {
            isFrontShown = savedInstanceState.getBoolean("5");
        }
        frontRecordState = RecordingView.RecordingState.Idle;
        backRecordState = RecordingView.RecordingState.Idle;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_course_card_page, container, false);
        rootView.setTag(position);
        unbinder = ButterKnife.bind(this, rootView);

        // The Handler is made on the thread calling onCreateView, the main thread. It defers work
        // to a later main-loop pass and is cleared in onDestroy.
        handler = new Handler();
        disposables = new CompositeDisposable();

        // findViews must run before setupFlipAnimation, which needs the web containers and
        // recording views it looks up.
        findViews();
        setupFlipAnimation();

        // The view may be made again for the same fragment, which is still registered then.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        // Posting makes loadCardContent start only after this view has been returned and attached,
        // not during inflation.
        handler.post(this::loadCardContent);
        return rootView;
    }

    @Override
    public void onPlayStopRequested(final RecordingView view) {
        stopPlayback(view);
    }

    @Override
    public void onRecordRequested(final RecordingView view, final boolean isFront) {
        requestMicPermission(view, isFront);
    }

    private void requestMicPermission(final RecordingView view, final boolean isFront) {
        AndPermission
                .with(this)
                .runtime()
                .permission(Manifest.permission.RECORD_AUDIO)
                .rationale((context, permissions, executor) -> activity.showRationale(
                        R.string.mic_request,
                        context,
                        permissions,
                        executor))
                .onGranted(list -> startRecording(view, isFront))
                .onDenied(list -> activity.showToast(R.string.mic_deny))
                .start();
    }

    /**
     * The file is fetched before stopRecording(view, true), which ends any recording in progress
     * and deletes that file, so each recording starts from an empty file.
     */
    private void startRecording(final RecordingView view, final boolean isFront) {
        File recordingFile = view.getRecordingFile();
        stopRecording(view, true);

        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, then prepare and start.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(recordingFile.getAbsolutePath());
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // If prepare or start fails (no storage, microphone busy), stopRecording releases the
        // unstarted recorder through its RuntimeException branch and the user is told.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            view.startRecording();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            stopRecording(view, true);
            activity.showErrorToast();
        }
    }

    @Override
    public void onUserPlayRequested(final RecordingView view) {
        File recordingFile = view.getRecordingFile();
        if (recordingFile == null || !recordingFile.exists()) return;
        playRecording(view, Uri.fromFile(recordingFile), true);
    }

    @Override
    public void onStopRequested(final RecordingView view, final boolean isDel) {
        stopRecording(view, isDel);
    }

    @Override
    public void onDefStopRequested(final RecordingView view) {
        stopPlayback(view);
    }

    @Override
    public void onOriginalRequested(final RecordingView view) {
        String defUrl = view.getDefUrl();
        String oss = view.getOss();
        if (TextUtils.isEmpty(defUrl) || TextUtils.isEmpty(oss)) return;
        playRecording(view, Uri.parse(oss + defUrl), false);
    }

    /**
     * Public, and also called from resetRecorders. If stop throws, as MediaRecorder.stop does when
     * no valid audio was captured, the recorder is reset and released instead. Either way
     * mediaRecorder ends null, and a call with no recorder running only updates the view.
     */
    public void stopRecording(RecordingView view, boolean isDel) {
        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (RuntimeException stopException) {
            if (mediaRecorder != null) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }

        if (view != null) {
            File recordingFile = view.getRecordingFile();
            // isDel true deletes the recording file; resetRecorders passes false so a finished
            // take is kept.
            if (isDel) {
                if (recordingFile != null) {
                    if (recordingFile.exists()) {
                        recordingFile.delete();
                    }
                }
            }
            // Called whenever a view is given, even when no recorder was running, so the view
            // always returns to its stopped state.
            view.stopRecording();
        }
    }

    /**
     * Resets the given view first. A null view, as passed by playRecording, drops the player
     * without touching any view.
     */
    private void stopPlayback(final RecordingView view) {
        if (view != null) {
            view.resetToIdle();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void playRecording(RecordingView view, Uri filePath, boolean isUserAudio) {
        // Every playback is gated on connectivity, including the local recording passed in by
        // onUserPlayRequested.
        if (!ApiRequests.isNetworkConnected()) {
            activity.showNetworkError();
            return;
        }

        if (mediaPlayer != null) stopPlayback(null);

        // The left control stays disabled until the player is prepared and the prepared listener
        // enables it again.
        view.disableLeftClick();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(BaseApplication.instance, filePath);
            // Preparation happens without blocking. The prepared listener starts playback and
            // passes the view the duration in milliseconds.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(mp -> {
                view.enableLeftClick();
                mediaPlayer.start();
                if (isUserAudio) {
                    view.playUserAudio(mp.getDuration());
                } else {
                    view.playDefAudio(mp.getDuration());
                }
            });
            // After completion the player stays assigned; the next playRecording or stopPlayback
            // releases it.
            mediaPlayer.setOnCompletionListener(mp -> {
                mediaPlayer.stop();
                view.resetToIdle();
            });
            // Returning true marks the error as handled, so MediaPlayer does not then call the
            // completion listener.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                stopPlayback(view);
                return true;
            });
        } catch (IOException e) {
            e.printStackTrace();
            stopPlayback(view);
        }
    }

    /**
     * Does nothing when cardData or callback is null. The returned Disposable joins disposables so
     * onDestroy can cancel the caching.
     */
    private void cacheCardFile(final File zipFile, final CourseInfo courseInfo) {
        if (cardData != null && callback != null) {
            disposables.add(callback.createCardDownload(zipFile, courseInfo, cardData, position));
        }
    }

    /**
     * Disables the turn button until flipListener runs. Ending a running flip first fires its end
     * handler and toggles isFrontShown, so the targets chosen below start from the finished side.
     */
    private void flipCard() {
        if (callback != null) {
            callback.setTurnButtonEnabled(false);
        }

        if (flipInAnimator.isRunning()) flipInAnimator.end();
        if (flipOutAnimator.isRunning()) flipOutAnimator.end();

        CourseCardWebView activeWebView;
        // The side now shown rotates out and the other side rotates in.
        if (isFrontShown) {
            flipOutAnimator.setTarget(groupFront);
            flipInAnimator.setTarget(groupBack);
            activeWebView = frontWebView;
        } else {
            flipOutAnimator.setTarget(groupBack);
            flipInAnimator.setTarget(groupFront);
            activeWebView = backWebView;
        }

        WebViewHelper.prepareForFlip(activeWebView);

        flipInAnimator.start();
        flipOutAnimator.start();
    }

    @Override
    protected void pauseWebViews() {
        WebViewHelper.pauseWebView(frontWebView);
        WebViewHelper.pauseWebView(backWebView);
    }

    @Override
    protected void resumeWebViews() {
        WebViewHelper.resumeWebView(frontWebView);
        WebViewHelper.resumeWebView(backWebView);
    }

    @SuppressLint("CutPasteId")
    private void setupFlipAnimation() {
        // Both animators are loaded from the application context, so they hold no reference to the
        // activity.
        flipInAnimator = AnimatorInflater.loadAnimator(BaseApplication.instance, R.animator.rotate_in);
        flipOutAnimator = AnimatorInflater.loadAnimator(BaseApplication.instance, R.animator.rotate_out);
        flipInAnimator.addListener(flipListener);

        // Camera distance is in pixels, so it is scaled by density to keep the same perspective on
        // every screen; density 2.0 gives 32000.
        float scale = getResources().getDisplayMetrics().density * 16000;

        groupBack.setCameraDistance(scale);
        groupFront.setCameraDistance(scale);

        // Each side gets its own WebView inflated into its container; the boolean is stored as the
        // view's tag and marks the side.
        frontWebView = (CourseCardWebView) createWebView(frontWebContainer, true);
        backWebView = (CourseCardWebView) createWebView(backWebContainer, false);

        // A card lacking either face is treated as single-sided. Its alpha then comes from which
        // faces exist, not from isFrontShown.
        if (!cardData.hasFront() || !cardData.hasBack()) {
            // 单面
            isSingleSide = true;
            applyInitialAlpha();
        } else {
            isSingleSide = false;
            applyFrontBackAlpha();
        }

        // Each RecordingView gets the course, its starting state, the card and its side, and calls
        // back into this fragment, which is why every callback receives the view.
        frontRecordingView.setData(courseId, frontRecordState, cardData, true);
        backRecordingView.setData(courseId, backRecordState, cardData, false);
        frontRecordingView.setCallback(this);
        backRecordingView.setCallback(this);
    }

    private void loadCardContent() {
        // Runs off the main thread on the scheduler passed to subscribeOn(). It quietly does nothing if the
        // callback or course info is missing.
        Completable task = Completable.create(emitter -> {
            if (callback == null) return;

            // By default the course info comes from the activity. In course mode with a collect,
            // it is replaced by a DAO lookup by collectId and collectType, run here inside the IO
            // task.
            CourseInfo courseInfo = callback.getCardRecord();
            // 正式会课模式 指定
            if (isCourseMode && cardData.collect != null) {
                CourseInfoDao dao = CourseCardDatabase.getInstance(BaseApplication.instance).courseInfoDao();
                CourseCollect collect = cardData.collect;
                courseInfo = dao.getCourseInfo(collect.collectId, collect.collectType);
            }

            // A failed DAO lookup also ends the task, even if getCardRecord had returned a value.
            if (courseInfo == null) return;

            // Head and font files are keyed as prefix plus name. They are cached through the
            // activity's PageCache only when it has no id for that name yet; with no PageCache,
            // neither is cached.
            String headKey = courseInfo.prefix + courseInfo.hName;
            File headFile = RecordingFileUtil.getFile(courseId, headKey, "h");
            PageCache pageCache = getPageCache();
            if (TextUtils.isEmpty(pageCache == null ? null : pageCache.getHeadId(courseInfo.hName)) && pageCache != null) {
                pageCache.cacheCard(courseId, headKey, headFile, true, courseInfo);
            }

            String fontKey = courseInfo.prefix + courseInfo.fName;
            File fontFile = RecordingFileUtil.getFile(courseId, fontKey, "f");
            if (TextUtils.isEmpty(pageCache == null ? null : pageCache.getFontId(courseInfo.fName)) && pageCache != null) {
                pageCache.cacheCard(courseId, fontKey, fontFile, false, courseInfo);
            }

            // The card's own data file: if it is on disk it is cached at once. Otherwise it is
            // downloaded when online, or a load error is shown when offline.
            String dataKey = courseInfo.prefix + cardData.dataName;
            File dataFile = RecordingFileUtil.getFile(courseId, dataKey, "d");

            if (!dataFile.exists()) {
                if (ApiRequests.isNetworkConnected()) {
                    callback.downloadCardFile(dataFile, dataKey, cardData.sourceId, cardData.sourceType, courseId, courseInfo);
                } else {
                    callback.showCardLoadError();//没有内容显示网络错误
                }
            } else {
                cacheCardFile(dataFile, courseInfo);
            }
        });
        // The success handler is empty; any error thrown in the task is passed to
        // AppLogger.logError.
        disposables.add(task.subscribeOn(Schedulers.io()).subscribe(()->{}, AppLogger::logError));
    }

    /**
     * Both sides include layouts with the same ids, so each lookup is scoped to its own group; a
     * lookup from the root would find only one of them.
     */
    private void findViews() {
        frontWebContainer = groupFront.findViewById(R.id.container_course_card_web);
        frontProgressBar = groupFront.findViewById(R.id.rrpb_course_card_web);
        frontRecordingView = groupFront.findViewById(R.id.record_view);

        backWebContainer = groupBack.findViewById(R.id.container_course_card_web);
        backProgressBar = groupBack.findViewById(R.id.rrpb_course_card_web);
        backRecordingView = groupBack.findViewById(R.id.record_view);
    }

    private WebView createWebView(ViewGroup container, boolean isFront) {
        // With attachToRoot true, inflate returns the container itself, so the lookup below
        // searches the container for the new WebView.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.web_view_template, container, true);
        CourseCardWebView webView = contentView.findViewById(R.id.web_template);

        WebViewHelper.setup(webView);
        WebViewHelper.initWebView(webView);
        webView.setTag(isFront);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After marking this side as loaded, the current show mode is applied again, so a
                // page that finishes late still matches a mode set earlier.
                if (isFront) {
                    frontPageLoaded = true;
                } else {
                    backPageLoaded = true;
                }
                if (callback != null) {
                    handleCardCommand(callback.getCardState());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load every navigation itself.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The tag set above decides which side's progress bar shows this WebView's
                // progress.
                if ((Boolean) webView.getTag()) {
                    if (frontProgressBar == null) return;
                    WebViewHelper.updateProgress(newProgress, frontProgressBar);
                } else {
                    if (backProgressBar == null) return;
                    WebViewHelper.updateProgress(newProgress, backProgressBar);
                }
            }
        });
        // Page script calls these methods on the WebView's bridge thread, not the main thread, to
        // turn the view's touch interception on or off.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void interceptTouchEvent() {
                webView.interceptTouch();
            }

            @JavascriptInterface
            public void resetTouchEvent() {
                webView.resetTouch();
            }
        }, "CardWebInterface");
        // The WebView reports when pull-to-refresh must be disabled or enabled again, and the
        // activity applies it.
        webView.setCallback(new CourseCardWebView.TouchCallback() {
            @Override
            public void onRefreshDisabled() {
                activity.disableRefresh();
            }

            @Override
            public void onRefreshEnabled() {
                activity.enableRefresh();
            }
        });
        return webView;
    }

    /**
     * Sends the show mode's script to each side whose page has loaded and whose WebView still
     * exists; results go to onReceiveValue.
     */
    private void handleCardCommand(ShowMode cardState) {
        switch (cardState) {
            case HIDE_TOP:
                if (frontPageLoaded && frontWebView != null)
                    frontWebView.evaluateJavascript("javascript:hideCardUp()", this);

                if (backPageLoaded && backWebView != null)
                    backWebView.evaluateJavascript("javascript:hideCardUp()", this);
                break;
            case HIDE_BOT:
                if (backPageLoaded && backWebView != null)
                    backWebView.evaluateJavascript("javascript:hideCardDown()", this);

                if (frontPageLoaded && frontWebView != null)
                    frontWebView.evaluateJavascript("javascript:hideCardDown()", this);
                break;
            case SHOW_ALL:
                if (frontPageLoaded && frontWebView != null)
                    frontWebView.evaluateJavascript("javascript:showCard()", this);

                if (backPageLoaded && backWebView != null)
                    backWebView.evaluateJavascript("javascript:showCard()", this);
                break;
        }
    }

    /**
     * Single-sided case: each side is opaque only if the card has it, e.g. a front-only card gets
     * front alpha 1 and back alpha 0.
     */
    private void applyInitialAlpha() {
        if (!cardData.hasFront()) {
            groupFront.setAlpha(0);
        } else {
            groupFront.setAlpha(1);
        }
        if (!cardData.hasBack()) {
            groupBack.setAlpha(0);
        } else {
            groupBack.setAlpha(1);
        }
    }

    /**
     * Two-sided case: only the side chosen by isFrontShown is opaque.
     */
    private void applyFrontBackAlpha() {
        if (isFrontShown) {
            groupBack.setAlpha(0.0f);
            groupFront.setAlpha(1.0f);
        } else {
            groupBack.setAlpha(1.0f);
            groupFront.setAlpha(0.0f);
        }
    }

    // 显示活动的HTML
    private void showActiveWebView() {
        // Only in course mode does the activity track a WebView. A single-sided card always uses
        // the front one, and nothing is sent if that WebView is already released.
        if (isCourseMode && activity != null) {
            CourseCardWebView pageWebView;
            if (isSingleSide) {
                if (frontWebView == null) return;
                pageWebView = frontWebView;
            } else {
                if (isFrontShown) {
                    if (frontWebView == null) return;
                    pageWebView = frontWebView;
                } else {
                    if (backWebView == null) return;
                    pageWebView = backWebView;
                }
            }
            activity.setWebView(pageWebView);
        }
    }

    /**
     * Receives the results of the evaluateJavascript calls and discards them.
     */
    @Override
    public void onReceiveValue(String s) {

    }

    /**
     * Returns null until onAttachContext has set activity.
     */
    public PageCache getPageCache() {
        if (activity != null)
            return activity.getPageCache();
        return null;
    }

    @Override
    protected void onAttachContext(Context context) {
        this.callback = (CardCallback) getActivity();
        this.activity = (CourseCardActivity) getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreate when the fragment is recreated.
        outState.putBoolean("5", isFrontShown);
    }

    @Override
    public void onDestroyView() {
        // WebViews are released with the view and their fields set to null; onCreateView builds
        // new ones if the view is made again.
        releaseWebViews();
        super.onDestroyView();
    }

    /**
     * The null checks make repeat calls harmless, since both onDestroyView and onDestroy call
     * this.
     */
    private void releaseWebViews() {
        if (frontWebView != null) {
            WebViewHelper.release(frontWebView);
            frontWebView = null;
        }
        if (backWebView != null) {
            WebViewHelper.release(backWebView);
            backWebView = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentReady(final ContentReadyEvent event) {
        if (event.position != position) return;
        handler.post(() -> {
            if (frontWebView != null && event.frontContent != null)
                WebViewHelper.loadContent(frontWebView, event.frontContent);
            if (backWebView != null && event.backContent != null)
                WebViewHelper.loadContent(backWebView, event.backContent);
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onDetailZipDownload(final DetailZipEvent event) {
        if (cardData != null && event.sourceId == cardData.sourceId && event.sourceType == cardData.sourceType)
            cacheCardFile(event.file, event.courseInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageSelect(final CourseSelectEvent event) {
        if (event.position == position) {
            refreshActiveWebView();
            activity.updateCardSide(position, isFrontShown);
        }
        resetRecorders();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTurnClick(final TurnPageEvent event) {
        // A card without a back ignores the turn request.
        if (event.position != position) return;
        if (cardData.hasBack()) {
            flipCard();
            resetRecorders();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebPageStateChange(final SwitchPageEvent event) {
        handleCardCommand(event.showMode);
    }

    /**
     * The shared recorder stops on the first call and the second call finds it null, but both
     * views are still reset; recordings are kept.
     */
    private void resetRecorders() {
        stopRecording(frontRecordingView, false);
        stopRecording(backRecordingView, false);
        stopPlayback(frontRecordingView);
        stopPlayback(backRecordingView);
    }

    @Override
    public void onDestroy() {
        resetRecorders();
        releaseWebViews();

        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);

        if (flipInAnimator != null)
            flipInAnimator.cancel();

        if (flipOutAnimator != null)
            flipOutAnimator.cancel();

        disposables.dispose();
        unbinder.unbind();
        super.onDestroy();
    }

    /**
     * Implemented by the host activity, which onAttachContext casts to this type.
     */
    public interface CardCallback {
        CourseInfo getCardRecord();

        void showCardLoadError();

        void downloadCardFile(File zipFile, String fileName, int sourceID, int sourceType, int courseId, CourseInfo courseInfo);

        void setTurnButtonEnabled(boolean enabled);

        Disposable createCardDownload(File zipFile, CourseInfo courseInfo, CourseAudioInfo cardData, int position);

        ShowMode getCardState();
    }
}
