/*
 * Receives callbacks from the WeChat SDK after a login or share started elsewhere and turns them
 * into application events. onCreate builds the API object from the application's app id and hands
 * it the launching intent. onResp then starts a background code exchange for a successful login,
 * posts login failure events, or posts share success or failure on EventBus. Each response
 * reaching onResp finishes the activity, resets the application's authType to 0 and sets
 * authHandled.
 */
package com.quabenex.apkysf1.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.bravano.vvportal.BaseActivity;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.event.WxAuthFailEvent;
import com.bravano.vvportal.event.WxAuthSuccessEvent;
import com.bravano.vvportal.helper.ThirdPartyLogin;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private IWXAPI api;
    private String appId;
    private String appSecret;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        appId = BaseApplication.instance.getWechatAppId();
        appSecret = BaseApplication.instance.getWechatAppSecret();
        api = WXAPIFactory.createWXAPI(this, appId);
        try {
            // When the SDK does not recognise the intent, no callback will come, so the activity
            // closes at once.
            if (!api.handleIntent(getIntent(), this)) closeActivity();
        } catch (Exception e) {
            e.printStackTrace();
            // Failure is posted before status, in the same order as for a failed login response in
            // onResp.
            ThirdPartyLogin.postLoginFailed();
            ThirdPartyLogin.postLoginStatus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        api.handleIntent(data, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
        closeActivity();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            //微信登录
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The code exchange runs on the application executor and off the main thread. The
                // auth type is read here, before closeActivity sets it to 0.
                int authType = BaseApplication.instance.authType;
                BaseApplication.instance.executor.execute(() -> {
                    ThirdPartyLogin.loginWithWechatCode((SendAuth.Resp) baseResp, appId, appSecret, authType);
                });
            } else {
                ThirdPartyLogin.postLoginFailed();
                ThirdPartyLogin.postLoginStatus();
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            //分享
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.getDefault().post(new WxAuthSuccessEvent());
            } else {
                EventBus.getDefault().post(new WxAuthFailEvent());
            }
        }
        // Runs for every response type, including ones neither branch handles, and authHandled is
        // set only after authType has been reset.
        closeActivity();
        BaseApplication.instance.authHandled = true;
    }

    private void closeActivity() {
        finish();
        // finish only schedules the close, so this reset takes effect immediately while the
        // activity is still running.
        BaseApplication.instance.authType = 0;
    }
}
