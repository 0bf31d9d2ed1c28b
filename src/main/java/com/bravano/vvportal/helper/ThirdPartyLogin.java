package com.bravano.vvportal.helper;

import android.content.Intent;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.api.ApiCallback;
import com.bravano.vvportal.api.ApiRequests;
import com.bravano.vvportal.api.RequestParams;
import com.bravano.vvportal.entity.UserSession;
import com.bravano.vvportal.event.qq.QQLoginCompleteEvent;
import com.bravano.vvportal.helper.login.UserStateHelper;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.util.BroadcastHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Sign-in through WeChat and QQ: the account they vouch for goes to the server's third-party
 * login, whose outcome reaches the login page as a "third_login_*" broadcast.
 */
public final class ThirdPartyLogin {
    /** The WeChat request that signs in. */
    public static final int AUTH_LOGIN = 2;
    /** The server's answer for an account that must bind a phone number first. */
    public static final int STATUS_BIND_PHONE = 1120;
    /**
     * The user types the server's third-party login is sent.
     */
    private static final int USER_TYPE_QQ = 2;
    private static final int USER_TYPE_WECHAT = 3;

    /** Asks the WeChat app to sign the user in; its answer comes to WXEntryActivity. */
    public static void sendWeChatAuth(IWXAPI api, int authType) {
        // The WeChat answer arrives in another activity; the application keeps which request it
        // belongs to, and authHandled marks it as not yet answered.
        BaseApplication.instance.authType = authType;
        BaseApplication.instance.authHandled = false;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat returns state with its answer, so the auth type travels with it.
        req.state = String.valueOf(authType);
        api.sendReq(req);
    }

    /** WeChat's code for a sign-in: the access token, then the user's profile, then the server. */
    public static void loginWithWechatCode(SendAuth.Resp resp, String appId, String secret, int authType) {
        // Only sign-in requests go on; any other auth type stops here without a broadcast.
        if (authType != AUTH_LOGIN) {
            return;
        }
        // Two calls in a row: the token answer gives access_token and openid for the profile call.
        // An errcode in either ends the flow with a failure broadcast from WxCallback.
        ApiRequests.getWxAccessToken(resp.code, appId, secret, new WxCallback() {
            @Override
            void onWxAnswer(JSONObject token) {
                ApiRequests.getWxUserInfo(token.optString("access_token"), token.optString("openid"), new WxCallback() {
                    @Override
                    void onWxAnswer(JSONObject info) {
                        // A missing field arrives as "" or 0, as optString and optInt give.
                        login(thirdUser(info.optString("openid"), info.optString("unionid"), USER_TYPE_WECHAT,
                                info.optInt("province"), info.optInt("sex"), info.optString("nickname")));
                    }
                });
            }
        });
    }

    /** QQ's answer to a sign-in: its open id names the user. */
    public static void handleQQLogin(Tencent tencent, QQLoginCompleteEvent event) {
        // The event's response must be a JSON object. QQ supplies only the open id here, so union
        // id, province, sex and nickname go as "" and 0.
        JSONObject response = (JSONObject) event.response;
        login(thirdUser(response.optString("openid"), "", USER_TYPE_QQ, 0, 0, ""));
    }

    public static void postLoginFailed() {
        BroadcastHelper.sendBroadcast(new Intent("third_login_fail"));
    }

    /** The sign-in is over: the login page takes its buttons back. */
    public static void postLoginStatus() {
        BroadcastHelper.sendBroadcast(new Intent("third_login_set_btn_true"));
    }

    /**
     * The server's third-party login for this account, which waits in loginUser meanwhile;
     * deviceInfo holds its token.
     */
    public static void login(UserSession user) {
        // loginUser holds the account until the server reports success; a bind-phone answer or a
        // failure leaves it set.
        BaseApplication.instance.loginUser = user;
        BaseApplication.instance.deviceInfo = user.thirdUserToken;
        // The request is built and sent off the caller's thread; a throw while building it gives
        // the same failure broadcast as a network error.
        BaseApplication.instance.backgroundExecutor.execute(() -> {
            try {
                ApiRequests.thirdUserLogin(RequestParams.createThirdPartyLoginRequest(user.thirdUserToken, user.unionId,
                        user.userType, user.province, user.sex, user.nickname, null, null, null, "72921"), new ApiCallback() {
                    @Override
                    public void onResponse(String response, Map<String, String> params) {
                        handleLoginResult(response, params);
                    }

                    @Override
                    public void onError(Throwable error) {
                        AppLogger.logError(error);
                        postLoginFailed();
                    }
                });
            } catch (Exception e) {
                AppLogger.logError(e);
                postLoginFailed();
            }
        });
    }

    private static void handleLoginResult(String response, Map<String, String> params) {
        try {
            int status = UserStateHelper.readStatus(response);
            // On success the user is saved before loginUser is cleared and the success broadcast
            // goes out carrying the status.
            if (status == 1) {
                UserStateHelper.saveLoginUser(response, params);
                BaseApplication.instance.loginUser = null;
                BroadcastHelper.sendBroadcast(new Intent("third_login_success").putExtra("KEY_WORKER_DATA", status));
            } else if (status == STATUS_BIND_PHONE) {
                BroadcastHelper.sendBroadcast(new Intent("third_login_bind_pn"));
            } else {
                postLoginFailed();
            }
        } catch (JSONException e) {
            AppLogger.logError(e);
            postLoginFailed();
        }
    }

    private static UserSession thirdUser(String token, String unionId, int userType, int province, int sex, String nickname) {
        UserSession user = new UserSession();
        user.thirdUserToken = token;
        user.unionId = unionId;
        user.userType = userType;
        user.province = province;
        user.sex = sex;
        user.nickname = nickname;
        return user;
    }

    /** A WeChat API answer: the JSON object, or a failed sign-in when it holds an errcode. */
    private abstract static class WxCallback implements ApiCallback {
        abstract void onWxAnswer(JSONObject answer);

        @Override
        public void onResponse(String response, Map<String, String> params) {
            try {
                JSONObject answer = new JSONObject(response);
                // optInt gives 0 when errcode is absent, so only a nonzero errcode fails.
                if (answer.optInt("errcode") != 0) {
                    AppLogger.log("WeChat refused: " + response);
                    postLoginFailed();
                } else {
                    onWxAnswer(answer);
                }
            } catch (JSONException e) {
                AppLogger.logError(e);
                postLoginFailed();
            }
        }

        @Override
        public void onError(Throwable error) {
            AppLogger.logError(error);
            postLoginFailed();
        }
    }
}
