/*
 * Shows a classroom's registration card and lets the user join that classroom. When there is no
 * registration URL or classroom info yet, an off-screen WebView follows the redirects of the URL
 * given to newInstance. The first URL without type=1 that comes after a type=1 page becomes
 * regUrl, and regUrl is fetched with the user's id. Network results come back as
 * ClassroomInfoEvent and JoinEvent on the EventBus and are handled on the main thread. There
 * updateButtonState picks one of three button states held in regState, and onRegClick acts on that
 * state. A successful join shows a toast, leaves the screen through a back press and fetches the
 * info again.
 */
package com.bravano.vvportal.course;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.quabenex.apkysf1.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.api.ApiRequests;
import com.bravano.vvportal.login.event.LoginCancelEvent;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.multimedia.event.NotifyLoginEvent;
import com.bravano.vvportal.network.ResponseParser;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.TextBinder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.schedulers.Schedulers;

public class CourseClassroomRegFragment extends BaseFragment {
    @BindView(R.id.btn_classroom_reg)
    TextView btnReg;

    @BindView(R.id.group_classroom_count)
    View groupCount;
    @BindView(R.id.tv_classroom_class_name)
    TextView tvClass;
    @BindView(R.id.tv_classroom_teacher_name)
    TextView tvTeacher;
    @BindView(R.id.tv_classroom_count)
    TextView tvCount;
    @BindView(R.id.group_classroom_content)
    View groupContent;

    private Unbinder unbinder;
    private HostActivity activity;

    private String classroomUrl;
    /**
     * 1 means not logged in, and the button opens login. 2 means already joined, and the button is
     * disabled. 3 means logged in but not joined, and the button sends a join request. The value
     * is 0 until updateButtonState first runs; in that case onRegClick only disables the button.
     */
    private int regState;
    private String regUrl;
    private ClassroomInfo classroomInfo;
    /**
     * Set once any intercepted URL carries type=1. After that, every intercepted URL without
     * type=1 is stored as regUrl and triggers fetchClassroomInfo.
     */
    private boolean hasTypeOneUrl;

    /**
     * Called from onCreateView. On first creation both values are unset, so the WebView chain
     * starts. Because onCreate retains the instance, both values survive a view rebuild, and the
     * stored info is then shown straight away.
     */
    private void initRegView() {
        if (TextUtils.isEmpty(regUrl) || classroomInfo == null) {
            loadRegWebPage();
        } else {
            updateButtonState();
        }
    }

    /**
     * Returns true for every event, so touches on the root view are consumed here and the root
     * view does not pass them on.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Requires classroomInfo to be non-null. The login check comes first, so a logged-out user
     * sees the login label even when the info says joined.
     */
    private void updateButtonState() {
        if (!BaseApplication.instance.userSession.isLoggedIn()) {
            regState = 1;
            btnReg.setText(R.string.s0086);
            btnReg.setBackground(getResources().getDrawable(R.drawable.btn_classroom_reg));
            enableRegButton();
        } else if (classroomInfo.isJoined()) {
            regState = 2;
            btnReg.setText(R.string.s0085);
            btnReg.setBackground(getResources().getDrawable(R.drawable.btn_classroom_reg_joined));
            disableRegButton();
        } else {
            regState = 3;
            btnReg.setText(R.string.s0082);
            btnReg.setBackground(getResources().getDrawable(R.drawable.btn_classroom_reg));
            enableRegButton();
        }

        TextBinder.setText(tvClass, classroomInfo.className);
        TextBinder.setText(tvTeacher, classroomInfo.teacherName);
        TextBinder.setFormattedText(tvCount, R.string.s0087, classroomInfo.memberCount);

        // The content group is made visible only here, after its text fields have been filled from
        // classroomInfo.
        groupContent.setVisibility(View.VISIBLE);
    }

    private void enableRegButton() {
        btnReg.setClickable(true);
    }

    private void disableRegButton() {
        btnReg.setClickable(false);
    }

    @OnClick(R.id.btn_classroom_reg)
    public void onRegClick() {
        // The button is disabled before acting so that a second tap cannot open login or send the
        // join twice. It becomes tappable again through loginCancel, showRegError, onJoinDone or a
        // later updateButtonState in states 1 and 3.
        if (!ClickGuard.isFastClick()) {
            disableRegButton();

            if (regState == 1) {
                activity.openLoginPage();
            } else if (regState == 3) {
                if (classroomInfo != null) {
                    requestRegister();
                }
            }
        }
    }

    /**
     * Runs the join call on a background scheduler. A synchronous failure re-enables the button
     * through showRegError; a failed call does so as a failed JoinEvent.
     */
    private void requestRegister() {
        try {
            ApiRequests.joinGrade(String.valueOf(classroomInfo.id), String.valueOf(BaseApplication.instance.userSession.userId), null, null)
                    .subscribeOn(Schedulers.io())
                    .subscribe(response ->
                            handleJoinResult(response), error -> {
                        AppLogger.logError(error);
                        EventBus.getDefault().post(new JoinEvent(false));
                    });
        } catch (Exception e) {
            e.printStackTrace();
            showRegError();
        }
    }

