/*
 * Keeps the app's persistent settings in one private SharedPreferences file, read and written
 * through static methods that each handle one fixed key. Writes use apply(), so a value shows in
 * memory at once and reaches disk in the background. Server configuration arrives in bulk through
 * saveConfig and is then read field by field by the getters. saveAppInfo, reportAppInfo,
 * applyAppType and resetCategoryType also push values into BaseApplication.instance.appInfo, so
 * the running app matches storage without rereading it. A key that was never written falls back to
 * that getter's default, and some defaults are computed at read time.
 */
package com.bravano.vvportal.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.quabenex.apkysf1.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.entity.AppSettings;
import com.bravano.vvportal.entity.CompanyInfo;

import java.util.ArrayList;
import java.util.List;

public final class AppPrefs {

    /**
     * Set when the class first loads, so BaseApplication.instance must already be assigned by
     * then, or class initialisation throws and AppPrefs cannot be used. Because the field is
     * public, other code can read or edit any key directly without going through these methods.
     */
    public static SharedPreferences prefs = BaseApplication.instance.getSharedPreferences("com.bravano.vvportal", Context.MODE_PRIVATE);

    /**
     * APP_HTML_DOMAIN holds the same key that saveConfig writes as a literal, so getAppHtmlDomain
     * returns the domain the server configuration supplied.
     */
    private static final String MARKET_FLAG = "market_flag";
    private static final String API_DOMAIN = "api_domain";
    private static final String APP_HTML_DOMAIN = "app_html_domain";

    private static final String CUR_VERSION = "cur_version";

    /**
     * These three private readers return "" if saveAppInfo has never run, and reportAppInfo is the
     * only method here that calls them.
     */
    private static String getAppIs() {
        return prefs.getString("app_is", "");
    }

    private static String getAppTs() {
        return prefs.getString("app_ts", "");
    }

    private static String getAppTstd() {
        return prefs.getString("app_tstd", "");
    }

    /**
     * Persists the three strings and hands them to appInfo in the same call, so the in-memory copy
     * changes at once. reportAppInfo later restores the same values from storage.
     */
    public static void saveAppInfo(String mg, String sp, String tpl) {
        prefs.edit()
                .putString("app_is", mg)
                .putString("app_ts", sp)
                .putString("app_tstd", tpl)
                .apply();
        BaseApplication.instance.appInfo.update(mg, sp, tpl);
    }

    //存在版本信息
    public static void setCurVersion(String version) {
        prefs.edit().putString(CUR_VERSION, version).apply();
    }

    public static String getCurVersion() {
        // Defaults to null, not "", so a caller can tell that no version was ever stored apart
        // from a stored empty string.
        return prefs.getString(CUR_VERSION, null);
    }

    public static long getTimestamp() {
        // Returns 0 if the key was never written, and this class has no setter for it.
        return prefs.getLong("timestamp", 0L);
    }

    public static String getUserId() {
        return prefs.getString("user_id", null);
    }

    public static void saveUserId(String userId) {
        prefs.edit().putString("user_id", userId).apply();
    }

    public static String getDeviceId() {
        return prefs.getString("device_id", null);
    }

    public static void saveDeviceId(String deviceId) {
        prefs.edit().putString("device_id", deviceId).apply();
    }

    public static boolean isPromoDbNeeded() {
        // Defaults to true, so a fresh install reports the promo database as needed.
        // clearPromoInit turns it to false, and nothing in this class turns it back to true.
        return prefs.getBoolean("promo_db_needed", true);
    }

    public static void clearPromoInit() {
        prefs.edit().putBoolean("promo_db_needed", false).apply();
    }

    public static void setNotVersion22(boolean not) {
        prefs.edit().putBoolean("is_not_version_2_2", not).apply();
    }

    public static boolean isNotVersion22() {
        return prefs.getBoolean("is_not_version_2_2", false);
    }

    public static void setAppStartTime(long startTime) {
        prefs.edit().putLong("app_start_time", startTime).apply();
    }

    public static long getAppStartTime() {
        // If no start time is stored, this returns the current time in seconds (currentTimeMillis
        // / 1000). An unset value therefore reads as "now", and its difference from the present is
        // about 0.
        return prefs.getLong("app_start_time", System.currentTimeMillis() / 1000);
    }

