/*
 * Shows the end-of-course screen inside CourseCardActivity: a title, a share section, and return,
 * close and next buttons that hand control back to the activity. onCreate reads the title, course
 * id, parent id and background colour from the arguments; onCreateView binds views, registers with
 * EventBus and loads the course from the local databases on an io thread, then fills the share
 * section on the main thread. A share click records a statistic, starts a point action and
 * requests a share URL on the application executor. The fragment listens for FilePathEvent,
 * StatusEvent and WxAuthSuccessEvent; a FilePathEvent is routed by shareTarget to WeChat or to the
 * clipboard. onDestroyView undoes onCreateView's registration, subscription and binding.
 */
package com.bravano.vvportal.course.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.quabenex.apkysf1.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.api.ApiCallback;
import com.bravano.vvportal.api.ApiRequests;
import com.bravano.vvportal.cache.AppInitHelper;
import com.bravano.vvportal.cache.LessonAccessChecker;
import com.bravano.vvportal.database.loader.course.CourseInfoLoader;
import com.bravano.vvportal.database.access.session.DbManager;
import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.database.access.session.LessonDbHelper;
import com.bravano.vvportal.database.access.session.LessonDbSession;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.event.FilePathEvent;
import com.bravano.vvportal.event.StatusEvent;
import com.bravano.vvportal.event.WxAuthSuccessEvent;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.helper.PlatformConfig;
import com.bravano.vvportal.point.PointIntentService;
import com.bravano.vvportal.statistic.StatisticHelper;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.TextBinder;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseCardFinishFragment extends BaseFragment {

    @BindView(R.id.tv_course_card_finish_title)
    TextView tvTitle;

    private Unbinder unbinder;

    private String title;
    private int courseId;
    /**
     * Parsed from a string argument in onCreate; stays 0 when that argument is missing or not a
     * number, and is passed to every share statistic.
     */
    private long parentId;
    private int backgroundColor;

    /**
     * Created only in bindCourseInfo, when the course is shareable and PlatformConfig reports
     * WeChat available; otherwise it stays null.
     */
    private IWXAPI wxApi;

    /**
     * 0 sends to a WeChat chat, 1 to the WeChat timeline, 2 copies the link. It is set by the
     * click handler and read only when a FilePathEvent arrives, so a second click before that
     * event changes where the earlier URL goes.
     */
    private int shareTarget;
    private String shareImageUrl;
    private String shareDescription;

    /**
     * Created in onCreateView and disposed in onDestroyView, so it covers exactly one view
     * lifetime.
     */
    private CompositeDisposable disposables;

    private CourseCardActivity activity;
    /**
     * Null until loadCourseData succeeds; if loading throws it keeps its previous value.
     */
    private CourseInfo courseData;

    @BindView(R.id.group_course_card_share)
    Group groupShare;

    @BindView(R.id.iv_course_card_finish_share_wx_friends)
    View ivWXFriend;
    @BindView(R.id.tv_course_card_finish_share_wx_friends)
    View tvWXFriend;
    @BindView(R.id.iv_course_card_finish_share_wx_group)
    View ivWXGroup;
    @BindView(R.id.tv_course_card_finish_share_wx_group)
    View tvWXGroup;

    /**
     * The network check runs on the calling thread and shows the activity's error without a
     * request; the request itself runs on the application executor, keeping network work off the
     * main thread.
     */
    private void prepareShareUrl() {
        if (!ApiRequests.isNetworkConnected()) {
            activity.showNetworkError();
            return;
        }
        BaseApplication.instance.executor.execute(this::fetchShareUrl);
    }

    private void fetchShareUrl() {
        try {
            // onResponse passes the raw result to AppInitHelper.queryLocalAppPath; onError and any
            // exception thrown while building the request both show the failure toast.
            ApiRequests.getShareUrl(false, -1, -1, 1, courseData.courseType, courseData.id, courseData.identifier, courseData.name, "COURSE_FINISH_TAG", new ApiCallback() {
                @Override
                public void onResponse(String result, Map<String, String> option) {
                    AppInitHelper.queryLocalAppPath(result);
                }

                @Override
                public void onError(Throwable e) {
                    showShareFailed();
                }
            });
        } catch (Exception e) {
            showShareFailed();
            e.printStackTrace();
        }
    }

    private void loadCourseData() {
        // Both sessions are opened before the try, and the finally block closes both whether or
        // not loading throws, keeping each open paired with a close.
        LessonDbSession lessonDbSession = LessonDbHelper.getInstance().openDatabase();
        DbSession coreDbSession = DbManager.getInstance().openDatabase();
        try {
            courseData = CourseInfoLoader.getInstance().loadCourseInfo(coreDbSession, lessonDbSession, courseId);
        } catch (Exception e) {
            // On failure courseData is left as it was, and bindCourseInfo then sets only the
            // title.
            e.printStackTrace();
        } finally {
            LessonDbHelper.getInstance().closeDatabase();
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * Runs on the main thread after loadCourseData. Example: a 130-character share description
     * keeps characters 0 to 99; one of 100 or fewer is kept whole.
     */
    private void bindCourseInfo() {
        TextBinder.setText(tvTitle, title);

        if (courseData != null) {
            shareDescription = LessonAccessChecker.buildShareDescription(courseData);
            if (shareDescription.length() > 100) {
                shareDescription = shareDescription.substring(0, 100);
            }

            shareImageUrl = ImageLoader.buildUrl(courseData);

            // A shareable course shows the whole group; without WeChat, only the four WeChat views
            // are hidden, so the copy-link entry stays visible.
            if (courseData.isShareable()) {
                groupShare.setVisibility(View.VISIBLE);
                if (PlatformConfig.isWeChatAvailable()) {
                    // The third argument asks the WeChat SDK to check the app signature.
                    wxApi = WXAPIFactory.createWXAPI(BaseApplication.instance, "WX_APP_ID_PLACEHOLDER", true);
                    //将应用的appId注册到微信
                    wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
                } else {
                    ivWXFriend.setVisibility(View.GONE);
                    tvWXFriend.setVisibility(View.GONE);
                    ivWXGroup.setVisibility(View.GONE);
                    tvWXGroup.setVisibility(View.GONE);
                }
            } else {
                groupShare.setVisibility(View.GONE);
            }
        }
    }

    private void showShareFailed() {
        activity.showToast(R.string.sts_19030);
    }

    private void showShareSuccess() {
        activity.showToast(R.string.sts_19029);
    }

    /**
     * parentId is passed as a String and parsed in onCreate(); bgColor becomes the root background.
     */
    public static CourseCardFinishFragment newInstance(String title, int courseId, String parentId, int bgColor) {
        // The keys "1" to "4" must match the ones onCreate reads back; parentId is stored as a
        // string and parsed there.
        Bundle b = new Bundle();
        b.putString("1", title);
        b.putInt("2", courseId);
        b.putString("3", parentId);
        b.putInt("4", bgColor);

        CourseCardFinishFragment fragment = new CourseCardFinishFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_card_finish, container, false);
        unbinder = ButterKnife.bind(this, view);
        disposables = new CompositeDisposable();
        // Returning true consumes every touch on the root, so touches stop at this fragment and do
        // not reach the views behind it.
        view.setOnTouchListener((v, m) -> true);
        // backgroundColor is already set because onCreate runs before onCreateView.
        view.setBackgroundColor(backgroundColor);
        // Registers for the share events; onDestroyView() unregisters, so the pair must stay balanced.
        EventBus.getDefault().register(this);

        //读取课程相关数据
        disposables.add(Completable.create(emitter -> {
            loadCourseData();
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::bindCourseInfo, AppLogger::logError));
        return view;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a CourseCardActivity; any other activity makes this cast throw.
        this.activity = (CourseCardActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            title = b.getString("1");
            courseId = b.getInt("2");
            backgroundColor = b.getInt("4");
            try {
                // requireNonNull turns a missing "3" into an exception that the same catch
                // handles, leaving parentId at 0.
                parentId = Long.parseLong(Objects.requireNonNull(b.getString("3")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @OnClick({R.id.iv_course_card_finish_share_copy_link, R.id.tv_course_card_finish_share_copy_link})
    public void clickCopyLink() {
        // A click that ClickGuard reports as a fast repeat does nothing.
        if (!ClickGuard.isFastClick()) {
            shareTarget = 2;
            // Copy link records action code 304 and both WeChat handlers record 301, so only
            // shareTarget tells friend and group sharing apart.
            StatisticHelper.recordAction(courseData.id, courseData.companyId, 0, parentId, 304, 1, courseData.courseType);
            PointIntentService.startPointAction(1, 0L);
            prepareShareUrl();
        }
    }

    @OnClick({R.id.iv_course_card_finish_share_wx_friends, R.id.tv_course_card_finish_share_wx_friends})
    public void clickWeixinFriend() {
        if (!ClickGuard.isFastClick()) {
            shareTarget = 0;
            StatisticHelper.recordAction(courseData.id, courseData.companyId, 0, parentId, 301, 1, courseData.courseType);
            PointIntentService.startPointAction(1, 0L);
            prepareShareUrl();
        }
    }

    @OnClick({R.id.iv_course_card_finish_share_wx_group, R.id.tv_course_card_finish_share_wx_group})
    public void clickWeixinGroup() {
        if (!ClickGuard.isFastClick()) {
            shareTarget = 1;
            StatisticHelper.recordAction(courseData.id, courseData.companyId, 0, parentId, 301, 1, courseData.courseType);
            PointIntentService.startPointAction(1, 0L);
            prepareShareUrl();
        }
    }

    /**
     * Appends the current time in milliseconds to type; for example "abc" at 12345 ms gives
     * "abc12345", and a null type gives just "12345".
     */
    public String buildTransactionId(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // EventBus unregistration balances the register in onCreateView; disposing before unbind()
        // stops a late bindCourseInfo from reaching views that are about to be nulled.
        EventBus.getDefault().unregister(this);
        disposables.dispose();
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.btn_course_card_finish_return)
    public void onReturnClick() {
        activity.hideFinishFragment();
    }

    @OnClick(R.id.btn_course_card_finish_close)
    public void onCloseClick() {
        activity.onExitRequested();
    }

    @OnClick(R.id.btn_course_card_finish_next)
    public void onNextClick() {
        activity.goNextLesson();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareSuccess(WxAuthSuccessEvent event) {
        showShareSuccess();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareUrlFail(StatusEvent event) {
        showShareFailed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareUrlSuccess(FilePathEvent event) {

        // Any shareTarget other than 0, 1 or 2 ignores the URL.
        switch (shareTarget) {
            case 0:
            case 1:
                shareToWeixin(shareTarget, event.url);
                break;
            case 2:
                // The clip label comes from the copy_link string and the clip text is the share
                // URL; a toast follows.
                ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText(getResources().getString(R.string.copy_link), event.url));
                activity.showToast(R.string.sts_19035);
                break;
        }

    }

    private void shareToWeixin(int target, String url) {
        // If WeChat is not installed, a toast is shown and nothing is sent.
        if (!wxApi.isWXAppInstalled()) {
            activity.showToast(R.string.sts_13053);
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();

        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = this.courseData.name;
        msg.description = this.shareDescription;

        // The thumbnail is optional; when no bitmap is returned the message is sent without one.
        Bitmap bmp = PlatformConfig.loadCoverBitmap(shareImageUrl);
        if (bmp != null) {
            msg.setThumbImage(bmp);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A random UUID followed by the current milliseconds, so each request gets its own
        // transaction string.
        req.transaction = buildTransactionId(UUID.randomUUID().toString());
        req.message = msg;
        // Target 0 maps to WXSceneSession (a chat); any other value maps to WXSceneTimeline.
        if (target == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // Both application-wide flags are set before sendReq, so they are already in place when
        // the request leaves the app.
        BaseApplication.instance.wxRequestType = 1;
        BaseApplication.instance.isWxSharing = true;
        wxApi.sendReq(req);
    }
}
