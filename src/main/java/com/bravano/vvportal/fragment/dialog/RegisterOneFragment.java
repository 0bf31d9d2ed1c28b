/*
 * Runs a dialog step in which the user enters a phone number, requests an SMS code and then
 * verifies it or binds the phone, depending on the mode in the type argument. The "get code" and
 * submit buttons validate the input, then send requests. Each reply goes to an AccountWorker parse
 * method tagged 40, 41 or 45. RegisterReceiver matches those same tags in the KEY_WORKER_FLAG
 * extra of the register_one broadcasts and then starts the countdown, shows an error or notifies
 * the RegisterListener. onCreate sets up the receiver, handler and countdown, and onDestroy tears
 * all of them down.
 */
package com.bravano.vvportal.fragment.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.quabenex.apkysf1.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.api.ApiCallback;
import com.bravano.vvportal.api.ApiRequests;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.TextBinder;
import com.bravano.vvportal.worker.account.AccountWorker;
import com.bravano.vvportal.worker.account.PhoneBinding;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.Map;

/**
 * One instance serves as its own animator, click and title-bar listener, so the countdown, button
 * and return callbacks all land on the methods below.
 */
public class RegisterOneFragment extends BaseFragment implements ValueAnimator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, View.OnClickListener, PopupFragmentTitle.TitleBarListener {
    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String KEY_IS_FORCE = "KEY_IS_FORCE";
    private static final String KEY_IS_BIND_PHONE = "KEY_IS_BIND_PHONE";
    private static final String KEY_IS_WX_LOGIN = "KEY_IS_WX_LOGIN";

    /**
     * Arguments go into the fragment's Bundle so they survive re-creation. They are read back in
     * onCreate.
     */
    public static RegisterOneFragment newInstance(int type, boolean isForce, boolean isBindPhone, boolean isWxLogin) {
        RegisterOneFragment registerOneFragment = new RegisterOneFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        bundle.putBoolean(KEY_IS_FORCE, isForce);
        bundle.putBoolean(KEY_IS_BIND_PHONE, isBindPhone);
        bundle.putBoolean(KEY_IS_WX_LOGIN, isWxLogin);
        registerOneFragment.setArguments(bundle);
        return registerOneFragment;
    }

    @BindView(R.id.btn_unbind_phone)
    public TextView btnUnBindPhone;

    private View btn_dismiss_dialog;

    private PopupFragmentTitle pft;

    private TextView tv_get_code;

    private TextView btn_register;

    private EditText et_account;

    private EditText et_code;

    private View ic_account_alert;

    private View ic_code_alert;

    private TextView tv_account_alert;

    private TextView tv_code_alert;

    private Unbinder unbinder;
    private Handler handler;
    private Runnable r_hide_account_alert;
    private Runnable r_hide_code_alert;
    private RegisterReceiver receiver;
    /**
     * Mode 1, 2 or 3 picks the title, the SMS code type and the submit path; any other value falls
     * through to the else or default branch of each check.
     */
    private int type;
    private boolean isForce;
    private boolean isBindPhone;