    public static long getGetAppInfoTime() {
        // Defaults to 0, so an unset fetch time reads as the epoch and is older than any real
        // stored time. getCompanyTime behaves the same way.
        return prefs.getLong("get_app_info_time", 0);
    }

    public static void setGetAppInfoTime(long time) {
        prefs.edit().putLong("get_app_info_time", time).apply();
    }

    public static long getCompanyTime() {
        return prefs.getLong("company_time", 0);
    }

    public static void setCompanyTime(long time) {
        prefs.edit().putLong("company_time", time).apply();
    }

    //存儲應用停止的時間
    public static void setAppStopTime(long stopTime) {
        prefs.edit().putLong("app_stop_time", stopTime).apply();
    }

    public static long getAppStopTime() {
        // If no stop time is stored, this returns the current time in seconds, just as
        // getAppStartTime does.
        return prefs.getLong("app_stop_time", System.currentTimeMillis() / 1000);
    }

    /**
     * Stores every field of the server configuration in one editor, so those keys are applied
     * together. The app type is the exception: saveAppType writes it first in its own editor.
     * Unlike applyAppType, this method does not update appInfo.
     */
    public static void saveConfig(AppSettings v) {
        saveAppType(v.appType);

        // "category_type" is always written as 2, whatever v holds. A String field of v that is
        // null removes its key, because that is what putString does with null, so the matching
        // getter returns its default again.
        prefs.edit()
                .putInt("wx_auto_register", v.wxAutoRegister)
                .putInt("scan_show_state", v.scanShowState)
                .putInt("msg_show_state", v.msgShowState)
                .putInt("login_page_state", v.loginPageState)
                .putInt("category_type", 2)
                .putString("force_update_version", v.forceUpdateVersion)
                .putString("suggest_update_version", v.suggestUpdateVersion)
                .putInt("update_flag", v.updateFlag)
                .putString("update_url", v.updateUrl)
                .putInt("search_status", v.searchStatus)
                .putString("search_text", v.searchText)
                .putInt("web_open_status", v.webOpenStatus)
                .putString("app_html_domain", v.appHtmlDomain)
                .putInt("rel_other_app_id", v.relOtherAppId)
                .putInt("rel_other_page_id", v.relOtherPageId)
                .putInt("app_channel_status", v.appChannelStatus)
                .putInt("rel_other_company_id", v.relOtherCompanyId)
                .putString("coin_name", v.coinName)
                .putInt("is_recharge", v.rechargeFlag)
                .putInt("LEARN_REPORT_STATUS", v.learnReportStatus)
                .putString("LEARN_REPORT_URL", v.learnReportUrl)
                .putInt("ASSIGNMENT_STATUS", v.assignmentStatus)
                .putString("ASSIGNMENT_URL", v.assignmentUrl)
                .putInt("BABY_STATUS", v.babyStatus)
                .putInt("SEND_USER_TAG", v.sendUserTag)
                .putInt("GRADE_STATUS", v.gradeStatus)
                .putInt("STU_NUM_STATUS", v.stuNumStatus)
                .putString("AGREEMENT_URL", v.agreementUrl)
                .putString("PRIVACY_URL", v.privacyUrl)
                .putString("TRADING_URL", v.tradingUrl)
                .putString("FEEDBACK_URL", v.feedbackUrl)
                .putInt("STAT_POST_COUNT", v.statPostCount)
                .putInt("SPLASH_AGREEMENT_PRIVACY_STATUS", v.splashAgreementPrivacyStatus)
                .putString("SPLASH_AGREEMENT_PRIVACY_URL", v.splashAgreementPrivacyUrl)
                .putString("VIP_BOOK_ICON", v.vipBookIcon)
                .putString("VIP_MANUAL_URL", v.vipManualUrl)
                .putString("VIP_AGREEMENT_URL", v.vipAgreementUrl)
                .putInt("LOGIN_TYPE", v.loginType)
                .apply();
    }

    private static void saveAppType(final int type) {
        // Uses its own editor, separate from the batch in saveConfig.
        prefs.edit().putInt("app_type", type).apply();
    }

    public static void enableApp() {
        prefs.edit().putBoolean("app_enable", true).apply();
    }

    public static boolean isAppEnable() {
        // Defaults to false. enableApp sets it to true, and no method here sets it back to false.
        return prefs.getBoolean("app_enable", false);
    }

