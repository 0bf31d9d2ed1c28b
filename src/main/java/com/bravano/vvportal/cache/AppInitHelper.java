/*
 * Runs the startup exchange with the server: getting a token, creating a guest member session and
 * fetching app info. Each request runs on the application's background executor. Each outcome is
 * reported as a broadcast whose action is a fixed prefix followed by the caller's tag. A network
 * callback hands its response to a handle method, which posts back onto the same executor, opens
 * the database, stores the result through ApiDataStore and closes the database in a finally block.
 * Loaded or newly saved user sessions are written into the shared userSession and altUserSession
 * fields of BaseApplication.instance, where other code reads them.
 */
package com.bravano.vvportal.cache;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao.record.ReadRecordDao;
import com.bravano.vvportal.database.access.session.DbManager;
import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.entity.UserSession;
import com.bravano.vvportal.event.FilePathEvent;
import com.bravano.vvportal.event.StatusEvent;
import com.bravano.vvportal.api.ApiRequests;
import com.bravano.vvportal.api.ApiDataStore;
import com.bravano.vvportal.api.ApiCallback;
import com.bravano.vvportal.prefs.AppPrefs;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.HashUtil;

import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public final class AppInitHelper {

    /**
     * 解析app状态
     *
     * @return app状态
     */
    public static int resolveAppState(final int type, final int isCheckBookNotUse) {
        // Worked cases: (3, 0) gives 5; (3, 1) falls through and returns 3; (5, anything) gives
        // Integer.MIN_VALUE, the value AppStateChecker.isAppStateNone looks for in appMode; any
        // other type, such as 2, comes back unchanged.
        if (AppStateChecker.isType3(type) && isCheckBookNotUse == 0) return 5;
        else if (AppStateChecker.isType5(type))
            return Integer.MIN_VALUE;
        return type;
    }

    /**
     * 发送获取失败广播
     */
    static void notifyGetAppInfoFail(String callerTag) {
        // Package-visible entry to the private sender, so anonymous callbacks and other classes in
        // the package can report the failure; an empty or null tag sends nothing.
        sendGetAppInfoFail(callerTag);
    }

    public static void requestAppInit(String requestTag, long guestTime, String callerTag) {
        // Each hash source joins the package name, a fresh UUID and the current time in
        // milliseconds; the second source also gets a fixed numeric suffix. The two hashes become
        // appId and appSecret for the token request, and guestTime travels on as a decimal string.
        String hashSource1 = BaseApplication.instance.getPackageName() + UUID.randomUUID().toString() + System.currentTimeMillis();
        String hashSource2 = BaseApplication.instance.getPackageName() + UUID.randomUUID().toString() + System.currentTimeMillis() + "1549966556";
        String appId = HashUtil.hash(hashSource1);
        String appSecret = HashUtil.hash(hashSource2);
        // A null requestTag or callerTag drops the request silently, and no failure broadcast is sent.
        if (requestTag != null && callerTag != null)
            requestInitToken(requestTag, appId, appSecret, String.valueOf(guestTime), callerTag);
    }

    public static void initApp(final String requestTag, final String callerTag) {
        // When offline, the caller gets the app-info fail broadcast at once and nothing is
        // fetched.
        if (!ApiRequests.isNetworkConnected()) {
            sendGetAppInfoFail(callerTag);
        } else {
            long time = AppPrefs.getGetAppInfoTime();
            // The stored time is compared in seconds. Stored 1000 and now 4000 gives 3000, which
            // is under 3600, so a fail broadcast goes out; now 4700 gives 3700 and getAppInfo
            // runs.
            if (System.currentTimeMillis() / 1000 - time < 3600L) {
                sendGetAppInfoFail(callerTag);
            } else {
                getAppInfo(requestTag, callerTag);
            }
        }
    }

    /**
     * Returns true only when a stored session was found and installed. False means either a member
     * request was started, answered later by APP_INIT_MEMBER_SUCCESS or a failure broadcast, or a
     * tag was null and nothing was requested.
     */
    public static boolean loadUserSession(DbSession session, final String requestTag, final String callerTag, final boolean isRefreshToken) {
        // A forced refresh skips the local lookup; the current session fields stay as they are
        // until handleMemberResult replaces them. With a null tag the refresh is not possible, and
        // the local lookup runs instead.
        if (isRefreshToken && requestTag != null && callerTag != null) {
            requestMemberInit(requestTag, callerTag);
            return false;
        }
        // Expects an array with at least two entries; both being null means no session is stored.
        UserSession[] sessions = ReadRecordDao.getInstance().loadSessions(session);
        if (sessions[0] == null && sessions[1] == null) {
            if (requestTag != null && callerTag != null) {
                requestMemberInit(requestTag, callerTag);
            }
            return false;
        }

        // The primary session takes entry 0 and falls back to entry 1, while altUserSession always
        // takes entry 1. If only entry 1 is stored, both fields hold the same session; if only
        // entry 0 is stored, altUserSession is null.
        BaseApplication.instance.userSession = sessions[0] != null ? sessions[0] : sessions[1];
        BaseApplication.instance.altUserSession = sessions[1];
        return true;
    }

    /**
     * 发送网络连接错误广播
     */
    static void notifyInitNetFail(String callerTag) {
        sendInitNetFail(callerTag);
    }

    private static void requestInitToken(final String requestTag, final String appId, final String appSecret, final String guestTime, final String callerTag) {
        // The network is checked again on the worker thread. A synchronous exception from setToken
        // reaches the catch and ends as a net-fail broadcast, the same outcome as a callback
        // error.
        BaseApplication.instance.backgroundExecutor.execute(() -> {
            try {
                if (!ApiRequests.isNetworkConnected()) {
                    sendInitNetFail(callerTag);
                } else {
                    // The nonces are passed in swapped order: appSecret first, then appId.
                    ApiRequests.setToken(appSecret, appId, requestTag, new ApiCallback() {
                        @Override
                        public void onResponse(String data, Map<String, String> header) {
                            // handleTokenResult moves the database work back onto the background
                            // executor, whatever thread this callback runs on.
                            handleTokenResult(header, data, appId, appSecret, guestTime, callerTag);
                        }

                        @Override
                        public void onError(Throwable error) {
                            AppLogger.logError(error);
                            notifyInitNetFail(callerTag);
                        }
                    });
                }
            } catch (Exception e) {
                AppLogger.logError(e);
                sendInitNetFail(callerTag);
            }
        });
    }

    private static void handleTokenResult(final Map<String, String> header, final String data, final String appId, final String appSecret, final String guestTime, final String callerTag) {
        BaseApplication.instance.backgroundExecutor.execute(() -> {
            // The database is opened before the try and closed in finally, so each open has a
            // matching close even when saving throws.
            DbSession session = DbManager.getInstance().openDatabase();
            try {
                int result = ApiDataStore.saveTokenResult(session, header, data, appId, appSecret, guestTime);
                // Only a result of 1 counts as success; any other value, or a thrown exception,
                // gives the server-fail broadcast. The preference flag is written before the
                // success broadcast, so receivers already see it.
                if (result == 1) {
                    AppPrefs.setNotVersion22(true);
                    sendInitTokenSuccess(callerTag);
                } else {
                    sendInitServerFail(callerTag);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
                sendInitServerFail(callerTag);
            } finally {
                DbManager.getInstance().closeDatabase();
            }
        });
    }

    public static void queryLocalAppPath(final String appId) {
        // Answers through EventBus, not broadcasts: a FilePathEvent with the full path, or
        // StatusEvent(-1) when no path is stored or the lookup throws.
        BaseApplication.instance.backgroundExecutor.execute(() -> {
            DbSession session = DbManager.getInstance().openDatabase();
            try {
                String relativePath = ApiDataStore.getLocalAppPath(session, appId);
                if (!TextUtils.isEmpty(relativePath)) {
                    // The full path is the app's web domain + "/" + relative path, e.g. domain
                    // "http://h.example" with "app1" gives "http://h.example/app1".
                    String path = AppPrefs.getAppHtmlDomain() + "/" + relativePath;
                    EventBus.getDefault().post(new FilePathEvent(path));
                } else {
                    EventBus.getDefault().post(new StatusEvent(-1));
                }
            } catch (Exception e) {
                EventBus.getDefault().post(new StatusEvent(-1));
                AppLogger.logError(e);
            } finally {
                DbManager.getInstance().closeDatabase();
            }
        });
    }

    private static void requestMemberInit(final String requestTag, final String callerTag) {
        // Same shape as requestInitToken: being offline, a callback error or a synchronous
        // exception each give the net-fail broadcast, and a response goes to handleMemberResult.
        BaseApplication.instance.backgroundExecutor.execute(() -> {
            try {
                if (!ApiRequests.isNetworkConnected()) {
                    sendInitNetFail(callerTag);
                } else {
                    ApiRequests.getGuestUserId(requestTag, new ApiCallback() {
                        @Override
                        public void onResponse(String data, Map<String, String> header) {
                            handleMemberResult(data, callerTag, header);
                        }

                        @Override
                        public void onError(Throwable error) {
                            AppLogger.logError(error);
                            notifyInitNetFail(callerTag);
                        }
                    });
                }
            } catch (Exception e) {
                AppLogger.logError(e);
                sendInitNetFail(callerTag);
            }
        });
    }

    private static void handleMemberResult(final String data, final String callerTag, final Map<String, String> header) {
        BaseApplication.instance.backgroundExecutor.execute(() -> {
            DbSession session = DbManager.getInstance().openDatabase();
            try {
                // Both session fields receive the same newly saved object. A null save result
                // therefore sets both to null, and that null alone selects the server-fail
                // broadcast.
                BaseApplication.instance.userSession = ApiDataStore.saveUserSession(session, data, header);

                BaseApplication.instance.altUserSession = BaseApplication.instance.userSession;

                if (BaseApplication.instance.userSession == null) {
                    sendInitServerFail(callerTag);
                } else {
                    sendInitMemberSuccess(callerTag);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
                sendInitServerFail(callerTag);
            } finally {
                DbManager.getInstance().closeDatabase();
            }
        });
    }

    private static void sendGetAppInfoFail(String callerTag) {
        // Unlike the APP_INIT_ senders below, the app-info broadcasts are skipped when the tag is
        // empty or null.
        if (!TextUtils.isEmpty(callerTag)) {
            Intent it = new Intent("app_get_app_info_fail" + callerTag);
            BroadcastHelper.sendBroadcast(it);
        }
    }

    /**
     * Posts two independent tasks. The app-info request alone drives the success or fail
     * broadcast; the stat-config fetch stores its data only when data arrives, and its errors are
     * dropped or only logged. The lint suppression covers the value returned by subscribe, which
     * is not kept.
     */
    @SuppressLint("CheckResult")
    public static void getAppInfo(final String requestTag, final String callerTag) {
        BaseApplication.instance.backgroundExecutor.execute(() -> {
            try {
                ApiRequests.getAppInfo(requestTag, new ApiCallback() {
                    @Override
                    public void onResponse(String data, Map<String, String> header) {
                        handleAppInfoResult(data, callerTag, header);
                    }

                    @Override
                    public void onError(Throwable error) {
                        AppInitHelper.notifyGetAppInfoFail(callerTag);
                    }
                });
            } catch (Exception e) {
                AppLogger.logError(e);
                sendGetAppInfoFail(callerTag);
            }
        });

        BaseApplication.instance.backgroundExecutor.execute(() -> {
            try {
                ApiRequests.getStatConfig().subscribe((data, throwable) -> {
                    if (data != null) {
                        ApiDataStore.saveStatConfig(data);
                    }
                });
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        });
    }

    private static void sendGetAppInfoSuccess(String callerTag) {
        if (!TextUtils.isEmpty(callerTag)) {
            Intent it = new Intent("app_get_app_info_success" + callerTag);
            BroadcastHelper.sendBroadcast(it);
        }
    }

    /**
     * 发送网络连接错误广播
     */
    private static void sendInitNetFail(String callerTag) {
        // The action is the prefix plus the tag; tag "Main" gives "APP_INIT_NET_FAILMain", so a
        // receiver must register that exact string to get it.
        Intent it = new Intent("APP_INIT_NET_FAIL" + callerTag);
        BroadcastHelper.sendBroadcast(it);
    }

    /**
     * 发送服务器数据更新失败广播
     */
    private static void sendInitServerFail(String callerTag) {
        Intent it = new Intent("APP_INIT_SERVER_FAIL" + callerTag);
        BroadcastHelper.sendBroadcast(it);
    }

    /**
     * 发送获取token成功广播
     */
    private static void sendInitTokenSuccess(String callerTag) {
        Intent it = new Intent("APP_INIT_TOKEN_SUCCESS" + callerTag);
        BroadcastHelper.sendBroadcast(it);
    }

    /**
     * 发送获取member成功广播
     */
    private static void sendInitMemberSuccess(String callerTag) {
        Intent it = new Intent("APP_INIT_MEMBER_SUCCESS" + callerTag);
        BroadcastHelper.sendBroadcast(it);
    }

    private static void handleAppInfoResult(final String data, final String callerTag, final Map<String, String> header) {
        BaseApplication.instance.backgroundExecutor.execute(() -> {
            DbSession session = DbManager.getInstance().openDatabase();
            try {
                // The isSuccess flag of the saved result chooses between the two app-info
                // broadcasts; an exception counts as failure.
                if (ApiDataStore.saveAppInfo(session, data, header).isSuccess()) {
                    sendGetAppInfoSuccess(callerTag);
                } else {
                    sendGetAppInfoFail(callerTag);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
                sendGetAppInfoFail(callerTag);
            } finally {
                DbManager.getInstance().closeDatabase();
            }
        });
    }
}