    private String countdownUnit;
    private String requestTag;
    /** The phone bind request, which goes outside the tagged queue; disposed at teardown. */
    private Disposable bindRequest = Disposables.disposed();
    private ValueAnimator countDownAni;
    /**
     * Last integer seen by onAnimationUpdate, so the label is rewritten once per second rather
     * than on every animation frame.
     */
    private int lastValue;
    private RegisterListener listener;
    private String phone;
    private HostActivity mainAct;
    private boolean isWxLogin;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_register_one, container, false);
        unbinder = ButterKnife.bind(this, view);

        bindViews(view);
        setListeners();
        updateTitle();
        // Returning true consumes every touch on the root view, so the touch reaches no view
        // behind the dialog; the host is told through onBackgroundTouch, which needs the listener
        // set by then.
        view.setOnTouchListener((v, event) -> {
            listener.onBackgroundTouch();
            return true;
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag is unique per instance by class name and creation time. onDestroy(), the teardown
        // override, cancels only this fragment's pending requests.
        requestTag = this.getClass().getSimpleName() + System.currentTimeMillis();
        // Suffix appended to the seconds count in the get-code label while the countdown runs.
        countdownUnit = getResources().getString(R.string.sts_12017);
        handler = new Handler();

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt(KEY_TYPE);
            isForce = bundle.getBoolean(KEY_IS_FORCE);
            isBindPhone = bundle.getBoolean(KEY_IS_BIND_PHONE);
            isWxLogin = bundle.getBoolean(KEY_IS_WX_LOGIN);
        } else {
            finishWithSuccess();
        }
        // The receiver lives from onCreate to onDestroy rather than with the view, so a broadcast
        // that arrives while the view is recreated is still caught.
        registerReceiver();
        initCountdown();

        // The runnables are kept in fields so that showAccountAlert and showCodeAlert can remove
        // the same instance that was posted before.
        r_hide_account_alert = () -> hideAccountAlert();
        r_hide_code_alert = () -> hideCodeAlert();
    }

    private void finishWithSuccess() {
        mainAct.showToast(R.string.sts_14019);
        listener.onDismiss(type);
    }

    private void submit(String phone, String code) {
        // Checks run in the order empty phone, invalid phone, empty code; only the first failure
        // is shown, each as an inline alert that hides itself later.
        if (TextUtils.isEmpty(phone)) {
            showEmptyPhoneError();
            return;
        }

        if (!TextBinder.isPhoneValid(phone)) {
            showInvalidPhoneError();
            return;
        }

        if (TextUtils.isEmpty(code)) {
            showEmptyCodeError();
            return;
        }

        // Mode 3 binds the phone with the code directly; every other mode first has the server
        // verify the code.
        if (type == 3) {
            bindPhoneWithCode(code, phone);
        } else {
            submitAsync(phone, code);
        }
    }

    private void setButtonsClickable(boolean clickable) {
        tv_get_code.setClickable(clickable);
        btn_register.setClickable(clickable);
    }

    private void clearPhoneBinding() {
        // Only the binding mode clears PhoneBinding state at teardown.
        if (type == 3) {
            PhoneBinding.clear();
        }
    }

    private void scheduleHideCodeAlert() {
        Resources res = getResources();
        // The delay comes from an integer resource, so both alert kinds share one timeout.
        int delay = res.getInteger(R.integer.alert_dismiss_time);
        handler.postDelayed(r_hide_code_alert, delay);
    }

    private void scheduleHideAccountAlert() {
        Resources res = getResources();
        int delay = res.getInteger(R.integer.alert_dismiss_time);
        handler.postDelayed(r_hide_account_alert, delay);
    }

    private void initCountdown() {
        // Counts 0 to 60 linearly over 60 000 ms, so the animated value rises by one each second;
        // the label shows 60 minus that value.
        countDownAni = ValueAnimator.ofInt(0, 60);
        countDownAni.setInterpolator(new LinearInterpolator());
        countDownAni.addListener(this);
        countDownAni.setDuration(60_000);
        countDownAni.addUpdateListener(this);
    }

    private void registerReceiver() {
        receiver = new RegisterReceiver();
        IntentFilter filter = new IntentFilter();
        // These are the only two actions handled by RegisterReceiver; the worker tag in the extras
        // tells which request the broadcast belongs to.
        filter.addAction("register_one_success");
        filter.addAction("register_one_fail");
        BroadcastHelper.registerReceiver(receiver, filter);
    }

    /**
     * Leaves the get-code button alone, so a running countdown keeps that button disabled while
     * submit and unbind become clickable again.
     */
    private void resetButtons() {
        btn_register.setClickable(true);
        btnUnBindPhone.setClickable(true);
    }

    /**
     * Undoes what onAnimationStart set, restoring the idle label and background and making the
     * button clickable again.
     */
    private void resetGetCodeButton() {
        tv_get_code.setClickable(true);
        TextBinder.setText(tv_get_code, getResources().getString(R.string.sts_12010));
        tv_get_code.setBackgroundColor(getResources().getColor(R.color.bg_confirm_code));
    }

    private void showEmptyCodeError() {
        showCodeAlert(getResources().getString(R.string.sts_12022));
        scheduleHideCodeAlert();
    }

    private void showCodeRateLimitError() {
        showAccountAlert(getResources().getString(R.string.sts_12040));
        scheduleHideAccountAlert();
    }

    private void showInvalidPhoneError() {
        showAccountAlert(getResources().getString(R.string.sts_12024));
        scheduleHideAccountAlert();
    }

    private void showEmptyPhoneError() {
        showAccountAlert(getResources().getString(R.string.sts_12023));
        scheduleHideAccountAlert();
    }

    /**
     * Reached when a send-code reply carries flag 1104.
     */
    private void showAccountExistsError() {
        showAccountAlert(getResources().getString(R.string.sts_12042));
        scheduleHideAccountAlert();
    }

    private void hideAccountAlert() {
        ic_account_alert.setVisibility(View.GONE);
        tv_account_alert.setVisibility(View.GONE);
    }

    private void hideCodeAlert() {
        ic_code_alert.setVisibility(View.GONE);
        tv_code_alert.setVisibility(View.GONE);
    }

    /**
     * Mode 1 changes only the title; modes 2 and 3 also relabel the submit button, and mode 3
     * changes the phone field hint.
     */
    private void updateTitle() {
        if (type == 1) {
            pft.setTitle(R.string.sts_12044);
        } else if (type == 2) {
            pft.setTitle(R.string.sts_12043);
            TextBinder.setText(btn_register, getResources().getString(R.string.sts_12033));
        } else if (type == 3) {
            pft.setTitle(R.string.sts_12029);
            TextBinder.setText(btn_register, getResources().getString(R.string.sts_12012));
            et_account.setHint(R.string.sts_12027);
        }
        // The unbind button is shown only when all three hold: not in bind mode, unbinding enabled
        // in app info, and a WeChat login. INVISIBLE keeps its layout space, so the views around
        // it do not shift.
        btnUnBindPhone.setVisibility((!isBindPhone && BaseApplication.instance.appInfo.isUnbindPhoneEnabled() && isWxLogin) ? View.VISIBLE : View.INVISIBLE);
    }

    private void bindViews(View view) {
        btn_dismiss_dialog = view.findViewById(R.id.btn_register_one_dismiss_dialog);
        tv_get_code = view.findViewById(R.id.tv_register_get_code);
        btn_register = view.findViewById(R.id.btn_register_register);
        et_account = view.findViewById(R.id.et_register_account);
        et_code = view.findViewById(R.id.et_register_code);
        ic_account_alert = view.findViewById(R.id.ic_register_one_account_alert);
        ic_code_alert = view.findViewById(R.id.ic_register_one_code_alert);
        tv_account_alert = view.findViewById(R.id.tv_register_one_account_alert);
        tv_code_alert = view.findViewById(R.id.tv_register_one_code_alert);

        pft = view.findViewById(R.id.pft_register_one);
        // mainAct is set in onAttachContext, which must run before the view is created. Otherwise this
        // dereferences null.
        pft.initStyle((mainAct instanceof MicroLibActivity), mainAct.getTitleStyle());

    }

    /**
     * Applies the same two phone checks as submit; no code is needed to request one.
     */
    private void requestCode(final String phone) {
        if (TextUtils.isEmpty(phone)) {
            showEmptyPhoneError();
            return;
        }

        if (!TextBinder.isPhoneValid(phone)) {
            showInvalidPhoneError();
            return;
        }

        requestCodeAsync(phone);
    }

    /**
     * Disables only the submit button while the request is pending; the error paths re-enable it
     * through resetButtons.
     */
    private void bindPhoneWithCode(String code, String phone) {
        if (ApiRequests.isNetworkConnected()) {
            btn_register.setClickable(false);
            try {
                // The isBindPhone branch is sent under requestTag, so onDestroy cancels it with
                // the other tagged requests; the other branch returns a Disposable kept in
                // bindRequest for disposal.
                if (isBindPhone) {
                    ApiRequests.wxGzhBindPn(requestTag, phone, code, new ApiCallback() {
                        @Override
                        public void onResponse(String result, Map<String, String> customMessages) {
                            AccountWorker.parseBindPhoneResult(45, isBindPhone, result, customMessages);
                        }

                        @Override
                        public void onError(Throwable exception) {
                            mainAct.showNetworkError();
                            resetButtons();
                        }
                    });
                } else {
                    bindRequest = ApiRequests.bindPN(new ApiCallback() {
                        @Override
                        public void onResponse(String result, Map<String, String> customMessages) {
                            AccountWorker.parseBindPhoneResult(45, isBindPhone, result, customMessages);
                        }

                        @Override
                        public void onError(Throwable exception) {
                            mainAct.showNetworkError();
                            resetButtons();
                        }

                    }, phone, code);
                }
            } catch (Exception e) {
                AppLogger.log(e);
                mainAct.showNetworkError();
                // The reset goes through runOnUiThread because it changes views.
                mainAct.runOnUiThread(() -> resetButtons());
            }
        } else {
            this.mainAct.showNetworkError();
        }
    }

    private void setListeners() {
        tv_get_code.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        pft.setTitleBarListener(this);

        if (btn_dismiss_dialog != null) {
            if (isForce) {
                btn_dismiss_dialog.setVisibility(View.GONE);
            } else {
                btn_dismiss_dialog.setOnClickListener(this);
            }
        }

        // Starts both action buttons clickable; each request disables its own button until a reply
        // or failure arrives.
        setButtonsClickable(true);
    }

    private void requestCodeAsync(final String phone) {
        if (ApiRequests.isNetworkConnected()) {
            tv_get_code.setClickable(false);
            // The button is disabled before the request leaves, so a second tap cannot send
            // another request while one is pending.
            BaseApplication.instance.backgroundExecutor.execute(() -> sendCodeRequest(phone));
        } else {
            mainAct.showNetworkError();
        }
    }

    private void submitAsync(final String phone, final String code) {
        if (ApiRequests.isNetworkConnected()) {
            btn_register.setClickable(false);
            BaseApplication.instance.backgroundExecutor.execute(() -> requestVerifyCode(phone, code));
        } else {
            mainAct.showNetworkError();
        }
    }

    /**
     * Flag 1105 gets the inline alert under the code field; any other failure shows the same text
     * as a toast.
     */
    private void handleCodeError(int flag) {
        if (flag == 1105) {
            showCodeAlert(getResources().getString(R.string.sts_12039));
            scheduleHideCodeAlert();
        } else {
            mainAct.showToast(R.string.sts_12039);
        }
    }

    private void showCodeAlert(String msg) {
        // Drops a pending hide from an earlier alert, which would otherwise hide this new alert
        // early; the caller schedules a fresh hide.
        handler.removeCallbacks(r_hide_code_alert);

        ic_code_alert.setVisibility(View.VISIBLE);
        tv_code_alert.setVisibility(View.VISIBLE);
        TextBinder.setText(tv_code_alert, msg);
    }

    private void requestVerifyCode(final String phone, String code) {
        try {
            ApiRequests.verifyCode(requestTag, phone, String.valueOf(type), code, "", new ApiCallback() {
                @Override
                public void onResponse(String result, Map<String, String> customMessages) {
                    // Saved on reply so that the receiver's success branch for tag 41 can hand the
                    // verified number to onCodeVerified.
                    RegisterOneFragment.this.phone = phone;
                    AccountWorker.parseCheckCodeResult(41, result, customMessages);
                }

                @Override
                public void onError(Throwable exception) {
                    mainAct.showNetworkError();
                    resetButtons();
                }
            });
        } catch (Exception e) {
            AppLogger.log(e);
            mainAct.showNetworkError();
            mainAct.runOnUiThread(() -> resetButtons());
        }
    }

    /**
     * Maps a failed send-code flag: 1104 and 1103 become alerts under the phone field, and
     * anything else becomes a generic toast.
     */
    private void handleRegisterError(int flag) {
        if (flag == 1104) {
            showAccountExistsError();
        } else if (flag == 1103) {
            showCodeRateLimitError();
        } else {
            mainAct.showToast(R.string.sts_12011);
        }
    }

    private void showAccountAlert(String msg) {
        handler.removeCallbacks(r_hide_account_alert);

        ic_account_alert.setVisibility(View.VISIBLE);
        tv_account_alert.setVisibility(View.VISIBLE);
        TextBinder.setText(tv_account_alert, msg);
    }

    private void sendCodeRequest(final String phone) {
        try {
            // The SMS code type sent to the server depends on the fragment type
            int sendCodeType = 3;
            // Example: mode 1 sends 1, mode 3 keeps 3, and mode 2 or any other value sends 2.
            if (type == 1) {
                sendCodeType = 1;
            } else if (type != 3) {
                sendCodeType = 2;
            }

            ApiRequests.getCode(requestTag, phone, sendCodeType, new ApiCallback() {

                @Override
                public void onResponse(String result, Map<String, String> customMessages) {
                    AccountWorker.parseSendCodeResult(40, result, customMessages);
                }

                @Override
                public void onError(Throwable exception) {
                    mainAct.showNetworkError();
                    resetGetCodeButton();
                }
            });
        } catch (Exception e) {
            AppLogger.log(e);
            mainAct.showNetworkError();
            mainAct.runOnUiThread(() -> resetGetCodeButton());
        }
    }

    @Override
    public void onDetach() {
        // Cleared here so the activity is not held after detach; it is set again in
        // onAttachContext.
        this.mainAct = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Releases the ButterKnife bindings made in onCreateView; only the unbind button is bound
        // that way, and the other views come from findViewById.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Teardown order: pending alert hides, tagged requests, the untagged bind request, the
        // receiver, then the countdown. bindRequest starts out as an already disposed Disposable,
        // so disposing it here is harmless when no bind was sent.
        handler.removeCallbacksAndMessages(null);
        BaseApplication.instance.cancelRequests(requestTag);
        bindRequest.dispose();
        BroadcastHelper.unregisterReceiver(receiver);
        countDownAni.cancel();

        clearPhoneBinding();

        super.onDestroy();
    }

    @Override
    protected void onAttachContext(Context context) {
        // Takes the host from getActivity() and casts it, so the fragment expects to be attached
        // to a HostActivity.
        mainAct = (HostActivity) getActivity();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The label shows 60 at once, because the first update has value 0 and only then does the
        // text start counting down.
        TextBinder.setText(tv_get_code, 60 + countdownUnit);
        tv_get_code.setBackgroundColor(getResources().getColor(R.color.bg_confirm_code_timing));
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        resetGetCodeButton();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        resetGetCodeButton();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Integer value = (Integer) animation.getAnimatedValue();

        // Updates arrive on every frame, so this guard skips frames in which the integer has not
        // changed.
        if (lastValue != value) {
            int time = 60 - value;
            // Pads single digits: value 52 gives time 8 and the label "08" plus the unit, while
            // value 45 gives "15".
            if (time < 10) {
                TextBinder.setText(tv_get_code, "0" + time + countdownUnit);
            } else {
                TextBinder.setText(tv_get_code, time + countdownUnit);
            }

            lastValue = value;
        }
    }

    @OnClick(R.id.btn_unbind_phone)
    public void onUnbindPhoneClick() {
        if (ClickGuard.isFastClick()) {
            return;
        }

        // Without device info nothing is sent and the button stays enabled; otherwise it stays
        // disabled until resetButtons runs.
        if (BaseApplication.instance.deviceInfo != null) {
            btnUnBindPhone.setClickable(false);
            PhoneBinding.unbind(BaseApplication.instance.deviceInfo);
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeat clicks are dropped before any request is sent.
        if (ClickGuard.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_register_get_code:
                requestCode(et_account.getText().toString());
                break;
            case R.id.btn_register_one_dismiss_dialog:
                listener.onDismiss(type);
                break;
            case R.id.btn_register_register:
                submit(et_account.getText().toString(), et_code.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void onPFTReturnClick() {
        // In bind mode the return arrow closes the dialog; otherwise it asks the host to go back a
        // step.
        if (isBindPhone) {
            listener.onDismiss(type);
        } else {
            listener.onReturn(type);
        }
    }

    /**
     * Host callbacks: the first two report success for tags 41 and 45, and the rest report
     * navigation and touches outside the form.
     */
    public interface RegisterListener {
        void onCodeVerified(String phone, int type);

        void onPhoneBound(int type, boolean isBindPhone);

        void onReturn(int type);

        void onDismiss(int type);

        void onBackgroundTouch();
    }

    /**
     * Must be called before the view takes touches or any reply arrives, because every callback
     * path uses the listener without checking for null.
     */
    public void setListener(RegisterListener listener) {
        this.listener = listener;
    }

    class RegisterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // A broadcast without the extra reads -1, which matches no tag, so it is ignored.
                int wk = intent.getIntExtra("KEY_WORKER_FLAG", -1);
                switch (action) {
                    case "register_one_success":

                        int flag;

                        if (wk == 40) {
                            flag = intent.getIntExtra("KEY_WORKER_DATA", -1);

                            // Flag 1 means the code was sent. The countdown starts, and the
                            // get-code button stays disabled until the animation ends or is
                            // cancelled.
                            if (flag == 1) {
                                countDownAni.start();
                                tv_get_code.setClickable(false);
                            } else {
                                handleRegisterError(flag);
                                resetGetCodeButton();
                            }

                        } else if (wk == 41) {
                            flag = intent.getIntExtra("KEY_WORKER_DATA", -1);

                            // Flag 1 hands the phone saved in requestVerifyCode to the host; any
                            // other flag shows the code error and re-enables the buttons.
                            if (flag == 1) {
                                listener.onCodeVerified(phone, type);
                            } else {
                                handleCodeError(flag);
                                resetButtons();
                            }
                        } else if (wk == 45) {
                            flag = intent.getIntExtra("KEY_WORKER_DATA", -1);

                            // Binding success reports the mode and bind flag to the host; failures
                            // reuse the code-error handling.
                            if (flag == 1) {
                                listener.onPhoneBound(type, isBindPhone);
                            } else {
                                handleCodeError(flag);
                                resetButtons();
                            }
                        }

                        break;
                    case "register_one_fail":
                        // A failure broadcast only re-enables the buttons that belong to its tag;
                        // no message is shown here.
                        if (wk == 40) {
                            resetGetCodeButton();
                        } else if (wk == 41 || wk == 45) {
                            resetButtons();
                        }
                        break;
                }
            }
        }
    }
}