    // Always resets to category type 2, regardless of the argument
    public static void resetCategoryType(int type) {
        prefs.edit().putInt("category_type", 2).apply();
        // Updated directly so the in-memory category matches the stored value without rereading
        // prefs.
        BaseApplication.instance.appInfo.categoryType = 2;
    }

    public static int getCategoryType() {
        // Returns 1 until saveConfig or resetCategoryType writes the key. Both of them write 2, so
        // after either has run this returns 2.
        return prefs.getInt("category_type", 1);
    }

    public static void disableRequestSsl() {
        prefs.edit().putBoolean("request_ssl", false).apply();
    }

    public static boolean isRequestSsl() {
        // Returns true until disableRequestSsl runs, and this class offers no way to turn it back
        // on.
        return prefs.getBoolean("request_ssl", true);
    }

    public static void reportAppInfo() {
        BaseApplication.instance.appInfo.update(getAppIs(), getAppTs(), getAppTstd());
    }

    /**
     * Persists the type and then updates appInfo. saveConfig only persists it.
     */
    public static void applyAppType(int type) {
        saveAppType(type);

        BaseApplication.instance.appInfo.setAppType(type);
    }

    public static int getAppType() {
        // Returns 3 when no app type has been stored.
        return prefs.getInt("app_type", 3);
    }

    public static void setPageBsName(String name) {
        prefs.edit().putString("page_bs_name", name).apply();
    }

    public static void setPageDisName(String name) {
        prefs.edit().putString("page_dis_name", name).apply();
    }

    public static void setPagePerName(String name) {
        prefs.edit().putString("page_per_name", name).apply();
    }

    public static void setPageRecName(String name) {
        prefs.edit().putString("page_rec_name", name).apply();
    }

    public static String getPageDisName() {
        // The four page-name getters fall back to a string resource when no name was stored. The
        // resource is looked up on every call, so the fallback follows the current locale.
        return prefs.getString("page_dis_name", BaseApplication.instance.getString(R.string.sts_19023));
    }

    public static String getPageBsName() {
        return prefs.getString("page_bs_name", BaseApplication.instance.getString(R.string.sts_19007));
    }

    public static String getPagePerName() {
        return prefs.getString("page_per_name", BaseApplication.instance.getString(R.string.sts_15023));
    }

    public static String getPageRecName() {
        return prefs.getString("page_rec_name", BaseApplication.instance.getString(R.string.sts_19012));

    }

    /**
     * 协议
     * */
    public static String getAgreementUrl() {
        return prefs.getString("AGREEMENT_URL", "");
    }

    public static String getPrivacyUrl() {
        return prefs.getString("PRIVACY_URL", "");
    }

    public static String getTradingUrl() {
        return prefs.getString("TRADING_URL", "");
    }


    public static int getPackagePage() {
        return prefs.getInt("package_page", 0);
    }

    public static void setPackagePage(int page) {
        prefs.edit().putInt("package_page", page).apply();
    }


    public static void saveCompanyInfo(final String name, final String thumb, final String tel, final String mail) {
        prefs.edit()
                .putString("company_name", name)
                .putString("company_logo", thumb)
                .putString("company_tel", tel)
                .putString("company_mail", mail)
                .apply();
    }

    public static String[] getCompanyInfo() {
        // Builds a new array in the order name, logo, tel, mail, the same order as
        // saveCompanyInfo's parameters (its thumb argument is stored as the logo). An entry that
        // was never stored comes back as "", not null.
        String[] back = new String[4];
        back[0] = prefs.getString("company_name", "");
        back[1] = prefs.getString("company_logo", "");
        back[2] = prefs.getString("company_tel", "");
        back[3] = prefs.getString("company_mail", "");
        return back;
    }

    public static void setOldDbDeleted() {
        prefs.edit().putBoolean("old_db_deleted", true).apply();
    }

    public static boolean isOldDbDeleted() {
        return prefs.getBoolean("old_db_deleted", false);
    }

    public static String getApiDomain() {
        // Returns null when no domain is stored, so callers must handle that case.
        return prefs.getString(API_DOMAIN, null);
    }

    public static void setApiDomain(String domain) {
        prefs.edit().putString(API_DOMAIN, domain).apply();
    }

    /** Where the WeChat OAuth calls go; WeChat's own API until a run points it elsewhere. */
    public static String getWxApiDomain() {
        return prefs.getString("wx_api_domain", "https://api.weixin.qq.com");
    }