    /**
     * Being static, this touches no fragment state; the outcome reaches the fragment only through
     * onJoinResult on the main thread. A parsed value of 1 is a success, and any other value is
     * posted as a failure.
     */
    private static void handleJoinResult(Pair response) {
        if (ResponseParser.parseJoinResult((String) response.first) == 1) {
            EventBus.getDefault().post(new JoinEvent(true));
        } else {
            EventBus.getDefault().post(new JoinEvent(false));
        }
    }

    /**
     * Shows the success toast through the host activity, then leaves the screen with the same back
     * press used by the return button.
     */
    private void onJoinDone() {
        enableRegButton();
        //show toast
        activity.showToast(R.string.s0083);

        onReturnClick();
    }

    private void showRegError() {
        enableRegButton();
        activity.showToast(R.string.s0084);
    }

    /**
     * The classroom URL is passed under "KEY_DATA". The web page loaded in loadRegWebPage starts from
     * this value.
     */
    public static CourseClassroomRegFragment newInstance(String classroomUrl) {
        CourseClassroomRegFragment fragment = new CourseClassroomRegFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DATA", classroomUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The WebView is created from the application context and is never added to a layout; it only
     * follows the redirects of classroomUrl. Because shouldOverrideUrlLoading always returns true,
     * the WebView itself goes on only to type=1 URLs, which are loaded here explicitly, and all
     * other URLs are only inspected. For example, a redirect to a page with ?type=1 is loaded, and
     * the next redirect without that parameter becomes regUrl.
     */
    private void loadRegWebPage() {
        WebView webView = new WebView(getActivity().getApplicationContext());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Uri uri = Uri.parse(url);
                    String type = uri.getQueryParameter("type");

                    if (type != null && type.equals("1")) {
                        hasTypeOneUrl = true;
                        webView.loadUrl(url);
                    } else if (hasTypeOneUrl) {
                        // the url following a type=1 page is used to fetch the classroom info
                        regUrl = url;
                        fetchClassroomInfo();
                    }
                } catch (Exception e) {
                    AppLogger.logError(e);
                }

                return true;
            }
        });

        webView.loadUrl(classroomUrl);
    }

    /**
     * userId is added with "?", so regUrl must not already contain a query string. A failed call
     * is posted as no info, which onClassroomInfoGet shows as an error.
     */
    private void fetchClassroomInfo() {
        ApiRequests.fetchString(regUrl + "?userId=" + BaseApplication.instance.userSession.userId)
                .subscribeOn(Schedulers.io())
                .subscribe(response ->
                        parseClassroomInfo(response), error -> {
                    AppLogger.logError(error);
                    EventBus.getDefault().post(new ClassroomInfoEvent(null));
                });
    }

    /**
     * Static, like handleJoinResult. Whatever the parser returns is posted as is, so a null result
     * reaches onClassroomInfoGet as an error.
     */
    private static void parseClassroomInfo(String response) {
        ClassroomInfo classroomInfo = ResponseParser.parseClassroomInfo(response);

        EventBus.getDefault().post(new ClassroomInfoEvent(classroomInfo));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_classroom_reg, container, false);
        unbinder = ButterKnife.bind(this, view);

        initRegView();
        // Registered after initRegView, so events are delivered only once the views are bound.
        // This is undone in onDestroyView().
        EventBus.getDefault().register(this);
        view.setOnTouchListener((v, event) -> consumeTouch(v, event));

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            classroomUrl = (String) data.getSerializable("KEY_DATA");
        }
        // Retaining the instance keeps regUrl, classroomInfo and regState across configuration
        // changes, and initRegView relies on this to skip the WebView step.
        setRetainInstance(true);
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a HostActivity; any other activity makes this cast throw a
        // ClassCastException.
        activity = (HostActivity) getActivity();
    }

    @Override
    public void onDestroyView() {
        // Unregistering comes before unbind, so no subscriber method runs after the bound views
        // have been set to null.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginCancel(LoginCancelEvent e) {
        enableRegButton();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClassroomInfoGet(ClassroomInfoEvent event) {
        // A null value means the fetch failed or parsing produced nothing. Error codes 1000 to
        // 1003 each have their own toast, and any other code uses the generic error toast. In both
        // error branches classroomInfo keeps its previous value.
        if (event.classroomInfo == null)
            showRegError();
        else {
            if (event.classroomInfo.hasError()) {
                if (event.classroomInfo.errorCode == 1000)
                    activity.showToast(R.string.s0088);
                else if (event.classroomInfo.errorCode == 1001)
                    activity.showToast(R.string.s0089);
                else if (event.classroomInfo.errorCode == 1002)
                    activity.showToast(R.string.s0090);
                else if (event.classroomInfo.errorCode == 1003)
                    activity.showToast(R.string.s0091);
                else
                    activity.showErrorToast();
            } else {
                classroomInfo = event.classroomInfo;
                updateButtonState();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJoinResult(JoinEvent event) {
        // After a success the info is fetched again, so that updateButtonState can show the joined
        // state and the new member count.
        if (event.success) {
            onJoinDone();
            fetchClassroomInfo();
        } else
            showRegError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyLogin(NotifyLoginEvent event) {
        // Fetches the info again with the current session's userId, so updateButtonState can move
        // regState from 1 to 2 or 3.
        fetchClassroomInfo();
    }

    @OnClick(R.id.btn_classroom_return)
    public void onReturnClick() {
        // The return button and a successful join both leave this screen through the activity's
        // back handling.
        getActivity().onBackPressed();
    }
}
