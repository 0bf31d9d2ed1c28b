package com.bravano.vvportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.cache.AppInitHelper;
import com.bravano.vvportal.fragment.dialog.ForceLoginFragment;
import com.bravano.vvportal.fragment.dialog.RegisterOneFragment;
import com.bravano.vvportal.helper.ThirdPartyLogin;
import com.bravano.vvportal.prefs.AppPrefs;
import com.bravano.vvportal.util.PasswordEncoder;
import com.quabenex.apkysf1.R;
import com.quabenex.apkysf1.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import appserver.AppServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Login, registration, password reset and WeChat sign-in, from the launcher's login page. */
@RunWith(AppTestRunner.class)
public class LoginTest {
    /**
     * Phone number of the one account every test starts with; its password is "reader123".
     */
    private static final String READER = "13800000001";
    private BaseApplication app;
    private AppServer server;
    private BookStoreActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // A test taps faster than a hand: no tap is taken for a double tap.
        app.clickableTime = 0;
        server = StandIn.start(app);
        server.login.addAccount(READER, PasswordEncoder.encode("reader123"));
        activity = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        // Waits until init has made a user session and stored a nonzero app-info time, both of
        // which the tests read.
        StandIn.waitFor(() -> app.userSession != null && AppPrefs.getGetAppInfoTime() > 0);
        // From here animations (the SMS countdown) move only with the clock, as on a device.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idling the main looper first runs posted work (fragment transactions, answers already
     * delivered) before the lookup; the generic return spares casts at the call sites.
     */
    private <T extends View> T view(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void tap(int id) {
        view(id).performClick();
    }

    /**
     * True when any fragment the activity's support FragmentManager lists is of this class.
     */
    private boolean onPage(Class<?> page) {
        return activity.getSupportFragmentManager().getFragments().stream().anyMatch(page::isInstance);
    }

    private void logIn(String account, String pwd) {
        type(R.id.et_force_account, account);
        type(R.id.et_force_pwd, pwd);
        tap(R.id.btn_force_login);
    }

    /** The message of the alert that logging in with these shows. */
    private String loginAlert(String account, String pwd) throws InterruptedException {
        // Remembering the latest dialog first means the wait below ends only on a new alert, not
        // on one an earlier step left.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        logIn(account, pwd);
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** On the SMS code page: the code the stand-in sent to the phone, and the page's submit. */
    private void enterSmsCode(String phone) throws InterruptedException {
        type(R.id.et_register_account, phone);
        tap(R.id.tv_register_get_code);
        StandIn.waitFor(() -> text(R.id.tv_register_get_code).equals("60sts_12017"));
        type(R.id.et_register_code, server.login.smsCode(phone));
        tap(R.id.btn_register_register);
    }

    /** The password step that a checked code opens. */
    private void setPassword(AlertDialog before, String pwd) throws InterruptedException {
        // The password step is an AlertDialog whose view is the EditText filled below.
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(pwd);
        // The positive button submits; the step counts as done once the SMS page is gone and the
        // password_set toast is shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> !onPage(RegisterOneFragment.class));
        assertEquals(app.getString(R.string.password_set), ShadowToast.getTextOfLatestToast());
    }

    private void waitForLogin() throws InterruptedException {
        // A login is finished when the session reports logged in and the login page is no longer
        // among the fragments.
        StandIn.waitFor(() -> app.userSession.isLoggedIn() && !onPage(ForceLoginFragment.class));
    }

    @Test
    public void newUserRegistersWithTheSmsCodeThenLogsIn() throws Exception {
        assertTrue(onPage(ForceLoginFragment.class));
        tap(R.id.btn_force_register);
        // Taken before the SMS page so setPassword waits for the dialog that follows the checked
        // code.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        enterSmsCode("13900000002");
        setPassword(before, "secret42");

        // The new account logs in with the password just set; its nickname comes back as the phone
        // number.
        logIn("13900000002", "secret42");
        waitForLogin();
        assertEquals("13900000002", app.userSession.nickname);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        tap(R.id.btn_force_forget_pwd);
        // The forgotten-password tap opens the same SMS page, told apart by its submit text.
        assertEquals("sts_12033", text(R.id.btn_register_register));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        enterSmsCode(READER);
        setPassword(before, "newpass7");

        // After the reset the old password gets the same alert as any wrong one.
        assertEquals("sts_12025", loginAlert(READER, "reader123"));
        logIn(READER, "newpass7");
        waitForLogin();
    }

    /** WeChat's answer to the sign-in the app asked for: the app's flavour with WeChat keys. */
    private Intent weChatAnswer(int errCode, String code) {
        // The response carries errCode, code and a state equal to AUTH_LOGIN as text, and toBundle
        // writes it into the extras.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = String.valueOf(ThirdPartyLogin.AUTH_LOGIN);
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=" + app.getWechatAppId();
        // Besides the response, the intent carries token key, SDK version, sender package, content
        // and checksum extras, as a message from WeChat does.
        return new Intent(app, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
    }

    private void answerFromWeChat(int errCode, String code) {
        server.login.wxAppId = app.getWechatAppId();
        server.login.wxAppSecret = app.getWechatAppSecret();
        // What the login page's WeChat tap sets where the WeChat app is installed.
        activity.isWeChatLogin = true;
        app.authType = ThirdPartyLogin.AUTH_LOGIN;
        // Building WXEntryActivity with the answer delivers it; afterwards authType is back to 0
        // and authHandled is set.
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(errCode, code)).setup();
        assertEquals(0, app.authType);
        assertTrue(app.authHandled);
    }

    @Test
    public void weChatSignInLogsTheUserIn() throws Exception {
        // The WeChat tests run under flavour 2.
        assertEquals(2, app.flavorType);
        tap(R.id.rl_force_weixin_login);
        // grantWeChat registers an open id, union id and nickname and returns the code the answer
        // carries.
        answerFromWeChat(0, server.login.grantWeChat("open-1", "union-1", "Wei"));
        waitForLogin();
        assertEquals("Wei", app.userSession.nickname);
        assertNull(app.loginUser);
    }

    @Test
    public void weChatUserWithoutAnAccountBindsAPhone() throws Exception {
        // With wxAutoRegister 0 the WeChat user is sent to bind a phone; loginUser holds the
        // WeChat nickname until then.
        server.data.getJSONObject("settings").put("wxAutoRegister", 0);
        answerFromWeChat(0, server.login.grantWeChat("open-2", "union-2", "Lan"));
        StandIn.waitFor(() -> onPage(RegisterOneFragment.class));
        assertEquals("sts_12012", text(R.id.btn_register_register));
        assertEquals("Lan", app.loginUser.nickname);
        // Without unbindPhoneStatus the skip button stays invisible.
        assertEquals(View.INVISIBLE, view(R.id.btn_unbind_phone).getVisibility());
        enterSmsCode("13900000003");
        waitForLogin();
        assertNull(app.loginUser);
    }

    @Test
    public void weChatUserSkipsThePhoneWhenTheAppInfoAllows() throws Exception {
        server.data.getJSONObject("settings").put("wxAutoRegister", 0).put("unbindPhoneStatus", 1);
        // Fetches app info again so unbindPhoneStatus 1 reaches app.appInfo before the WeChat
        // answer comes.
        AppInitHelper.getAppInfo("test", "test");
        StandIn.waitFor(() -> app.appInfo.isUnbindPhoneEnabled());
        answerFromWeChat(0, server.login.grantWeChat("open-3", "union-3", "Mei"));
        StandIn.waitFor(() -> onPage(RegisterOneFragment.class));
        assertEquals(View.VISIBLE, view(R.id.btn_unbind_phone).getVisibility());
        tap(R.id.btn_unbind_phone);
        waitForLogin();
        assertEquals("Mei", app.userSession.nickname);
        assertNull(app.loginUser);
    }

    @Test
    public void weChatWithoutItsAppOrRefusedLeavesTheLoginPage() throws Exception {
        // Robolectric has no WeChat app installed, so the tap only shows a toast.
        tap(R.id.rl_force_weixin_login);
        assertEquals("sts_13053", ShadowToast.getTextOfLatestToast());

        // errCode -2, with no code, is a refused sign-in.
        answerFromWeChat(-2, null);
        StandIn.waitFor(() -> "sts_12009".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(onPage(ForceLoginFragment.class));
        assertEquals(View.GONE, view(R.id.group_pro).getVisibility());
        assertFalse(app.userSession.isLoggedIn());
    }

    @Test
    public void emptyFieldsWrongPasswordAndTooManyAttemptsAreRefused() throws Exception {
        // An empty password gets the same alert as a wrong one.
        assertEquals("sts_12025", loginAlert(READER, ""));

        // Five wrong passwords are each refused and the progress view hidden again; after them
        // even the right password gets pwd_max and no login.
        for (int i = 0; i < 5; i++) {
            assertEquals("sts_12025", loginAlert(READER, "wrong" + i));
            assertEquals(View.GONE, view(R.id.group_pro).getVisibility());
        }
        assertEquals(app.getString(R.string.pwd_max), loginAlert(READER, "reader123"));
        assertFalse(app.userSession.isLoggedIn());
    }

    @Test
    public void existingAccountAndWrongCodeAreRefused() throws Exception {
        tap(R.id.btn_force_register);
        type(R.id.et_register_account, READER);
        tap(R.id.tv_register_get_code);
        // An existing account gets the account alert on the get-code tap, and the button keeps its
        // idle text.
        StandIn.waitFor(() -> view(R.id.tv_register_one_account_alert).getVisibility() == View.VISIBLE);
        assertEquals("sts_12042", text(R.id.tv_register_one_account_alert));
        assertEquals("sts_12010", text(R.id.tv_register_get_code));

        type(R.id.et_register_account, "13900000004");
        tap(R.id.tv_register_get_code);
        StandIn.waitFor(() -> server.login.smsCode("13900000004") != null);
        String sent = server.login.smsCode("13900000004");
        // Types a code other than the sent one: "000001" when "000000" was sent, otherwise
        // "000000".
        type(R.id.et_register_code, sent.equals("000000") ? "000001" : "000000");
        tap(R.id.btn_register_register);
        StandIn.waitFor(() -> view(R.id.tv_register_one_code_alert).getVisibility() == View.VISIBLE);
        assertEquals("sts_12039", text(R.id.tv_register_one_code_alert));
        // After the refusal the submit button takes taps again.
        assertTrue(view(R.id.btn_register_register).isClickable());
    }

    @Test
    public void networkErrorIsShownAndTheFormComesBack() throws Exception {
        server.stop();
        logIn(READER, "reader123");
        StandIn.waitFor(() -> app.getString(R.string.network_unavailable).equals(ShadowToast.getTextOfLatestToast()));
        StandIn.waitFor(() -> view(R.id.group_pro).getVisibility() == View.GONE);
        assertTrue(view(R.id.btn_force_login).isClickable());
    }

    @Test
    public void loginAnswerWhileThePageHasNoViewLeavesItsFormUsable() throws Exception {
        // The login page fragment itself, so it can be detached and attached again.
        ForceLoginFragment page = (ForceLoginFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(ForceLoginFragment.class::isInstance).findFirst().get();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        logIn(READER, "wrong");
        // The page loses its view (detached, not destroyed) while the login's answer is on its way.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        // The alert for the wrong password still comes while the page has no view.
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        // The view made again on attach shows the form idle: progress hidden, button clickable.
        assertEquals(View.GONE, view(R.id.group_pro).getVisibility());
        assertTrue(view(R.id.btn_force_login).isClickable());
    }

    @Test
    public void phoneBindClosedBeforeItFailsLeavesTheLoginPageRunning() throws Exception {
        server.data.getJSONObject("settings").put("wxAutoRegister", 0);
        answerFromWeChat(0, server.login.grantWeChat("open-4", "union-4", "Ping"));
        StandIn.waitFor(() -> onPage(RegisterOneFragment.class));
        server.handle("/data/bindPN", call -> {
            throw new JSONException("server failure");
        });
        // The bind request runs on the tap; its failure waits in the main looper while Back closes the page.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // A callback's crash goes to RxJava's error handler, which on a device ends the app.
        List<Throwable> crashes = new ArrayList<>();
        // Collecting errors here instead lets the test check that none reached the handler.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            // Trampoline runs the bind's io work on the tapping thread, so its failure is already
            // posted to the main looper when Back is pressed.
            enterSmsCode("13900000005");
            activity.getOnBackPressedDispatcher().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Puts RxJava's default schedulers and error handler back for later tests, also when a
            // step fails.
            RxJavaPlugins.reset();
        }
        // No callback failed, the SMS page is closed, the login page remains and nobody is logged
        // in.
        assertEquals(Collections.emptyList(), crashes);
        assertFalse(onPage(RegisterOneFragment.class));
        assertTrue(onPage(ForceLoginFragment.class));
        assertFalse(app.userSession.isLoggedIn());
    }
}
