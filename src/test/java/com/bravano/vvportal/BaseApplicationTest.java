/*
 * Checks BaseApplication's start under Robolectric: what a first start computes and stores, what a
 * later start over the same prefs and files keeps or updates, clean-up of a legacy database and
 * book caches, deletion of a book's recorded audio, and which activity the launch intent names for
 * each app mode. AppTestRunner gives each test a fresh application, so prefs and the default
 * EventBus begin empty. restart calls onCreate again on the same application object, so whatever a
 * test writes to prefs or files before it plays the part of an earlier run's data. startWorkDone
 * is how a test waits for what a start handed to the executor.
 */
package com.bravano.vvportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.prefs.AppPrefs;
import com.bravano.vvportal.util.RecordingFileUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
public class BaseApplicationTest {
    /**
     * The Robolectric application, cast so the tests can read its fields directly.
     */
    private BaseApplication app;

    @Before
    public void setUp() {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /** A later start: a new process over the same data, where EventBus has no default yet. */
    private void restart() throws Exception {
        // EventBus keeps its default bus in a static field; setting it to null lets the second
        // onCreate build a default again instead of meeting the first start's bus.
        Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
        defaultBus.setAccessible(true);
        defaultBus.set(null, null);
        app.onCreate();
    }

    /** Waits for the work a start hands to the executor (clean-up, cache); fails after 20 s. */
    private void startWorkDone() throws InterruptedException {
        // shutdown lets already queued tasks finish but takes no new ones; awaitTermination
        // returns false on timeout, which the assertion turns into a failure.
        app.executor.shutdown();
        assertTrue("timed out waiting", app.executor.awaitTermination(20, TimeUnit.SECONDS));
    }

    @Test
    public void firstStartComputesIdsVersionsThemeAndUser() {
        assertEquals(app, BaseApplication.instance);
        assertNotNull(app.userId);
        // The id is held both on the application and in prefs; the later-start test relies on the
        // prefs copy surviving.
        assertEquals(app.userId, AppPrefs.getUserId());
        assertEquals("1.0", app.appInfo.versionName);
        assertEquals("1.0", app.appInfo.lastVersion);
        assertEquals(DemoTool.socialETeemo(), app.appInfo.deviceId);
        assertEquals(0xFF1E88E5, app.themeInfo.themeColor);
        assertTrue(AppPrefs.isNotVersion22());
        assertFalse(AppPrefs.isPromoDbNeeded());
        // The record's id is the numeric form of userId, so userId must parse as an int.
        assertEquals(Integer.parseInt(app.userId), app.currentRecord.id);
        assertNotNull(app.appInfo.registerTime);
    }

    @Test
    public void laterStartKeepsUserIdAndRecordsTheUpgrade() throws Exception {
        String userId = app.userId;
        // Storing "0.9" as the current version makes the restart see an older install: "0.9" moves
        // to the old version and lastVersion, and "1.0" becomes current.
        AppPrefs.setCurVersion("0.9");
        restart();
        assertEquals(userId, app.userId);
        assertEquals("0.9", app.appInfo.lastVersion);
        assertEquals("0.9", AppPrefs.getOldVersion());
        assertEquals("1.0", AppPrefs.getCurVersion());
    }

    @Test
    public void changedDeviceIdIsReplacedAndTheOldOneKept() throws Exception {
        // The stored id differs from the computed one: for this run appInfo keeps the stored id,
        // prefs take the computed one, and the stored one is kept under "replaced_device_id".
        AppPrefs.saveDeviceId("old-device");
        restart();
        assertEquals("old-device", app.appInfo.deviceId);
        assertEquals(DemoTool.socialETeemo(), AppPrefs.getDeviceId());
        assertEquals("old-device", AppPrefs.prefs.getString("replaced_device_id", null));
    }

    @Test
    public void legacyDatabaseIsCheckedAgainUntilItIsDeletedWithTheCaches() throws Exception {
        // The first start's own clean-up (on the executor) is through before the old database is made.
        startWorkDone();
        // An empty database under the legacy name gives the restarted start something to delete.
        app.openOrCreateDatabase("vvportal_2_2.db", 0, null).close();
        File cached = new File(RecordingFileUtil.getBookCacheDir(), "12/page.cdhh");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        // Clearing both flags makes the restart treat the install as one that still holds the
        // legacy database.
        AppPrefs.setNotVersion22(false);
        AppPrefs.prefs.edit().putBoolean("old_db_deleted", false).commit();
        restart();
        assertFalse(AppPrefs.isNotVersion22());
        startWorkDone();
        assertTrue(AppPrefs.isOldDbDeleted());
        assertFalse(Arrays.asList(app.databaseList()).contains("vvportal_2_2.db"));
        assertFalse(cached.exists());
        // The cache directory is emptied, not removed: its file is gone but the directory remains.
        assertTrue(RecordingFileUtil.getBookCacheDir().isDirectory());
    }

    @Test
    public void bookAudioFilesAreDeletedAndABookWithoutThemIsNoFault() throws Exception {
        // An exception thrown out of a thread's run goes to the default handler; collecting those
        // here makes a crash on another thread fail the test instead of going unnoticed.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            File audio = new File(RecordingFileUtil.getRecordingDirPath(12), "1.m4a");
            audio.getParentFile().mkdirs();
            assertTrue(audio.createNewFile());
            CacheFiles.deleteAudioFiles(12);
            // Book 13 has no recording directory at all; this call must pass without an exception.
            CacheFiles.deleteAudioFiles(13);
            startWorkDone();
            assertFalse(audio.exists());
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            // Restores the earlier handler so later tests in the same JVM are unaffected.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void launchClassFollowsTheAppMode() {
        Intent intent = new Intent();
        // With the default appMode the launch target is BookStoreActivity; the same intent is
        // reused below, each call replacing its component.
        app.setLaunchClass(intent);
        assertEquals(BookStoreActivity.class.getName(), intent.getComponent().getClassName());

        // appMode 5 leads to MicroLibActivity with IS_PURE set, appMode 1 to BookSetActivity.
        app.appMode = 5;
        app.setLaunchClass(intent);
        assertEquals(MicroLibActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("IS_PURE", false));

        app.appMode = 1;
        app.setLaunchClass(intent);
        assertEquals(BookSetActivity.class.getName(), intent.getComponent().getClassName());
    }
}
