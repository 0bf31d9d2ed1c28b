/*
 * Robolectric tests of the app's start-up init against a local AppServer. A launcher start must
 * store the server's guest token, company, agreement and stat config, and each kind of init
 * failure must broadcast its own action. With SSL on, a failed request must not switch SSL off.
 */
package com.bravano.vvportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.cache.AppInitHelper;
import com.bravano.vvportal.prefs.AppPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import appserver.AppServer;

@RunWith(AppTestRunner.class)
public class AppInitTest {
    /**
     * Passed to requestAppInit and appended to each expected action, so "APP_INIT_NET_FAIL" + TAG
     * is "APP_INIT_NET_FAILtest".
     */
    private static final String TAG = "test";
    private BaseApplication app;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Each test gets a fresh server, which tearDown stops.
        server = StandIn.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<Intent> listenInit() {
        return StandIn.listen("APP_INIT_TOKEN_SUCCESS" + TAG, "APP_INIT_NET_FAIL" + TAG, "APP_INIT_SERVER_FAIL" + TAG);
    }

    @Test
    public void launcherRunsTheInitAndKeepsItsResults() throws Exception {
        // Listening starts before the activity is built, so a broadcast sent during setup is not
        // missed.
        List<Intent> heard = StandIn.listen("app_get_app_info_successBookStoreActivity", "app_get_app_info_failBookStoreActivity");
        Robolectric.buildActivity(BookStoreActivity.class).setup();
        StandIn.waitFor(() -> !heard.isEmpty());
        assertEquals("app_get_app_info_successBookStoreActivity", heard.get(0).getAction());

        // The stored token must be one the server issued, and the init must create exactly one
        // guest user, who is the session's user but not logged in.
        assertTrue(server.tokens.containsKey(AppPrefs.getTokenInfo().token));
        assertEquals(7, AppPrefs.getTokenInfo().companyId);
        assertEquals(1, server.users.size());
        assertTrue(server.users.containsKey(app.userSession.userId));
        assertFalse(app.userSession.isLoggedIn());
        assertEquals("Sample Learning", AppPrefs.getCompanyInfo()[0]);
        assertEquals("/h5/agreement", AppPrefs.getAgreementUrl());
        // The stat config arrives separately from the app info, so the test waits for it first.
        StandIn.waitFor(() -> AppPrefs.getStatConfig() != null);
        assertEquals("[301,302,304]", new JSONObject(AppPrefs.getStatConfig()).getJSONArray("actions").toString());

        // A later start keeps the stored guest, and the app info fetched within the hour is not
        // fetched again.
        String firstToken = AppPrefs.getTokenInfo().token;
        // Clearing the list makes the second start's broadcast the first item heard.
        heard.clear();
        Robolectric.buildActivity(BookStoreActivity.class).setup();
        StandIn.waitFor(() -> !heard.isEmpty());
        assertEquals("app_get_app_info_failBookStoreActivity", heard.get(0).getAction());
        // The token changes while the user count stays 1, so the second start makes no new user.
        assertNotEquals(firstToken, AppPrefs.getTokenInfo().token);
        assertEquals(1, server.users.size());
    }

    @Test
    public void initFailuresAreBroadcast() throws Exception {
        List<Intent> heard = listenInit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the init reports NET_FAIL; the old network is restored afterwards
        // so the later steps can reach a server.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppInitHelper.requestAppInit(TAG, 0, TAG);
        StandIn.waitFor(() -> heard.size() == 1);
        assertEquals("APP_INIT_NET_FAIL" + TAG, heard.get(0).getAction());
        shadowOf(cm).setActiveNetworkInfo(network);

        // A server that does not know the app's secret refuses its signature.
        server.stop();
        // StandIn.point redirects the app to the new server, whose secret differs from the app's.
        server = AppServer.start("another app's secret");
        StandIn.point(app, server);
        heard.clear();
        AppInitHelper.requestAppInit(TAG, 0, TAG);
        StandIn.waitFor(() -> heard.size() == 1);
        assertEquals("APP_INIT_SERVER_FAIL" + TAG, heard.get(0).getAction());

        // No server at all.
        server.stop();
        // With the server stopped, the unreachable address counts as a network failure, not a
        // server failure.
        heard.clear();
        AppInitHelper.requestAppInit(TAG, 0, TAG);
        StandIn.waitFor(() -> heard.size() == 1);
        assertEquals("APP_INIT_NET_FAIL" + TAG, heard.get(0).getAction());
    }

    @Test
    public void sslFailureIsReportedAndNeverFallsBackToHttp() throws Exception {
        // Both the stored preference and the app's flag are set, and both must still be on after
        // the failed request.
        AppPrefs.prefs.edit().putBoolean("request_ssl", true).commit();
        app.useSsl = true;
        List<Intent> heard = listenInit();
        AppInitHelper.requestAppInit(TAG, 0, TAG);
        StandIn.waitFor(() -> !heard.isEmpty());
        assertEquals("APP_INIT_NET_FAIL" + TAG, heard.get(0).getAction());
        assertTrue(app.useSsl);
        assertTrue(AppPrefs.isRequestSsl());
    }
}