    public static void setWxApiDomain(String base) {
        prefs.edit().putString("wx_api_domain", base).apply();
    }

    /** The token and company ids the server issued (setToken), kept across starts. */
    public static void saveTokenInfo(CompanyInfo info) {
        prefs.edit()
                .putString("token", info.token)
                .putInt("company_id", info.companyId)
                .putString("company_identifier", info.companyIdentifier)
                .putString("app_identifier", info.appIdentifier)
                .putInt("ori_password", info.oriPassword)
                .apply();
    }

    /**
     * Builds a new CompanyInfo on each call. If nothing was saved, the token and both identifiers
     * are "" and the two int fields are 0.
     */
    public static CompanyInfo getTokenInfo() {
        CompanyInfo info = new CompanyInfo();
        info.token = prefs.getString("token", "");
        info.companyId = prefs.getInt("company_id", 0);
        info.companyIdentifier = prefs.getString("company_identifier", "");
        info.appIdentifier = prefs.getString("app_identifier", "");
        info.oriPassword = prefs.getInt("ori_password", 0);
        return info;
    }

    /** Set when the device's token was reset: the next setToken then sends no old token. */
    public static boolean isTokenReset() {
        return prefs.getBoolean("token_reset", false);
    }

    public static String getAppHtmlDomain() {
        // Defaults to null, while the other URL getters here default to "".
        return prefs.getString(APP_HTML_DOMAIN, null);
    }

    public static String getForceUpdateVersion() {
        // Returns "-1" when no forced-update version was sent, or when saveConfig removed the key
        // by storing null. getSuggestUpdateVersion behaves the same way.
        return prefs.getString("force_update_version", "-1");
    }

    public static void setShownUpdateDialogLocalVersion(String version) {
        prefs.edit().putString("shown_update_dialog_local_version", version).apply();
    }

    public static void setShownUpdateDialogVersion(String version) {
        prefs.edit().putString("shown_update_dialog_version", version).apply();
    }

    public static String getShownUpdateDialogVersion() {
        // Both shown-update-dialog getters return "" until the matching setter has run.
        return prefs.getString("shown_update_dialog_version", "");
    }

    public static String getShownUpdateDialogLocalVersion() {
        return prefs.getString("shown_update_dialog_local_version", "");
    }

    public static String getSuggestUpdateVersion() {
        return prefs.getString("suggest_update_version", "-1");
    }

    public static int getUpdateFlag() {
        return prefs.getInt("update_flag", 0);
    }

    public static String getUpdateUrl() {
        return prefs.getString("update_url", "");
    }

    //是否开启搜索功能
    public static int getSearchStatus() {
        // Defaults to 1, and so does getWebOpenStatus, until saveConfig stores the server value.
        return prefs.getInt("search_status", 1);
    }

    public static String getSearchText() {
        return prefs.getString("search_text", "");
    }

    //开启app内web的功能
    public static int getWebOpenStatus() {
        return prefs.getInt("web_open_status", 1);
    }

    public static boolean isOpenTypeShowForce() {
        return prefs.getBoolean("open_type_show_force", false);
    }

    public static void setOpenTypeShowForce(boolean force) {
        prefs.edit().putBoolean("open_type_show_force", force).apply();
    }

    public static int getAppChannelStatus() {
        return prefs.getInt("app_channel_status", 0);
    }

    public static int getStuNumStatus() {
        return prefs.getInt("STU_NUM_STATUS", 0);
    }

    public static int getGradeStatus() {
        return prefs.getInt("GRADE_STATUS", 0);
    }

    public static int getSendUserTag() {
        return prefs.getInt("SEND_USER_TAG", 0);
    }

    public static int getLoginPageState() {
        return prefs.getInt("login_page_state", 1);
    }

    public static int getLoginType() {
        return prefs.getInt("LOGIN_TYPE", 1);
    }

    public static int getMobileNetworkState() {
        // Returns 2 until setMobileNetworkState stores a state.
        return prefs.getInt("mobile_network_state", 2);
    }

    public static void setMobileNetworkState(int state) {
        prefs.edit().putInt("mobile_network_state", state).apply();
    }

    public static int getScanShowState() {
        return prefs.getInt("scan_show_state", 1);
    }

