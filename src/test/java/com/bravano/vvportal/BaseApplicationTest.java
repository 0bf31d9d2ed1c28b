package com.bravano.vvportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.prefs.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void startComputesIdsVersionsAndTheme() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, BaseApplication.instance);
        assertNotNull(app.userId);
        assertEquals(app.userId, AppPrefs.getUserId());
        assertEquals("1.0", app.appInfo.versionName);
        assertEquals("1.0", app.appInfo.lastVersion);
        assertEquals(DemoTool.socialETeemo(), app.appInfo.deviceId);
        assertEquals(0xFF1E88E5, app.themeInfo.themeColor);
        assertTrue(AppPrefs.isNotVersion22());
        assertFalse(AppPrefs.isPromoDbNeeded());
        assertNotNull(app.currentRecord);
        assertEquals(Integer.parseInt(app.userId), app.currentRecord.id);
    }
}
