package com.bravano.vvportal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.cache.AppInitHelper;
import com.bravano.vvportal.database.access.session.DbManager;
import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.prefs.AppPrefs;
import com.bravano.vvportal.util.BroadcastHelper;

/**
 * The launch target in book store mode. On start it runs the app init: the token, then the
 * stored or a new guest user, then the app info.
 */
public class BookStoreActivity extends HostActivity {
    private static final String INIT_TAG = "BookStoreActivity";

    private final BroadcastReceiver initReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (("APP_INIT_TOKEN_SUCCESS" + INIT_TAG).equals(action)) {
                BaseApplication.instance.backgroundExecutor.execute(BookStoreActivity::loadUser);
            } else if (("APP_INIT_MEMBER_SUCCESS" + INIT_TAG).equals(action)) {
                AppInitHelper.initApp(INIT_TAG, INIT_TAG);
            } else {
                AppLogger.log("app init: " + action);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"APP_INIT_TOKEN_SUCCESS", "APP_INIT_MEMBER_SUCCESS", "APP_INIT_NET_FAIL",
                "APP_INIT_SERVER_FAIL", "app_get_app_info_success", "app_get_app_info_fail"}) {
            filter.addAction(action + INIT_TAG);
        }
        BroadcastHelper.registerReceiver(initReceiver, filter);
        AppInitHelper.requestAppInit(INIT_TAG, AppPrefs.getAppStartTime(), INIT_TAG);
        // A launch that names no course opens on the login page.
        if (savedInstanceState == null) {
            openLoginPage();
        }
    }

    @Override
    protected void onDestroy() {
        BroadcastHelper.unregisterReceiver(initReceiver);
        super.onDestroy();
    }

    /** The stored user goes straight on to the app info; without one a guest is requested. */
    private static void loadUser() {
        DbSession session = DbManager.getInstance().openDatabase();
        try {
            if (AppInitHelper.loadSettings(session, INIT_TAG, INIT_TAG, false)) {
                AppInitHelper.initApp(INIT_TAG, INIT_TAG);
            }
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }
}
