package com.bravano.vvportal.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.bravano.vvportal.BaseActivity;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.event.qq.QQLoginCancelEvent;
import com.bravano.vvportal.event.qq.QQLoginCompleteEvent;
import com.bravano.vvportal.event.qq.QQLoginErrorEvent;
import com.quabenex.apkysf1.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;

/**
 * Hosts the app's pages, one fragment at a time, in its container.
 */
public class HostActivity extends BaseActivity {
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /** True while a WeChat sign-in started from the login page is under way. */
    public boolean isWeChatLogin;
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
    }

    public void initTencent() {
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
}