    public static int getMsgShowState() {
        return prefs.getInt("msg_show_state", 1);
    }

    public static int getWxAutoRegister() {
        // Returns -1 until saveConfig stores the server value.
        return prefs.getInt("wx_auto_register", -1);
    }

    public static String getMarketFlag() {
        return prefs.getString(MARKET_FLAG, null);
    }

    public static void setMarketFlag(String marketFlag) {
        prefs.edit().putString(MARKET_FLAG, marketFlag).apply();
    }

    public static String getFeedbackUrl() {
        return prefs.getString("FEEDBACK_URL", "");
    }

    public static int getStatPostCount() {
        // Returns 5 until saveConfig stores the server's count.
        return prefs.getInt("STAT_POST_COUNT", 5);
    }

    /** The statistics config (JSON) the server gives: which actions are recorded. */
    public static void setStatConfig(String config) {
        prefs.edit().putString("stat_config", config).apply();
    }

    public static String getStatConfig() {
        // Returns null until setStatConfig has run.
        return prefs.getString("stat_config", null);
    }

    public static int getSeq() {
        // Returns 0 until setSeq has run.
        return prefs.getInt("seq", 0);
    }

    public static void setSeq(int newSeq) {
        prefs.edit().putInt("seq", newSeq).apply();
    }

    public static void setStatisticSendCount(int count) {
        prefs.edit().putInt("statistic_send_count", count).apply();
    }

    public static int getStatisticSendCount() {
        return prefs.getInt("statistic_send_count", 0);
    }

    public static void setStatisticSendTime(long sendTime) {
        prefs.edit().putLong("statistic_send_time", sendTime).apply();
    }

    public static long getStatisticSendTime() {
        // If no send time is stored, this returns the current time in seconds, so an unset value
        // reads as "now".
        return prefs.getLong("statistic_send_time", System.currentTimeMillis() / 1000);
    }

    public static boolean isApsKeyOn() {
        return prefs.getBoolean("KEY_APS", false);
    }

    public static void setApsKeyOn(boolean on) {
        prefs.edit().putBoolean("KEY_APS", on).apply();
    }

    public static void setDeviceDefaultOrientation(int target) {
        prefs.edit().putInt("device_default_orientation", target).apply();
    }

    public static int getDeviceDefaultOrientation() {
        // Returns Configuration.ORIENTATION_UNDEFINED when no orientation was recorded.
        return prefs.getInt("device_default_orientation", Configuration.ORIENTATION_UNDEFINED);
    }

    public static void setServerTime(long timestamp) {
        prefs.edit().putLong("server_time", timestamp).apply();
    }

    public static long getServerTime() {
        // Falls back to the device clock in seconds when no server time was stored.
        return prefs.getLong("server_time", System.currentTimeMillis() / 1000);
    }

    //charging
    public static int getRechargeFlag() {
        return prefs.getInt("is_recharge", 0);
    }

    public static String getCoinName() {
        return prefs.getString("coin_name", "");
    }

    public static int getRelOtherAppId() {
        // The three rel-other ids each return -1 until saveConfig stores them.
        return prefs.getInt("rel_other_app_id", -1);
    }

    public static int getRelOtherPageId() {
        return prefs.getInt("rel_other_page_id", -1);
    }

    public static int getRelOtherCompanyId() {
        return prefs.getInt("rel_other_company_id", -1);
    }

    public static int getPayMethodIndex() {
        return prefs.getInt("pay_method_index", 0);
    }

    public static void setPayMethodIndex(int index) {
        prefs.edit().putInt("pay_method_index", index).apply();
    }

    public static String getLastSrcVersion() {
        return prefs.getString("last_src_version", "");
    }

    public static void setLastSrcVersion(String version) {
        prefs.edit().putString("last_src_version", version).apply();
    }

    public static void setLastClickTime(long lastClickTime) {
        prefs.edit().putLong("last_click_time", lastClickTime).apply();
    }

    public static long getLastClickTime() {
        return prefs.getLong("last_click_time", 0L);
    }


    public static String getOldVersion() {
        // If setOldVersion was never called, the result is the installed versionName, or "" when
        // that is null. Before the first store, the old version therefore equals the installed
        // one.
        final String installed = BaseApplication.instance.appInfo.versionName;

        return prefs.getString("old_version", installed == null ? "" : installed);
    }

