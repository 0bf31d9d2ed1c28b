/*
 * Sets up process-wide state when the app process starts and keeps it in public fields that other
 * code reaches through the static instance. onCreate runs a fixed sequence. It stores the
 * instance, builds the thread pools, the Volley queue, the image cache and the EventBus, then
 * loads the user id, theme colour, app, version and device info, and checks for a build change.
 * After that it creates storage folders, starts logging, syncs users when a prefs flag asks for
 * it, registers push, queues database cleanup and loads SQLCipher libraries. Later code reads and
 * writes the shared flags, records and sessions directly, queues requests through addRequest and
 * picks the launch screen, WeChat keys and badge count from the loaded settings.
 */
package com.bravano.vvportal;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.android.awsomedemo.DemoTool;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.cache.NotificationHelper;
import com.bravano.vvportal.config.AppConstants;
import com.bravano.vvportal.database.access.session.DbManager;
import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.db.sync.book.BookSyncHelper;
import com.bravano.vvportal.db.sync.user.UserSyncHelper;
import com.bravano.vvportal.display.AppDisplay;
import com.bravano.vvportal.fragment.dialog.AppDialog;
import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.helper.DeviceRegistry;
import com.bravano.vvportal.helper.NetworkState;
import com.bravano.vvportal.helper.PromoLoader;
import com.bravano.vvportal.helper.UserDataHelper;
import com.bravano.vvportal.image.ImageCache;
import com.bravano.vvportal.image.ImageCacheHelper;
import com.bravano.vvportal.image.ImageDecoder;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.logs.LogInitializer;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.model.AppInfo;
import com.bravano.vvportal.entity.BookRecord;
import com.bravano.vvportal.entity.CompanyInfo;
import com.bravano.vvportal.entity.UserSession;
import com.bravano.vvportal.baby.growth.BabyInfo;
import com.bravano.vvportal.model.ReaderSettings;
import com.bravano.vvportal.model.ThemeInfo;
import com.bravano.vvportal.multimedia.playback.model.PlaybackHandler;
import com.bravano.vvportal.api.ApiRequest;
import com.bravano.vvportal.prefs.AppPrefs;
import com.bravano.vvportal.promo.db.core.PromoDbManager;
import com.bravano.vvportal.promo.model.PromoInfo;
import com.bravano.vvportal.promo.model.PromoState;
import com.bravano.vvportal.helper.login.LoginConfigHelper;
import com.bravano.vvportal.util.IdGenerator;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.leolin.shortcutbadger.ShortcutBadger;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public final class BaseApplication extends androidx.multidex.MultiDexApplication {

    /**
     * Assigned near the start of onCreate. setPendingState dereferences it, so static helpers must
     * not be called before onCreate has run.
     */
    public static BaseApplication instance;
    public static int currentIndex = -1;
    public int appMode;
    public int flavorType;
    public PromoInfo promoInfo;
    public PromoState promoStatus;
    public boolean isNewBuild;
    public AppDialog dialog;
    public boolean isInitialized;
    public boolean dialogShown;
    public boolean loginPending;
    public boolean useSsl;
    public long timestamp;
    public int clickableTime;
    public int clickableTimeEpubx;
    public ExecutorService executor;
    public ExecutorService backgroundExecutor;
    public ImageCache imageCache;
    public ImageDecoder imageDecoder;
    public RequestQueue requestQueue;
    public ImageLoader imageLoader;
    public String userId;
    public ArrayList<String> notifyTitles;
    public ArrayList<String> notifyContents;
    public HashMap<String, PlaybackHandler> playbackHandlers;
    public ThemeInfo themeInfo;
    public AppInfo appInfo;
    public BookRecord currentRecord;
    public BookRecord previousRecord;
    public BookRecord tempRecord;
    public Bitmap cachedBitmap;
    public String deviceInfo;
    public boolean hasNetwork;
    public boolean isForeground;
    public boolean channelLoaded = false;
    public boolean bookshelfDirty = false;
    public boolean needRefreshStore = false;
    public boolean needRefreshShelf = false;
    public boolean needRefreshUser = false;
    public boolean needRefreshMessage = false;
    public ReaderSettings readerSettings = null;
    public int selectedBookId = -1;
    public int selectedChannelId = -1;
    public boolean playerActive = false;
    public boolean pendingLaunch = false;
    public int pendingSeriesId = -1;
    public boolean videoPlaying = false;
    public boolean audioPlaying = false;
    /**
     * pendingState and pendingCode are written together by setPendingState; -1 with false is the
     * cleared state that resetPendingState restores.
     */
    public boolean pendingState = false;
    public int pendingCode = -1;
    /** The server's user for this app (a guest until a login), and the guest kept beside it. */
    public UserSession userSession;
    public UserSession altUserSession;
    /** The third-party account being bound to a phone number. */
    public UserSession loginUser;
    public CompanyInfo companyInfo;
    public BabyInfo currentBaby;
    /** The next request's sequence number (X-SEQ); AppPrefs keeps it across starts. */
    public int requestSeq;
    /** A QQ sign-in was started from the login page. */
    public boolean qqLoginStarted;
    /** What the pending WeChat request is for (2: sign-in); 0 once WeChat has answered. */
    public int authType;
    /** WeChat has answered the last request. */
    public boolean authHandled;
    /** Set by a share sent to WeChat: its request type (1), and that a share is under way. */
    public int wxRequestType;
    public boolean isWxSharing;

    static {
        // Runs when the class is initialised, before onCreate, so every SmartRefreshLayout created
        // later in the process gets these header and footer builders without setting its own.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> createHeader(context, layout));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> createFooter(context, layout));
    }

    private void initPlaceholder() {
    }

    /**
     * Runs on the executor. The session is closed in finally, so it is released even if removing
     * expired entries or refreshing throws.
     */
    private static void saveCache() {
        DbSession connection = DbManager.getInstance().openDatabase();

        try {
            BookSyncHelper.getInstance().removeExpired(connection);
            BookSyncHelper.getInstance().refresh(connection);
        } catch (Exception e) {
            AppLogger.logError(e);
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * Runs once: the prefs flag is written only after both deletes succeed, so an exception thrown
     * before it leaves the flag unset and the cleanup is tried again on the next start. The
     * storage folders are recreated straight after the cache is cleared.
     */
    private void clearOldDatabases() {
        try {
            if (!AppPrefs.isOldDbDeleted()) {
                this.deleteDatabase("startiadownload.db");
                this.deleteDatabase("vvportal_2_2.db");
                AppPrefs.setOldDbDeleted();
                CacheFiles.clearCache();
                CacheFiles.createStorageDirs();
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * The footer's arrow and progress drawables are 20 units, larger than the header's 14.
     */
    private static RefreshFooter createFooter(Context context, RefreshLayout layout) {
        return new ClassicsFooter(context).setDrawableSize(20.0f);
    }

    /**
     * Hands the count and notification to ShortcutBadger, with the application instance as the
     * context.
     */
    public static void showBadgeNotification(int count, Notification notification) {
        ShortcutBadger.applyNotification(instance, notification, count);
    }

    private void logStartup() {
        AppLogger.log("====================");
        AppLogger.log("application create");
        AppLogger.log("density->" + AppDisplay.getDisplayMetrics().density);
        AppLogger.log("====================");
    }

    public static void setPendingState(int code, boolean state) {
        BaseApplication app = instance;
        app.pendingState = state;
        app.pendingCode = code;
    }

    /**
     * True if the launcher supports badge counters. Otherwise the result of removeCount is used
     * instead, which also clears any badge as a side effect.
     */
    public static boolean isBadgeSupported() {
        return ShortcutBadger.isBadgeCounterSupported(instance) || ShortcutBadger.removeCount(instance);
    }

    /**
     * The layout's primary colours are set here, so every layout that gets a default header also
     * takes these two colours. The title text is 14 and the time text 12.
     */
    private static RefreshHeader createHeader(Context context, RefreshLayout layout) {
        layout.setPrimaryColorsId(com.quabenex.apkysf1.R.color.c_f3f3f3, com.quabenex.apkysf1.R.color.common_title_color);
        ClassicsHeader header = new ClassicsHeader(context);
        header.setTextSizeTitle(14.0f);
        header.setTextSizeTime(12.0f);
        return header.setDrawableSize(14.0f);
    }

    /**
     * Returns false, so onCreate always runs its full setup.
     */
    private boolean shouldSkipInit() {
        return false;
    }

    private void loadDatabaseLibs() {
        SQLiteDatabase.loadLibs(this);
    }

    /**
     * Has to run before initStorage, which queues work on executor, and before any addRequest
     * call, which needs requestQueue. installDefaultEventBus fails if the default EventBus has
     * already been created, so this must precede any EventBus.getDefault() call.
     */
    private void initFlags() {
        isInitialized = true;
        useSsl = AppPrefs.isRequestSsl();
        requestSeq = AppPrefs.getSeq();
        // These three values come from integer resources, so each build's resources decide them.
        // isModeOne, isModeTwo and isModeThree, and through them the WeChat keys, all depend on
        // flavorType.
        clickableTime = this.getResources().getInteger(com.quabenex.apkysf1.R.integer.clickable_time);
        clickableTimeEpubx = this.getResources().getInteger(com.quabenex.apkysf1.R.integer.clickable_time_epubx);
        flavorType = this.getResources().getInteger(com.quabenex.apkysf1.R.integer.flavor_type);
        timestamp = AppPrefs.getTimestamp();
        // Two separate cached pools. Startup's cleanup and cache saving use executor, so long work
        // placed on backgroundExecutor does not hold them up.
        executor = Executors.newCachedThreadPool();
        backgroundExecutor = Executors.newCachedThreadPool();
        imageCache = new ImageCache();
        imageDecoder = new ImageDecoder();
        requestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(requestQueue, new ImageCacheHelper());
        notifyTitles = new ArrayList<>();
        notifyContents = new ArrayList<>();
        playbackHandlers = new HashMap<>();
        org.greenrobot.eventbus.EventBus.builder().addIndex(new VVPAppEventBus()).installDefaultEventBus();
    }

    /**
     * Falls back to a generated id bounded by Integer.MAX_VALUE, or "1" if generation yields an empty
     * string. The result is persisted so later launches reuse it.
     */
    private void loadUserId() {
        userId = AppPrefs.getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = IdGenerator.generateId(Integer.MAX_VALUE);
            if (TextUtils.isEmpty(userId)) {
                userId = "1";
            }
            AppPrefs.saveUserId(userId);
        }
    }

    /**
     * The theme colour is the top-left pixel of the app_theme_pixel image, so changing that image
     * changes the colour that ThemeInfo carries.
     */
    private void initTheme() {
        themeInfo = new ThemeInfo();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScreenDensity = 1;
        Bitmap pixel = BitmapFactory.decodeResource(this.getResources(), com.quabenex.apkysf1.R.mipmap.app_theme_pixel,
                options);
        themeInfo.themeColor = pixel.getPixel(0, 0);
    }

    /**
     * packageName must be set before initVersion, which looks the package up by it. Channel and
     * company ids start at "-1". The device model joins model and OS release, so a model X on
     * release 13 gives "X_13".
     */
    private void initAppInfo() {
        appInfo = new AppInfo();
        appInfo.packageName = this.getPackageName();
        appInfo.clientCode = 0x386;
        appInfo.deviceModel = Build.MODEL + "_" + Build.VERSION.RELEASE;
        appInfo.channelId = "-1";
        appInfo.companyId = "-1";
        initVersion();
        initDeviceId();
        // companyInfo comes back from prefs, and osEdition is overwritten with the running OS
        // release on every start.
        companyInfo = AppPrefs.getTokenInfo();
        companyInfo.osEdition = Build.VERSION.RELEASE;
    }

    /**
     * lastVersion is traced as follows. On first run nothing is saved, so old, current and
     * lastVersion all become the installed version. On an upgrade from 1.0 to 1.1, old becomes
     * 1.0, current becomes 1.1 and lastVersion is 1.0. When the version is unchanged, lastVersion
     * is the old version saved earlier. If the package lookup fails, "0" is used.
     */
    private void initVersion() {
        String version = "0";
        try {
            version = this.getPackageManager().getPackageInfo(appInfo.packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logError(e);
        }

        String savedVersion = AppPrefs.getCurVersion();
        if (TextUtils.isEmpty(savedVersion)) {
            AppPrefs.setOldVersion(version);
            AppPrefs.setCurVersion(version);
            appInfo.lastVersion = version;
        } else if (!savedVersion.equals(version)) {
            AppPrefs.setOldVersion(savedVersion);
            AppPrefs.setCurVersion(version);
            appInfo.lastVersion = savedVersion;
        } else {
            appInfo.lastVersion = AppPrefs.getOldVersion();
        }

        appInfo.versionName = version;
    }

    /**
     * The stored id is compared with a freshly computed one. If nothing is stored, the new id is
     * used and saved. If both are equal, the method returns without writing. If they differ,
     * DeviceRegistry receives the stored id and the new one is saved, but appInfo.deviceId keeps
     * the stored id for the rest of this run.
     */
    private void initDeviceId() {
        appInfo.deviceId = AppPrefs.getDeviceId();
        String currentId = DemoTool.socialETeemo();
        if (TextUtils.isEmpty(appInfo.deviceId)) {
            appInfo.deviceId = currentId;
        } else {
            if (appInfo.deviceId.equals(currentId)) {
                return;
            }

            DeviceRegistry.getInstance().replaceDeviceId(appInfo.deviceId);
        }

        AppPrefs.saveDeviceId(currentId);
    }

    private void initStorage() {
        checkDatabases();
        startDbCleanup();
        startCacheSave();
    }

    /**
     * Only checks while the flag is false. If vvportal_2_2.db is still present it returns and
     * leaves the flag false; otherwise the flag is set once and the scan stops for good. This runs
     * before startDbCleanup queues the delete, so the scan sees the file list before that cleanup.
     */
    private void checkDatabases() {
        if (!AppPrefs.isNotVersion22()) {
            String[] databases = this.databaseList();
            if (databases != null) {
                for (String database : databases) {
                    if (database.equals("vvportal_2_2.db"))
                        return;
                }
            }

            AppPrefs.setNotVersion22(true);
        }
    }

    private void startDbCleanup() {
        executor.execute(() -> clearOldDatabases());
    }

    private void startCacheSave() {
        executor.execute(() -> saveCache());
    }

    private boolean isModeOne() {
        return this.flavorType == 1;
    }

    private boolean isModeTwo() {
        return flavorType == 2;
    }

    private boolean isModeThree() {
        return flavorType == 3;
    }

    /**
     * Synchronized so that two callers cannot open and close the promo database over each other. A
     * failed open is reported and loading is still tried, and close runs in finally. If
     * loadPromoState throws, promoInfo is already the new value while promoStatus keeps its old
     * one.
     */
    public synchronized void initPromoData() {
        try {
            PromoDbManager.getInstance().open(PromoDbManager.getHelper());
        } catch (SQLException e) {
            e.printStackTrace();
            PromoDbManager.handleError(e);
        }

        try {
            promoInfo = PromoLoader.loadPromoInfo();
            promoStatus = PromoLoader.loadPromoState();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            PromoDbManager.getInstance().close();
        }
    }

    /**
     * Book-store mode takes precedence over micro-lib mode. The micro-lib branch also adds
     * IS_PURE=true and returns early; any other mode opens BookSetActivity. The caller's intent is
     * changed in place.
     */
    public void setLaunchClass(Intent intent) {
        Class target;
        if (NetworkState.isBookStoreMode()) {
            target = BookStoreActivity.class;
        } else if (NetworkState.isMicroLibMode()) {
            intent.setClass(this, MicroLibActivity.class);
            intent.putExtra("IS_PURE", true);
            return;
        } else {
            target = BookSetActivity.class;
        }

        intent.setClass(this, target);
    }

    /**
     * Registers the record's numeric id as the push account. Nothing happens when push is turned
     * off in the login config or when record is null.
     */
    public void registerXgPush(BookRecord record) {
        if (LoginConfigHelper.isPushEnabled() && record != null) {
            XGPushManager.registerPush(this, String.valueOf(record.id), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                }
            });
        }
    }

    public void addRequest(ApiRequest request) {
        // Replaces any policy the request already had. Volley's policy here allows a 30000 ms
        // timeout and one retry, and multiplier 1.0 gives the retry 30000 + 30000 × 1.0 = 60000
        // ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        requestQueue.add(request);
    }

    public void cancelRequests(String tag) {
        // Volley's cancelAll rejects a null tag with an exception, so a null tag does nothing
        // here.
        if (tag != null) {
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * The two lists are kept index-aligned: each title sits at the same position as its content, so
     * they must always be added to and cleared together.
     */
    public void saveMessage(String title, String content) {
        notifyTitles.add(title);
        notifyContents.add(content);
    }

    public void setThirdPartySdks() {
        DemoTool.socialEJanna(this);
        DemoTool.socialEKatarina(Runtime.getRuntime());
        DemoTool.socialEAkali(this);
        DemoTool.socialEAnnie(this);
    }

    public void reserved() {
    }

    /**
     * Also clears pendingLaunch. It writes through instance, which is this object once onCreate
     * has run.
     */
    public void resetPendingState() {
        setPendingState(-1, false);
        instance.pendingLaunch = false;
    }

    public void clearPending() {
        // Both lists are cleared together to keep titles and contents aligned. The badge is then
        // set from the now-empty list, which gives a count of 0.
        notifyTitles.clear();
        notifyContents.clear();
        showBadgeNotification(notifyTitles.size(), null);
    }

    /**
     * Returns null for any flavorType other than 1, 2 or 3, and getWechatAppSecret does the same for
     * anything except 2 and 3; callers must handle null.
     */
    public String getWechatAppId() {
        if (isModeOne()) {
            return "YOUR_WECHAT_APP_ID";
        } else if (isModeTwo()) {
            return "YOUR_WECHAT_APP_ID";
        } else return isModeThree() ? "-1" : null;
    }

    public String getWechatAppSecret() {
        return isModeTwo() ? "YOUR_WECHAT_APP_SECRET" : (isModeThree() ? "-1" : null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (this.shouldSkipInit()) {
            return;
        }
        // Set before any other step, because setPendingState and initPromoDatabase read fields
        // through instance instead of this.
        instance = this;
        appMode = AppPrefs.getAppType();
        // initFlags runs first because initStorage needs executor.
        initFlags();
        loadUserId();
        initTheme();
        // Must come before initPromoDatabase, which reads instance.appInfo.registerTime.
        initAppInfo();
        checkVersionChange();
        CacheFiles.createStorageDirs();
        LogInitializer.init();
        initPromoDatabase();
        NotificationHelper.createNotificationChannel();
        registerXgPush(currentRecord);
        // Queues the database cleanup and cache saving on executor, so they run alongside the rest
        // of onCreate. checkDatabases runs first, before those tasks are queued.
        initStorage();
        loadDatabaseLibs();
        setThirdPartySdks();
        logStartup();
        initPlaceholder();
    }

    // Marks whether the stored build tag differs from the current one, then stores the current tag.
    private void checkVersionChange() {
        String savedTag = AppPrefs.getLastSrcVersion();
        // A saved tag that is empty, or that differs from BUILD_TAG, gives true. An equal tag
        // gives false.
        this.isNewBuild = TextUtils.isEmpty(savedTag) || !savedTag.equals(AppConstants.BUILD_TAG);
        AppPrefs.setLastSrcVersion(AppConstants.BUILD_TAG);
    }

    private void initPromoDatabase() {
        // The prefs flag is cleared inside the try before the sync starts, so a sync that throws
        // is not run again on the next start. The session is closed in finally.
        if (AppPrefs.isPromoDbNeeded()) {
            DbSession session = DbManager.getInstance().openDatabase();

            try {
                AppPrefs.clearPromoInit();
                UserSyncHelper.getInstance().sync(session);
                // On the first start sync finds no current user in the new database, so this
                // branch saves a default user.
                if (instance.currentRecord == null) {
                    UserDataHelper.saveUser(session, null, null, false);
                }

                // When no register time is known, both timestamps get the same current time in
                // milliseconds.
                if (TextUtils.isEmpty(instance.appInfo.registerTime)) {
                    String now = String.valueOf(System.currentTimeMillis());
                    UserDataHelper.saveTimestamps(now, now);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DbManager.getInstance().closeDatabase();
            }
        }
    }
}
