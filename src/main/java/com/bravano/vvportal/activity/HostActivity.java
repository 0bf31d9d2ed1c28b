package com.bravano.vvportal.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.BaseActivity;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.api.ApiCallback;
import com.bravano.vvportal.api.ApiRequests;
import com.bravano.vvportal.entity.BookRecord;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.event.qq.QQLoginCancelEvent;
import com.bravano.vvportal.event.qq.QQLoginCompleteEvent;
import com.bravano.vvportal.event.qq.QQLoginErrorEvent;
import com.bravano.vvportal.fragment.dialog.ForceLoginFragment;
import com.bravano.vvportal.fragment.dialog.RegisterOneFragment;
import com.bravano.vvportal.helper.login.UserStateHelper;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.login.event.LoginCancelEvent;
import com.bravano.vvportal.multimedia.event.NotifyLoginEvent;
import com.bravano.vvportal.util.PasswordEncoder;
import com.quabenex.apkysf1.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import java.util.Map;

/**
 * Hosts the app's pages, one fragment at a time, in its container, and the login pages over
 * them: it answers the login page and the SMS code page.
 */
public class HostActivity extends BaseActivity implements ForceLoginFragment.ForceLoginCallback,
        RegisterOneFragment.RegisterListener {
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /** The back stack entry that opened the login page; popping it closes all login pages. */
    private static final String LOGIN_PAGE = "login_page";

    /** True while a WeChat sign-in started from the login page is under way. */
    public boolean isWeChatLogin;
    /**
     * Null until initTencent runs. onActivityResult hands QQ results to qqLoginListener without
     * using this instance.
     */
    public Tencent tencent;
    /** Hands the QQ SDK's sign-in result on as events. */
    public IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            EventBus.getDefault().post(new QQLoginCompleteEvent(response));
        }

        @Override
        public void onError(UiError error) {
            EventBus.getDefault().post(new QQLoginErrorEvent(error));
        }

        @Override
        public void onCancel() {
            EventBus.getDefault().post(new QQLoginCancelEvent());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        // Set on each attach, so a login page the system restores gets its listener back too.
        getSupportFragmentManager().addFragmentOnAttachListener((fm, f) -> {
            if (f instanceof ForceLoginFragment) {
                ((ForceLoginFragment) f).setListener(this);
            } else if (f instanceof RegisterOneFragment) {
                ((RegisterOneFragment) f).setListener(this);
            }
        });
    }

    /**
     * A course's lesson that is to be bought stays shut: the learner is told so. The from argument
     * names where the purchase was asked for.
     */
    public void showBuyDialog(CourseInfo course, String from) {
        showToast(R.string.detail_unpaid);
    }

    /** Shows the login page over the current one. */
    public void openLoginPage() {
        showLoginPage(ForceLoginFragment.newInstance(false), LOGIN_PAGE);
    }

    private void showLoginPage(Fragment page, String name) {
        // The page is added, not replaced, so the page beneath stays in the container. The back
        // stack name lets closeLoginPage find this entry.
        getSupportFragmentManager().beginTransaction().add(R.id.host_container, page).addToBackStack(name).commit();
    }

    private void closeLoginPage() {
        // Inclusive, so this pops the login page's entry and every entry above it; register pages
        // opened from it close too.
        getSupportFragmentManager().popBackStack(LOGIN_PAGE, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void showRegisterPage(int type, boolean isBindPhone) {
        // Register pages go on the stack unnamed, above the login entry. isWeChatLogin is read
        // now, so a later change does not reach a page already open. As used here, type 1
        // registers, 2 resets a forgotten password and 3 binds a phone.
        showLoginPage(RegisterOneFragment.newInstance(type, false, isBindPhone, isWeChatLogin), null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the QQ SDK its result so qqLoginListener fires. super runs first for the
        // activity's other results.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
    }

    public void initTencent() {
        // Created once; later calls keep the first instance.
        if (tencent == null) {
            tencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
        }
    }

    public void showAlertDialog(String tag, String msg) {
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
    }

    /** The colour of popup title bars: the app's theme colour. */
    public int getTitleStyle() {
        return BaseApplication.instance.themeInfo.themeColor;
    }

    /** The page under the login page goes on without a signed-in user. */
    @Override
    public void onGuestLogin() {
        // popBackStack is queued, not run at once, so the login pages may still be attached when
        // the event's subscribers run.
        closeLoginPage();
        EventBus.getDefault().post(new LoginCancelEvent());
    }

    @Override
    public void onForgetPassword() {
        showRegisterPage(2, false);
    }

    @Override
    public void onRegister() {
        showRegisterPage(1, false);
    }

    /** A third-party account must bind a phone number before it logs in. */
    @Override
    public void showBindPhone() {
        showRegisterPage(3, false);
    }

    /** The account must be verified: its user binds a phone number. */
    @Override
    public void onVerifyAccount(String account, String pwd) {
        showRegisterPage(3, true);
    }

    /** The page under the login page learns of the signed-in user. */
    @Override
    public void onLoginSuccess() {
        // Same order as onGuestLogin: the queued pop, then the event.
        closeLoginPage();
        EventBus.getDefault().post(new NotifyLoginEvent());
    }

    @Override
    public void onKickMember(BookRecord bookRecord) {
        showToast(R.string.sts_12009);
    }

    @Override
    public void onThirdLoginFailed(boolean showError) {
        // A failure with showError false passes silently.
        if (showError) {
            showToast(R.string.sts_12009);
        }
    }

    @Override
    public void onThirdLoginStart() {
    }

    @Override
    public void onThirdLoginEnd() {
    }

    @Override
    public void onPanelTouched() {
    }

    /** The code is right: the new password, for a new account (type 1) or the account's reset. */
    @Override
    public void onCodeVerified(String phone, int type) {
        EditText pwd = new EditText(this);
        pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // There is only an OK button, and the entered text is passed on unchecked, an empty entry
        // included.
        new AlertDialog.Builder(this).setTitle(R.string.set_password).setView(pwd)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> setPassword(phone, type, pwd.getText().toString()))
                .show();
    }

    private void setPassword(String phone, int type, String pwd) {
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onResponse(String response, Map<String, String> params) {
                try {
                    // Status 1 is success. It pops only the top back stack entry, so the login
                    // page under it stays open.
                    if (UserStateHelper.readStatus(response) == 1) {
                        showToast(R.string.password_set);
                        getSupportFragmentManager().popBackStack();
                    } else {
                        showToast(R.string.sts_12011);
                    }
                } catch (JSONException e) {
                    // An unreadable answer is handled like a refused one.
                    AppLogger.logError(e);
                    showToast(R.string.sts_12011);
                }
            }

            @Override
            public void onError(Throwable error) {
                showErrorToast();
            }
        };
        try {
            // Type 1 creates the account; any other type changes the password.
            if (type == 1) {
                ApiRequests.register(LOGIN_PAGE, phone, "1", PasswordEncoder.encode(pwd), "", "", callback);
            } else {
                ApiRequests.changePwd(LOGIN_PAGE, phone, PasswordEncoder.encode(pwd), "", "", "", callback);
            }
        } catch (Exception e) {
            // If PasswordEncoder.encode throws, no request goes out and nothing is popped.
            AppLogger.logError(e);
            showErrorToast();
        }
    }

    /** The bound phone has logged its user in. */
    @Override
    public void onPhoneBound(int type, boolean isBindPhone) {
        // Handled as a login: all login pages close and NotifyLoginEvent is posted.
        onLoginSuccess();
    }

    @Override
    public void onReturn(int type) {
        // Pops one entry only. The login page itself closes through closeLoginPage, or here only
        // when it is the top entry.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onDismiss(int type) {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackgroundTouch() {
    }
}