    public static void setOldVersion(String version) {
        prefs.edit().putString("old_version", version).apply();
    }

    public static int getSplashAgreementPrivacyStatus() {
        return prefs.getInt("SPLASH_AGREEMENT_PRIVACY_STATUS", 0);
    }

    public static String getSplashAgreementPrivacyUrl() {
        return prefs.getString("SPLASH_AGREEMENT_PRIVACY_URL", "");
    }

    public static int getLearnReportStatus() {
        // Returns -1 when unset, and so does getAssignmentStatus, while getBabyStatus returns 2.
        return prefs.getInt("LEARN_REPORT_STATUS", -1);
    }

    public static String getLearnReportUrl() {
        return prefs.getString("LEARN_REPORT_URL", "");
    }

    public static String getVipBookIcon() {
        return prefs.getString("VIP_BOOK_ICON", "");
    }

    public static String getVipManualUrl() {
        return prefs.getString("VIP_MANUAL_URL", "");
    }

    public static String getVipAgreementUrl() {
        return prefs.getString("VIP_AGREEMENT_URL", "");
    }

    public static int getAssignmentStatus() {
        return prefs.getInt("ASSIGNMENT_STATUS", -1);
    }

    public static String getAssignmentUrl() {
        return prefs.getString("ASSIGNMENT_URL", "");
    }

    public static int getBabyStatus() {
        return prefs.getInt("BABY_STATUS", 2);
    }

    public static void setVersion219Stuff(int value) {
        prefs.edit().putInt("version_2_19_stuff", value).apply();
    }

    public static int getVersion219Stuff() {
        return prefs.getInt("version_2_19_stuff", 0);
    }

    public static int getViewerMenuPage(int defaultValue) {
        // The caller passes the default, so each call site decides what an unset page means.
        return prefs.getInt("viewer_menu_page", defaultValue);
    }

    public static void setViewerMenuPage(int position) {
        prefs.edit().putInt("viewer_menu_page", position).apply();
    }

    public static void setViewerEpubMenuPage(int position) {
        prefs.edit().putInt("viewer_epub_menu_page", position).apply();
    }

    public static int getViewerEpubMenuPage() {
        return prefs.getInt("viewer_epub_menu_page", 0);
    }

    public static void setMsgTime(int num, long time) {
        // The key is built from num. For example, num 3 becomes "msg_time3", so each num has its
        // own slot, and getMsgTime returns 0 for a slot that was never set.
        prefs.edit().putLong("msg_time" + num, time).apply();
    }

    public static long getMsgTime(int num) {
        return prefs.getLong("msg_time" + num, 0);
    }

    public static void saveBookBackground(int r, int g, int b, int bookId, int lessonId) {
        // Joins the color into one string. For example, 255, 240, 200 becomes "255_240_200".
        String rgb = String.valueOf(r) + "_" + String.valueOf(g) + "_" + String.valueOf(b);

        // Each of the three keys goes through its own editor and apply(), so they are written one
        // after another, not as one batch.
        prefs.edit().putString("book_background_str", rgb).apply();
        prefs.edit().putInt("book_background_p_book_id", bookId).apply();
        prefs.edit().putInt("book_background_lesson_id", lessonId).apply();
    }

    /**
     * Returns [r, g, b, bookId, lessonId] when a color is stored, and an empty list otherwise.
     */
    public static List<Integer> getBookBackground() {
        List<Integer> back = new ArrayList<>();

        final String rgb = prefs.getString("book_background_str", "");
        final int bookId = prefs.getInt("book_background_p_book_id", -1);
        final int lessonId = prefs.getInt("book_background_lesson_id", -1);

        if (rgb != null) {
            // With nothing stored, rgb is "", and splitting it gives a single element. The length
            // check below then fails and the list stays empty.
            String[] strArr = rgb.split("_");

            try {
                // If a part is not a number, parsing stops with the list partly filled. For
                // example, "12_x_3" adds 12, then throws on "x", and [12] is returned.
                if (strArr.length == 3) {
                    for (String color : strArr) {
                        back.add(Integer.parseInt(color));
                    }

                    // The ids are added only after all three colors have parsed, so a five-element
                    // list always has the ids at index 3 and 4.
                    back.add(bookId);
                    back.add(lessonId);
                }
            } catch (NumberFormatException e) {
                AppLogger.log(e);
            }
        }

        return back;
    }
}
