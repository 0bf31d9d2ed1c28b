/*
 * Runs a login panel that signs in by account and password or through QQ or WeChat, and reports
 * each outcome to a ForceLoginCallback. A click starts a login, disables the controls and shows a
 * progress overlay. Account logins go through ApiRequests on a background thread. Results come
 * back through EventBus QQ events and through broadcasts that LoginResultReceiver turns into
 * listener calls and re-enabled controls. The receiver lives from onCreate to onDestroy, but the
 * EventBus registration and view bindings last only from onCreateView to onDestroyView, so
 * broadcasts can arrive while no view exists.
 */
package com.bravano.vvportal.fragment.dialog;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.toolbox.NetworkImageView;
import com.quabenex.apkysf1.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.api.ApiCallback;
import com.bravano.vvportal.api.ApiRequests;
import com.bravano.vvportal.entity.BookRecord;
import com.bravano.vvportal.event.qq.QQLoginCancelEvent;
import com.bravano.vvportal.event.qq.QQLoginCompleteEvent;
import com.bravano.vvportal.event.qq.QQLoginErrorEvent;
import com.bravano.vvportal.helper.ThirdPartyLogin;
import com.bravano.vvportal.helper.login.LoginConfigHelper;
import com.bravano.vvportal.helper.login.UserStateHelper;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.PasswordEncoder;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForceLoginFragment extends BaseFragment implements View.OnClickListener {
    private Unbinder unbinder;
    private String tag;
    private ForceLoginCallback listener;
    /**
     * Set in onAttachContext and cleared in onDetach; the login paths read its Tencent client, its
     * QQ listener and its isWeChatLogin flag.
     */
    private HostActivity activity;

    /**
     * Read in onCreateView. Besides choosing which third-party buttons show, these flags guard
     * loginWithQQ and loginWithWeChat, so the QQ client and wxApi are only used when they were set
     * up.
     */
    private boolean qqEnabled;
    private boolean weixinEnabled;

    /**
     * Created only in registerWeChat, so it stays null unless WeChat login is enabled.
     */
    private IWXAPI wxApi;

    private LoginResultReceiver receiver;

    /**
     * Set from the arguments in onCreate; when true the view is hidden and the bind-phone screen
     * is requested instead of the login form.
     */
    private boolean bindPhoneMode;

    @BindView(R.id.btn_force_login)
    public Button btnLogin;
    @BindView(R.id.btn_force_guest_login)
    public Button btnGuestLogin;

    @BindView(R.id.btn_force_forget_pwd)
    public Button btnForgetPwd;
    @BindView(R.id.btn_force_register)
    public Button btnRegister;

    @BindView(R.id.group_pro)
    View groupPro;

    @BindView(R.id.et_force_account)
    public EditText etAccount;
    @BindView(R.id.et_force_pwd)
    public EditText etPwd;
    @BindView(R.id.iv_force_logo)
    public NetworkImageView ivLogo;
    @BindView(R.id.rl_force_qq_login)
    public View btnQQ;
    @BindView(R.id.rl_force_weixin_login)
    public View btnWeiXin;
    @BindView(R.id.rl_force_login_btn_group)
    public View thirdBtnGroup;

    @BindView(R.id.split_line)
    public View splitView;

    /**
     * The flag is read back in onCreate into bindPhoneMode, so it must be put under the same key.
     */
    public static ForceLoginFragment newInstance(boolean fromBindPhone) {
        ForceLoginFragment fragment = new ForceLoginFragment();

        Bundle args = new Bundle();
        args.putBoolean("KEY_BIND_PHONE", fromBindPhone);
        fragment.setArguments(args);
        return fragment;
    }

    // Builds the login view; in bind-phone mode the view stays hidden
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_force_login, container, false);
        unbinder = ButterKnife.bind(this, v);

        qqEnabled = LoginConfigHelper.isQQLoginEnabled();
        weixinEnabled = LoginConfigHelper.isWeChatLoginEnabled();

        // The overlay consumes every touch that lands on it, so those touches are not passed on to
        // the panel's onPanelTouch handler.
        groupPro.setOnTouchListener((view, event) -> true);
        // Bind-phone mode calls the listener at once and never refreshes the buttons or binds
        // click listeners, so setListener must already have been called.
        if (bindPhoneMode) {
            v.setVisibility(View.INVISIBLE);
            listener.showBindPhone();
        } else {
            v.setVisibility(View.VISIBLE);
            refreshView();

            bindClickListeners();
            // The QQ client lives on the host activity; loginWithQQ depends on this call having
            // run.
            if (qqEnabled) {
                prepareQQLogin();
            }
            if (weixinEnabled) {
                registerWeChat();
            }
        }
        // Touches that no child consumes reach onPanelTouch, which reports them to the listener
        // and consumes them.
        v.setOnTouchListener((view, event) -> onPanelTouch());

        // Unregistered in onDestroyView(); registering twice for the same view would make EventBus throw.
        EventBus.getDefault().register(this);
        return v;
    }

    // Reads the arguments and registers the login result receiver
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timestamp makes the tag unique per instance, so onDestroy() cancels only this fragment's
        // requests.
        tag = getClass().getSimpleName() + System.currentTimeMillis();

        Bundle args = getArguments();
        if (args != null) {
            // A missing key, or no arguments at all, leaves bindPhoneMode false.
            bindPhoneMode = args.getBoolean("KEY_BIND_PHONE", false);
        }

        // Registered in the create step, not with the view, so results still arrive while the view
        // is rebuilt; unregistered in onDestroy().
        registerLoginReceiver();
    }

    /**
     * One receiver covers both the account-login and the third-party-login result actions;
     * LoginResultReceiver dispatches each one.
     */
    private void registerLoginReceiver() {
        receiver = new LoginResultReceiver();
        IntentFilter filter = new IntentFilter();
        // 登录
        filter.addAction("login_worker_success");
        filter.addAction("login_worker_fail");
        // 关闭加载效果
        filter.addAction("third_login_set_btn_true");
        // 第三方登录异常
        filter.addAction("third_login_fail");
        filter.addAction("third_login_kick_member");
        // 第三方用户绑定手机
        filter.addAction("third_login_bind_pn");
        // 第三方登录成功
        filter.addAction("third_login_success");

        BroadcastHelper.registerReceiver(receiver, filter);
    }

    private void prepareQQLogin() {
        activity.initTencent();
    }

    private void registerWeChat() {
        // The API object is registered under the same app id it was created with, before
        // loginWithWeChat sends an auth request through it.
        wxApi = WXAPIFactory.createWXAPI(BaseApplication.instance, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    // Unregisters the receiver and cancels the pending requests of this fragment
    @Override
    public void onDestroy() {
        // Both calls undo what onCreate set up: the receiver, and the requests sent under the tag
        // made there.
        BroadcastHelper.unregisterReceiver(receiver);
        BaseApplication.instance.cancelRequests(tag);
        super.onDestroy();
    }

    @Override
    protected void onAttachContext(Context c) {
        // The host must be a HostActivity; any other activity makes this cast throw
        // ClassCastException.
        activity = (HostActivity) getActivity();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Unbinding sets every bound view field to null, so code that runs later without a view
        // must not touch them; enableLoginControls checks for this.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * onCreateView, the receiver and the EventBus handlers call the listener without a null check,
     * so it must be set before the view is created and must stay set.
     */
    public void setListener(ForceLoginCallback listener) {
        this.listener = listener;
    }

    /**
     * One instance is attached to each field. Whichever field changed, it reads both fields rather
     * than the edited text.
     */
    class LoginInputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String account = etAccount.getText().toString();
            String pwd = etPwd.getText().toString();
            // The button looks selected only when both fields are non-empty: account "a" with an
            // empty password gives false. The selection is only visual; attemptLogin checks for
            // empty fields again.
            btnLogin.setSelected(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd));
        }
    }

    private boolean onPanelTouch() {
        listener.onPanelTouched();
        return true;
    }

    private void refreshView() {
        // Login-only mode hides guest login, registration and the whole third-party group.
        // Otherwise guest login is hidden only when it is disabled, and the third-party buttons
        // follow the enabled flags.
        if (UserStateHelper.isLoginOnlyMode()) {
            btnGuestLogin.setVisibility(View.GONE);
            btnRegister.setVisibility(View.GONE);
            thirdBtnGroup.setVisibility(View.GONE);
        } else {
            if (UserStateHelper.isGuestLoginDisabled()) {
                btnGuestLogin.setVisibility(View.GONE);
            }
            updateThirdLoginButtons();
        }

        // The URL joins the resource base and the theme logo with a slash: base "res" and logo
        // "logo.png" give "res/logo.png".
        String logoUrl = BaseApplication.instance.appInfo.resourceUrl + "/" +
                BaseApplication.instance.themeInfo.logo;

        ImageLoader.load(ivLogo, logoUrl);
    }

    /**
     * With both logins enabled, both buttons and the divider show. With only one, the other button
     * and the divider are hidden, and the remaining button drops the rule that places it beside
     * the other and is centered in the parent instead. With neither, both buttons and the divider
     * are hidden.
     */
    private void updateThirdLoginButtons() {
        if (qqEnabled && weixinEnabled) {
            btnQQ.setVisibility(View.VISIBLE);
            btnWeiXin.setVisibility(View.VISIBLE);

            splitView.setVisibility(View.VISIBLE);
        } else {
            splitView.setVisibility(View.GONE);

            if (qqEnabled) {
                btnQQ.setVisibility(View.VISIBLE);
                btnWeiXin.setVisibility(View.GONE);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnQQ.getLayoutParams();
                lp.removeRule(RelativeLayout.START_OF);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else if (weixinEnabled) {
                btnQQ.setVisibility(View.GONE);
                btnWeiXin.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnWeiXin.getLayoutParams();
                lp.removeRule(RelativeLayout.END_OF);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                btnQQ.setVisibility(View.GONE);
                btnWeiXin.setVisibility(View.GONE);

                splitView.setVisibility(View.GONE);
            }
        }
    }

    private void bindClickListeners() {
        btnLogin.setOnClickListener(this);
        btnGuestLogin.setOnClickListener(this);
        btnForgetPwd.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnQQ.setOnClickListener(this);
        btnWeiXin.setOnClickListener(this);

        etAccount.addTextChangedListener(new LoginInputWatcher());
        etPwd.addTextChangedListener(new LoginInputWatcher());
    }

    /**
     * Makes every entry point unclickable and shows the progress overlay; enableLoginControls
     * undoes both.
     */
    private void disableLoginControls() {
        btnLogin.setClickable(false);
        btnGuestLogin.setClickable(false);
        btnForgetPwd.setClickable(false);
        btnRegister.setClickable(false);
        btnQQ.setClickable(false);
        btnWeiXin.setClickable(false);

        groupPro.setVisibility(View.VISIBLE);
    }

    private void enableLoginControls() {
        // The WeChat flag is reset before the view check, so it is cleared even when no view
        // exists.
        activity.isWeChatLogin = false;
        // The receiver outlives the view: with the view destroyed there are no controls, and a
        // rebuilt view starts with them enabled.
        if (getView() == null) {
            return;
        }

        btnLogin.setClickable(true);
        btnGuestLogin.setClickable(true);
        btnForgetPwd.setClickable(true);
        btnRegister.setClickable(true);
        btnQQ.setClickable(true);
        btnWeiXin.setClickable(true);

        groupPro.setVisibility(View.GONE);
    }

    /**
     * An empty account or password shows the empty-input alert. Otherwise the password is encoded
     * by PasswordEncoder, and startLogin receives the encoded form, not the typed one.
     */
    private void attemptLogin() {
        String account = etAccount.getText().toString();
        String pwd = etPwd.getText().toString();

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            showEmptyInputAlert();
        } else {
            pwd = PasswordEncoder.encode(pwd);
            startLogin(account, pwd);
        }
    }

    private void showEmptyInputAlert() {
        String msg = getString(R.string.sts_12025);
        showAlert(msg);
    }

    private void showAlert(String msg) {
        activity.showAlertDialog("ALERT_FORCE_LOGIN_PAGE", msg);
    }

    /**
     * The controls are disabled only after the network check passes; without a connection the form
     * stays usable and only the network error is shown.
     */
    private void startLogin(String account, String pwd) {
        if (ApiRequests.isNetworkConnected()) {
            disableLoginControls();

            activity.isWeChatLogin = false;

            BaseApplication.instance.backgroundExecutor.execute(() -> doLogin(account, pwd));
        } else {
            activity.showNetworkError();
        }
    }

    /**
     * Runs on the background executor. onResponse hands the result to
     * UserStateHelper.handleLoginResult with the account and encoded password and does not
     * re-enable the controls itself.
     */
    private void doLogin(String account, String pwd) {
        try {
            // The encoded password is passed for both password parameters.
            ApiRequests.login(tag, account, pwd, pwd, new ApiCallback() {
                @Override
                public void onResponse(String message, Map<String, String> map) {
                    UserStateHelper.handleLoginResult(map, message, account, pwd);
                }

                @Override
                public void onError(Throwable error) {
                    activity.showNetworkError();
                    enableLoginControls();
                }
            });
        } catch (Exception e) {
            AppLogger.logError(e);
            activity.showNetworkError();
            // doLogin runs on a background thread, so the view changes in enableLoginControls are
            // posted to the UI thread.
            activity.runOnUiThread(() -> enableLoginControls());
        }
    }

    /**
     * Maps a result code to an alert message. 1110 reuses the empty-input message and 1150 shows
     * pwd_max. Any other code shows sts_12009, including the -1 used for a failed login or a
     * missing extra.
     */
    private void showErrorByCode(int code) {
        String msg;
        if (code == 1110) {
            msg = getString(R.string.sts_12025);
        } else if (code == 1150) {
            msg = getString(R.string.pwd_max);
        } else {
            msg = getString(R.string.sts_12009);
        }
        showAlert(msg);
    }

    /**
     * Does nothing when QQ login is disabled. It marks qqLoginStarted on the application and tells
     * the listener a third-party login began before the QQ SDK login starts.
     */
    private void loginWithQQ() {
        if (qqEnabled) {
            if (ApiRequests.isNetworkConnected()) {
                disableLoginControls();
                listener.onThirdLoginStart();

                activity.isWeChatLogin = false;
                BaseApplication.instance.qqLoginStarted = true;
                activity.tencent.login(activity, "all", activity.qqLoginListener);
            } else {
                activity.showNetworkError();
            }
        }
    }

    /**
     * The install check comes before disableLoginControls, so a missing WeChat app only shows a
     * toast and leaves the controls usable. Only this path sets isWeChatLogin to true; the other
     * login starts and enableLoginControls set it to false.
     */
    private void loginWithWeChat() {
        if (weixinEnabled) {
            if (ApiRequests.isNetworkConnected()) {
                if (!wxApi.isWXAppInstalled()) {
                    activity.showToast(R.string.sts_13053);
                    return;
                }
                disableLoginControls();

                activity.isWeChatLogin = true;
                listener.onThirdLoginStart();
                ThirdPartyLogin.sendWeChatAuth(wxApi, ThirdPartyLogin.AUTH_LOGIN);
            } else {
                activity.showNetworkError();
            }
        }
    }

    /**
     * Unknown ids do nothing. These handlers exist only outside bind-phone mode, because only then
     * are the click listeners bound.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_force_login:
                attemptLogin();
                break;

            case R.id.btn_force_guest_login:
                listener.onGuestLogin();
                break;

            case R.id.rl_force_qq_login:
                loginWithQQ();
                break;

            case R.id.rl_force_weixin_login:
                loginWithWeChat();
                break;

            case R.id.btn_force_forget_pwd:
                listener.onForgetPassword();
                break;

            case R.id.btn_force_register:
                listener.onRegister();
                break;
        }
    }

    /**
     * MAIN thread mode delivers these events on the UI thread, so the controls can be changed
     * directly. Error and cancel are handled the same way: both report a failure with the error
     * shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginError(QQLoginErrorEvent event) {
        enableLoginControls();
        listener.onThirdLoginFailed(true);
        listener.onThirdLoginEnd();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginCancel(QQLoginCancelEvent event) {
        enableLoginControls();
        listener.onThirdLoginFailed(true);
        listener.onThirdLoginEnd();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginComplete(QQLoginCompleteEvent event) {
        // Completion only passes the event and the Tencent client to ThirdPartyLogin; the controls
        // stay disabled here.
        ThirdPartyLogin.handleQQLogin(activity.tencent, event);
    }

    /**
     * Only a success flagged as coming from the kick-member flow is checked for a code: 1 means
     * success, 1110 shows a toast and reports failure without an error, and any other code reports
     * failure with one. A success without the flag always goes to onLoginSuccess.
     */
    private void handleThirdLoginIntent(Intent it) {
        // A missing code reads as -1, which in the kick-member flow counts as a failure.
        int msgCode = it.getIntExtra("KEY_WORKER_DATA", -1);

        boolean fromKickMember = it.getBooleanExtra("KEY_IS_THIRD_KICK_MEMBER", false);

        if (fromKickMember) {
            if (msgCode == 1) {
                listener.onLoginSuccess();
            } else {
                boolean showError = true;
                if (msgCode == 1110) {
                    activity.showToast(R.string.sts_12025);
                    showError = false;
                }

                listener.onThirdLoginFailed(showError);
                listener.onThirdLoginEnd();
            }
        } else {
            listener.onLoginSuccess();
        }
    }

    /**
     * It stays registered from onCreate to onDestroy, so it may run after the view is destroyed;
     * enableLoginControls returns early in that case.
     */
    class LoginResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent it) {
            String action = it.getAction();
            // Intents without an action are ignored, and actions not listed below fall through the
            // switch.
            if (action == null) {
                return;
            }

            switch (action) {
                case "login_worker_success": {
                    // The same extra key carries an int code here but a serialized BookRecord for
                    // the kick-member action.
                    int msgCode = it.getIntExtra("KEY_WORKER_DATA", -1);

                    String account = it.getStringExtra("KEY_LOGIN_ACCOUNT");
                    String pwd = it.getStringExtra("KEY_LOGIN_PWD");
                    // Code 1 reports success and leaves the controls disabled. 1216 passes the
                    // account and password from the intent to onVerifyAccount. Any other code
                    // shows its alert; both of these cases re-enable the controls.
                    if (msgCode == 1) {
                        listener.onLoginSuccess();
                    } else if (msgCode == 1216) {
                        listener.onVerifyAccount(account, pwd);
                        enableLoginControls();
                    } else {

                        showErrorByCode(msgCode);
                        enableLoginControls();
                    }
                }
                break;
                // Bind-phone ends the third-party flow without re-enabling the controls.
                case "third_login_bind_pn":
                    listener.showBindPhone();
                    listener.onThirdLoginEnd();
                    break;

                case "login_worker_fail":
                    // -1 selects the fallback message in showErrorByCode.
                    showErrorByCode(-1);
                    enableLoginControls();
                    break;
                // 登录成功
                case "third_login_success":
                    handleThirdLoginIntent(it);
                    break;

                case "third_login_kick_member":
                    // The cast expects a BookRecord under this key; if the extra is missing the
                    // record is null.
                    BookRecord record = (BookRecord) it.getSerializableExtra("KEY_WORKER_DATA");
                    listener.onKickMember(record);
                    enableLoginControls();
                    listener.onThirdLoginEnd();
                    break;

                case "third_login_fail":
                    listener.onThirdLoginFailed(true);
                    enableLoginControls();
                    listener.onThirdLoginEnd();
                    break;

                case "third_login_set_btn_true":
                    enableLoginControls();
                    listener.onThirdLoginEnd();
                    break;
            }
        }
    }

    /**
     * The fragment passes navigation, success, failure and the start and end of third-party logins
     * to its owner through these calls.
     */
    public interface ForceLoginCallback {
        void onGuestLogin();

        /**
         * 忘记密码
         */
        void onForgetPassword();

        void onThirdLoginEnd();

        void onLoginSuccess();

        void onVerifyAccount(String account, String pwd);

        void onKickMember(BookRecord bookRecord);

        void onPanelTouched();

        void onThirdLoginStart();

        void onRegister();

        /**
         * showError is false only for code 1110 in the kick-member flow, where a toast has already
         * been shown.
         */
        void onThirdLoginFailed(boolean showError);

        void showBindPhone();
    }
}
