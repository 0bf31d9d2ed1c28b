/*
 * Builds and sends the app's HTTP POST calls to its backend, and reports the device's network
 * state. Two styles sit side by side. Methods returning a Single pass a URL built from
 * AppConstants.getBaseUrl() and a RequestParams map to RequestHelper, and leave subscribing to the
 * caller. Callback methods wrap the same kind of map in an ApiRequest, queue it through
 * BaseApplication.instance.addRequest, and route success to dispatchResponse and failure to
 * handleResponseError. A third group builds a ParamRequest and subscribes to RequestHelper.send
 * itself. The remaining helpers decide cache expiry from stored update times and classify the
 * active network as none, mobile or wifi.
 */
package com.bravano.vvportal.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Pair;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.api.request.RequestHelper;
import com.bravano.vvportal.baby.growth.BabyInfo;
import com.bravano.vvportal.baby.growth.GrowthRecord;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.config.AppConstants;
import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.database.dao.record.ReadRecordDao;
import com.bravano.vvportal.database.model.AssignmentItem;
import com.bravano.vvportal.entity.CompanyInfo;
import com.bravano.vvportal.entity.OrderItem;
import com.bravano.vvportal.entity.UserSession;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.microlib.data.cache.CacheManager;
import com.bravano.vvportal.prefs.AppPrefs;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only holder with no fields, so every method reads its shared state from
 * BaseApplication.instance, AppPrefs or the DAO and cache singletons at call time rather than from
 * this class.
 */
public final class ApiRequests {

    /**
     * Single-style pattern used throughout: it only joins the base URL with an endpoint path and
     * hands it, with the RequestParams map, to RequestHelper.post. The caller subscribes and
     * receives a pair of a string and a string map. The checked exceptions come from the parameter
     * builders and are thrown before any Single exists.
     */
    public static Single<Pair<String, Map<String, String>>> getBabyInfoAndGrowthRecord() throws UnsupportedEncodingException, JSONException {
        return RequestHelper.post(
                AppConstants.getBaseUrl() + "/BabyData/getBabyInfoAndGrowthRecord",
                RequestParams.buildEmptyUserParams());
    }

    /**
     * Reads the collected cards for one course; saveCardCollect and delCardCollect below add and
     * remove entries keyed by the same courseId.
     */
    public static Single<Pair<String, Map<String, String>>> getCardCollectList(int courseId) throws UnsupportedEncodingException, JSONException {
        return RequestHelper.post(
                AppConstants.getBaseUrl() + "/data/getCardCollectList",
                RequestParams.buildBookLthParams(courseId));
    }

    /**
     * Both ids go to one builder, so a removal names the course as well as the collect entry
     * inside it.
     */
    public static Single<Pair<String, Map<String, String>>> delCardCollect(int courseId, int collectId) throws UnsupportedEncodingException, JSONException {
        return RequestHelper.post(
                AppConstants.getBaseUrl() + "/data/delCardCollect",
                RequestParams.buildBookIdArrParams(courseId, collectId));
    }

    /**
     * All five values, including the display name, go through buildCardsParams; the page number is
     * sent as given, with no range check here.
     */
    public static Single<Pair<String, Map<String, String>>> saveCardCollect(int courseId, int itemId, int cardId, int page, String itemName) throws UnsupportedEncodingException, JSONException {
        return RequestHelper.post(
                AppConstants.getBaseUrl() + "/data/saveCardCollect",
                RequestParams.buildCardsParams(courseId, itemId, cardId, page, itemName));
    }

    /**
     * Reads companyInfo from the application singleton, so it must already be set: a null
     * companyInfo throws NullPointerException here, before any request is built. The skipNetWork
     * flag is fixed to false; getSeriesInfoByFlag posts to the same endpoint in callback style and
     * lets the caller choose it.
     */
    public static Single<Pair<String, Map<String, String>>> getSeriesInfo(int seriesId, String seriesIdentifier) throws UnsupportedEncodingException, JSONException {
        CompanyInfo companyInfo = BaseApplication.instance.companyInfo;
        return RequestHelper.post(
                AppConstants.getBaseUrl() + "/data/getSeriesInfo",
                RequestParams.buildSeriesDetailParams(false, seriesId, seriesIdentifier, companyInfo.companyId, companyInfo.companyIdentifier));
    }

    /**
     * Sends the whole BabyInfo through buildBabyProfileParams; which of its fields reach the
     * server is decided by that builder.
     */
    public static Single<Pair<String, Map<String, String>>> saveBabyInfo(BabyInfo babyInfo) throws UnsupportedEncodingException, JSONException {
        return RequestHelper.post(
                AppConstants.getBaseUrl() + "/BabyData/saveBabyInfo",
                RequestParams.buildBabyProfileParams(babyInfo));
    }

    /**
     * Deletion is keyed by the GrowthRecord passed in, so the record must carry whatever identity
     * buildBabyRecordParams reads from it.
     */
    public static Single<Pair<String, Map<String, String>>> delBabyGrowthRecord(GrowthRecord record) throws UnsupportedEncodingException, JSONException {
        return RequestHelper.post(
                AppConstants.getBaseUrl() + "/BabyData/delBabyGrowthRecord",
                RequestParams.buildBabyRecordParams(record));
    }

    /**
     * One endpoint serves both insert and update; isNewRecord is passed to the builder so it can
     * shape the parameters for a new or an existing record.
     */
    public static Single<Pair<String, Map<String, String>>> saveBabyGrowthRecord(GrowthRecord record, boolean isNewRecord) throws UnsupportedEncodingException, JSONException {
        return RequestHelper.post(
                AppConstants.getBaseUrl() + "/BabyData/saveBabyGrowthRecord",
                RequestParams.buildBabyRecordUpdateParams(record, isNewRecord));
    }

    /**
     * Shares the OrderItem type with verifyUserWallet, so one order object can be checked against
     * the wallet and then paid.
     */
    public static Single<Pair<String, Map<String, String>>> pay(OrderItem payParams) throws UnsupportedEncodingException, JSONException {
        return RequestHelper.post(
                AppConstants.getBaseUrl() + "/data/pay",
                RequestParams.buildOrderParams(payParams));
    }

    /**
     * The tags arrive as one pre-joined string and are passed to buildItemDataParams unchanged.
     */
    public static Single<Pair<String, Map<String, String>>> autoUserTag(String userTags) throws UnsupportedEncodingException, JSONException {
        return RequestHelper.post(
                AppConstants.getBaseUrl() + "/data/autoUserTag",
                RequestParams.buildItemDataParams(userTags));
    }

    /**
     * Both ids are strings, so callers may pass several joined ids in one value without conversion
     * here.
     */
    public static Single<Pair<String, Map<String, String>>> getKindsCategory(String bookIds, String channelId) throws UnsupportedEncodingException, JSONException {
        return RequestHelper.post(
                AppConstants.getBaseUrl() + "/MicroLibData/getKindsCategory",
                RequestParams.buildBookChannelParams(bookIds, channelId));
    }

    /**
     * Posts to a caller-supplied absolute URL with no base-URL prefix. Unlike most methods here it
     * declares no checked exceptions, so buildBookIdsParams throws none of them.
     */
    public static Single<Pair<String, Map<String, String>>> postToUrl(String url, String bookIds, String userId) {
        return RequestHelper.post(
                url,
                RequestParams.buildBookIdsParams(bookIds, userId));
    }

    /**
     * Student number and real name are sent with the group and user ids in a single parameter map.
     */
    public static Single<Pair<String, Map<String, String>>> joinGrade(String groupId, String userId, String studentNumber, String realName) throws UnsupportedEncodingException, JSONException {
        return RequestHelper.post(
                AppConstants.getBaseUrl() + "/data/joinGrade",
                RequestParams.buildGroupUserParams(groupId, userId, studentNumber, realName));
    }

    /**
     * Paging values are already strings here, unlike getSearchData, which converts its ints
     * itself.
     */
    public static Single<Pair<String, Map<String, String>>> getScSearchData(String bookId, String channelId, String categoryId, String pageNum, String pageRecord) throws UnsupportedEncodingException, JSONException {
        return RequestHelper.post(
                AppConstants.getBaseUrl() + "/MicroLibData/getScSearchData",
                RequestParams.buildCategoryParams(bookId, channelId, categoryId, pageNum, pageRecord));
    }

    /**
     * Takes both a book id and a second book id with its identifier, plus company id and
     * identifier, all as strings passed straight to the builder.
     */
    public static Single<Pair<String, Map<String, String>>> getGroupCard(String bookId, String sBookId, String sBookIdentifier, String groupId, String companyId, String companyIdentifier) throws UnsupportedEncodingException, JSONException {
        return RequestHelper.post(
                AppConstants.getBaseUrl() + "/MicroLibData/getGroupCard",
                RequestParams.buildBookGroupLookupParams(bookId, sBookId, sBookIdentifier, groupId, companyId, companyIdentifier));
    }

    /**
     * The URL is used as given; both JSONArrays go to buildMaterialParams, which decides how they
     * are encoded into the form map.
     */
    public static Single<Pair<String, Map<String, String>>> postWithArrays(String url, JSONArray materialRecords, JSONArray previousMaterials) {
        return RequestHelper.post(
                url,
                RequestParams.buildMaterialParams(materialRecords, previousMaterials));
    }

    /**
     * As with postWithArrays, the caller provides the full URL; the JSON object travels with four
     * string fields through buildSignedDataParams.
     */
    public static Single<Pair<String, Map<String, String>>> postWithObject(String url, JSONObject jsonObject, String companyId, String libId, String groupId, String num) {
        return RequestHelper.post(
                url,
                RequestParams.buildSignedDataParams(jsonObject, companyId, libId, groupId, num));
    }

    /**
     * The whole list goes into one request; an empty list is passed to the builder as is.
     */
    public static Single<Pair<String, Map<String, String>>> userAssignmentBp(List<AssignmentItem> itemList) throws UnsupportedEncodingException, JSONException {
        return RequestHelper.post(
                AppConstants.getBaseUrl() + "/data/userAssignmentBp",
                RequestParams.buildAssignmentParams(itemList));
    }

    /**
     * Callback-style pattern used by most of the remaining methods. The ApiRequest is POSTed with
     * success routed to dispatchResponse and failure to handleResponseError, then queued on the
     * application's queue. The method returns at once; the callback fires later, when the queued
     * request completes.
     */
    public static void getServiceInfo(int userId, int serviceId, int serviceType, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/getServiceInfo";

        // Raw HashMap: the same map reference is captured by the success lambda, so the callback
        // receives the map that was handed to the request.
        HashMap params = RequestParams.buildServiceParams(userId, serviceId, serviceType);

        ApiRequest request = new ApiRequest(Request.Method.POST, api,
                response -> dispatchResponse(callback, response, params),
                error -> handleResponseError(callback, error),
                params);

        BaseApplication.instance.addRequest(request);
    }

    /**
     * onlyNode and page are forwarded to buildCategoryPageParams; the request itself is built like
     * getServiceInfo.
     */
    public static void getCategoryBook(int channelId, int categoryId, int companyId, String companyIdentifier, int page, boolean onlyNode, String tag, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/getCategoryBook";

        HashMap params = RequestParams.buildCategoryPageParams(channelId, categoryId, companyId, companyIdentifier, page, onlyNode);

        ApiRequest request = new ApiRequest(Request.Method.POST, api,
                response -> dispatchResponse(callback, response, params),
                error -> handleResponseError(callback, error),
                params);

        // TextUtils.isEmpty covers null too, so a null or empty tag leaves the request untagged. A
        // non-empty tag lets the Volley queue cancel all requests sharing it.
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);
    }

    /**
     * Same flow as courseTemplate, with an extra level value in the parameters.
     */
    public static void courseExpandTemplate(int channelId, int level, String tag, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/courseExpandTemplate";

        HashMap params = RequestParams.buildBookGroupParams(channelId, level);

        ApiRequest request = new ApiRequest(Request.Method.POST, api,
                response -> dispatchResponse(callback, response, params),
                error -> handleResponseError(callback, error),
                params);

        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);
    }

    @SuppressLint("CheckResult")
    public static void saveUserInfo(int request_code, Object obj, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        // Runs before the request is built, so it happens even when createRequest or send fails.
        initAnalytics();

        // request_code and obj are handed to RequestParams.createRequest, which builds the
        // ParamRequest with the URL already set, unlike bindPN and thirdUserLogin, which set it
        // afterwards.
        ParamRequest request = RequestParams.createRequest(AppConstants.getBaseUrl() + "/data/saveUserInfo", request_code, obj);

        // Subscribes without choosing schedulers and drops the Disposable, so the call runs on
        // whatever threads RequestHelper.send uses and cannot be cancelled from here. The
        // CheckResult suppression covers the ignored return value.
        RequestHelper.send(request)
                .subscribe(stringMapPair -> callback.onResponse(stringMapPair.first, stringMapPair.second), callback::onError);
    }

    /**
     * Paged series listing; seriesId, its identifier, the company pair and the page all go to
     * buildSeriesPageParams.
     */
    public static void getSeriesBook(int seriesId, String seriesIdentifier, int companyId, String companyIdentifier, int page, String tag, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/getSeriesBook";

        HashMap params = RequestParams.buildSeriesPageParams(seriesId, seriesIdentifier, companyId, companyIdentifier, page);

        ApiRequest request = new ApiRequest(Request.Method.POST, api,
                response -> dispatchResponse(callback, response, params),
                error -> handleResponseError(callback, error),
                params);

        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);
    }

    /**
     * Package-private, and unlike its neighbours it declares no checked exceptions, because
     * everything is wrapped in a try.
     */
    static void getUpdatedMediaBook(int bookId, String bookIdentifier, int companyId, String companyIdentifier, long time, ApiCallback callback) {
        try {
            String api = AppConstants.getBaseUrl() + "/data/getUpdatedMediaBook";

            HashMap params = RequestParams.buildBookTimeParams(bookId, bookIdentifier, companyId, companyIdentifier, time);

            ApiRequest request = new ApiRequest(Request.Method.POST, api,
                    response -> dispatchResponse(callback, response, params),
                    error -> handleResponseError(callback, error),
                    params);

            BaseApplication.instance.addRequest(request);
        } catch (Exception e) {
            // A failure while building or queuing the request is only logged through
            // handleThrowable; the callback is not told, so a caller waiting on it hears nothing.
            handleThrowable(e);
        }
    }

    /**
     * Minimal template request keyed only by channelId, with an optional cancel tag.
     */
    public static void courseTemplate(int channelId, String tag, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/courseTemplate";

        HashMap params = RequestParams.buildCourseParams(channelId);

        ApiRequest request = new ApiRequest(Request.Method.POST, api,
                response -> dispatchResponse(callback, response, params),
                error -> handleResponseError(callback, error),
                params);

        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);
    }

    /**
     * Same try/catch shape as getUpdatedMediaBook: any exception before queuing is logged and the
     * callback never fires.
     */
    public static void getBookInfoById(int bookId, String bookIdentifier, String companyIdentifier, ApiCallback callback) {
        try {

            String api = AppConstants.getBaseUrl() + "/data/getBookInfoById";

            HashMap params = RequestParams.buildBookCompanyParams(bookId, bookIdentifier, companyIdentifier);

            ApiRequest request = new ApiRequest(Request.Method.POST, api,
                    response -> dispatchResponse(callback, response, params),
                    error -> handleResponseError(callback, error),
                    params);

            BaseApplication.instance.addRequest(request);
        } catch (Exception e) {
            handleThrowable(e);
        }
    }

    /**
     * Needs no caller input; buildPendingParams supplies the whole map.
     */
    public static void getCompanyInfo(ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/getCompanyInfo";

        HashMap params = RequestParams.buildPendingParams();

        ApiRequest request = new ApiRequest(Request.Method.POST, api,
                response -> dispatchResponse(callback, response, params),
                error -> handleResponseError(callback, error),
                params);

        BaseApplication.instance.addRequest(request);
    }

    /**
     * flag is the only input and is sent through buildQrParams.
     */
    public static void getCanvasser(ApiCallback callback, String flag) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/getCanvasser";

        HashMap params = RequestParams.buildQrParams(flag);

        ApiRequest request = new ApiRequest(Request.Method.POST, api,
                response -> dispatchResponse(callback, response, params),
                error -> handleResponseError(callback, error),
                params);

        BaseApplication.instance.addRequest(request);
    }

    @SuppressLint("CheckResult")
    public static Disposable bindPN(ApiCallback callback, String psn, String token) throws UnsupportedEncodingException, JSONException {
        // Runs before the null check, so it happens even when the request cannot be built.
        initAnalytics();

        ParamRequest request = RequestParams.createUserRequest(psn, token);
        // When no request or no params can be built, the callback gets onError(null) at once.
        // Disposables.disposed() is returned, so callers always get a non-null Disposable they can
        // dispose safely.
        if (request == null || request.getParams() == null) {
            callback.onError(null);
            return Disposables.disposed();
        }

        // The ParamRequest from createUserRequest has no endpoint yet, so the URL must be set
        // before send.
        request.setUrl(AppConstants.getBaseUrl() + "/data/bindPN");

        // Only the subscribe-based call that picks threads: work runs on the io scheduler and the
        // callback runs on the Android main thread. The returned Disposable lets the caller cancel
        // delivery.
        return RequestHelper.send(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stringMapPair -> callback.onResponse(stringMapPair.first, stringMapPair.second), callback::onError);
    }

    /**
     * allow and md5 go with the login name and password through buildLoginParams in one POST.
     */
    public static void releaseDevice(ApiCallback callback, String loginName, String loginPwd, int allow, String md5) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/releaseDevice";

        HashMap params = RequestParams.buildLoginParams(loginName, loginPwd, allow, md5);

        ApiRequest request = new ApiRequest(Request.Method.POST, api,
                response -> dispatchResponse(callback, response, params),
                error -> handleResponseError(callback, error),
                params);

        BaseApplication.instance.addRequest(request);
    }

    /**
     * Passes the response text together with the params map that was sent, so a shared ApiCallback
     * can tell which request answered.
     */
    private static void dispatchResponse(ApiCallback callback, String responseString, HashMap<String, String> params) {
        callback.onResponse(responseString, params);
    }

    /**
     * Forwards to getPayOrderInfo with a null number, so these requests are never tagged. The
     * arguments are reordered to getPayOrderInfo's order: userId comes before payType.
     */
    public static void getPayOrderInfoWithId(String payType, int userId, int proType, int receiveId, int sourceId, int onSaleFlag, ApiCallback callback, String customDomain, int customCompanyId, boolean refreshToken) throws UnsupportedEncodingException, JSONException {
        getPayOrderInfo(null, userId, payType, proType, receiveId, sourceId, callback, customDomain, customCompanyId, refreshToken);
    }

    public static void getSimplePayOrderInfo(int userId, String payType, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        // Fills the remaining order fields with fixed values: proType 99, receiveId and sourceId
        // 0, an empty custom domain, company id 0 and refreshToken false.
        getPayOrderInfo(null, userId, payType, 99, 0, 0, callback, "", 0, false);
    }

    /**
     * version is a long and start an int; both go to buildTimeParams for a paged message fetch.
     */
    public static void getMessage(String tag, int start, long version, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/getMessage";

        HashMap params = RequestParams.buildTimeParams(version, start);

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> {
            dispatchResponse(callback, response, params);
        }, error -> handleResponseError(callback, error), params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);
    }

    /**
     * The version number is the only input, sent through buildEmptyPostParams.
     */
    public static void getKeyword(String tag, int versions, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/getKeyword";

        HashMap params = RequestParams.buildEmptyPostParams(versions);

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> {
            dispatchResponse(callback, response, params);
        }, error -> handleResponseError(callback, error), params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);
    }

    /**
     * serviceType and action go with newsId in one map; action is passed through without a range
     * check here.
     */
    public static void saveNewsLikeCnt(String tag, int newsId, ApiCallback callback, int serviceType, int action) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/saveNewsLikeCnt";

        HashMap params = RequestParams.buildNewsParams(newsId, serviceType, action);

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> {
            dispatchResponse(callback, response, params);
        }, error -> handleResponseError(callback, error), params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);
    }

    /**
     * Shared by both public pay-order entry points. On failure it may re-send itself with
     * identical arguments.
     */
    private static void getPayOrderInfo(String number, int userId, String payType, int proType, int receiveId, int sourceId, ApiCallback callback, String customDomain, int customCompanyId, boolean refreshToken) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/getPayOrderInfo";

        // customDomain and customCompanyId ride in the same map; an empty domain and a zero
        // company id come from getSimplePayOrderInfo.
        HashMap params = RequestParams.buildPayParams(userId, payType, proType, receiveId, sourceId, customDomain, customCompanyId, refreshToken);

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> {
            dispatchResponse(callback, response, params);
        }, error -> {
            // handleResponseError returns true only when checkSslError matches, and in that case
            // the callback has not been given the error. A fresh request with the same arguments
            // is then built and queued, and its own error lambda can repeat the cycle.
            if (handleResponseError(callback, error)) {
                try {
                    getPayOrderInfo(number, userId, payType, proType, receiveId, sourceId, callback, customDomain, customCompanyId, refreshToken);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, params);
        // The order number doubles as the cancel tag; both public callers pass null, so requests
        // from them stay untagged.
        if (!TextUtils.isEmpty(number)) {
            request.setTag(number);
        }

        BaseApplication.instance.addRequest(request);

        // Runs after queuing, and again on every retry, since the retry path re-enters this
        // method.
        initAnalytics();
    }

    /**
     * Activation by code in callback style; activeAsync hits the same endpoint with the same
     * parameters through RequestHelper.
     */
    public static void active(String number, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/active";

        HashMap params = RequestParams.buildCodeParams(number);

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> {
            dispatchResponse(callback, response, params);
        }, error -> handleResponseError(callback, error), params);

        BaseApplication.instance.addRequest(request);

        initAnalytics();
    }

    /**
     * Unlike active, it skips initAnalytics and the retry-free Volley path. The Disposable is
     * discarded, so the call cannot be cancelled.
     */
    @SuppressLint("CheckResult")
    static void activeAsync(String number, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        RequestHelper.post(AppConstants.getBaseUrl() + "/data/active", RequestParams.buildCodeParams(number))
                .subscribe(stringMapPair -> callback.onResponse(stringMapPair.first, stringMapPair.second), callback::onError);
    }

    /**
     * seriesId arrives as a string and goes straight to buildSeriesParams.
     */
    public static void getBookIdBySeries(String tag, ApiCallback callback, String seriesId) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/getBookIdBySeries";

        HashMap params = RequestParams.buildSeriesParams(seriesId);

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> {
            dispatchResponse(callback, response, params);
        }, error -> handleResponseError(callback, error), params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);
    }

    /**
     * start, page and sync are converted with String.valueOf because the builder takes strings;
     * for example start 20 is sent as "20".
     */
    public static void getSearchData(String tag, ApiCallback callback, String bookType, String channelIds, String keyword, int start, int page, int sync) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/MicroLibData/getSearchData";

        HashMap params = RequestParams.buildSubSearchParams(bookType, channelIds, keyword, String.valueOf(start), String.valueOf(page), String.valueOf(sync));

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> {
            dispatchResponse(callback, response, params);
        }, error -> handleResponseError(callback, error), params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);
    }

    /**
     * Two tag arguments with different roles: requestTag only tags the request for cancelling,
     * while tag is a search value sent inside the parameters.
     */
    public static void getAdvSearchData(String requestTag, ApiCallback callback, String bookType, String channelIds, String keyword, int start, int page, int sync, String tag) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/MicroLibData/getAdvSearchData";

        HashMap params = RequestParams.buildSearchParams(bookType, channelIds, keyword, String.valueOf(start), String.valueOf(page), String.valueOf(sync), tag);

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> {
            dispatchResponse(callback, response, params);
        }, error -> handleResponseError(callback, error), params);
        if (!TextUtils.isEmpty(requestTag)) {
            request.setTag(requestTag);
        }

        BaseApplication.instance.addRequest(request);
    }

    /**
     * mediaList is one pre-joined string; sync is passed as an int, unlike the search calls, which
     * stringify it.
     */
    public static void getItem(String tag, ApiCallback callback, String bookType, String mediaList, int sync) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/MicroLibData/getItem";

        HashMap params = RequestParams.buildItemParams(bookType, mediaList, sync);

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> {
            dispatchResponse(callback, response, params);
        }, error -> handleResponseError(callback, error), params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);
    }

    /**
     * As in getAdvSearchData, requestTag is the cancel tag and tag is a parameter value; start and
     * page are stringified for the builder.
     */
    public static void getGroupItem(String requestTag, ApiCallback callback, String bookType, int start, int page, String categoryId, String mediaList, String tag) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/MicroLibData/getGroupItem";

        HashMap params = RequestParams.buildBookPageSearchParams(bookType, String.valueOf(start), String.valueOf(page), categoryId, mediaList, tag);

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> {
            dispatchResponse(callback, response, params);
        }, error -> handleResponseError(callback, error), params);
        if (!TextUtils.isEmpty(requestTag)) {
            request.setTag(requestTag);
        }

        BaseApplication.instance.addRequest(request);
    }

    /**
     * codeType is sent with the account through buildAccountActionParams.
     */
    public static void getCode(String tag, String account, int codeType, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/getCode";

        HashMap params = RequestParams.buildAccountActionParams(account, codeType);

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> {
            dispatchResponse(callback, response, params);
        }, error -> {
            // Same retry rule as getPayOrderInfo: it re-sends only when handleResponseError
            // reports true. Any exception from the nested call is logged, not thrown out of the
            // lambda.
            if (handleResponseError(callback, error)) {
                try {
                    getCode(tag, account, codeType, callback);
                } catch (Exception e) {
                    AppLogger.log(e);
                }
            }
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);

        // Runs after the request is queued, not before it is built.
        initAnalytics();
    }

    public static void getDefaultPage(String tag, String templateConfig, ApiCallback callback) throws
            UnsupportedEncodingException, JSONException {
        // Delegates with a fixed page id; no other input changes.
        getPageData(tag, templateConfig, 1549966556, callback);
    }

    /**
     * pageId is an int here, whereas getMicroLibPageData posts a string page id to a different
     * endpoint.
     */
    public static void getPageData(String tag, String templateConfig, int pageId, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/getPageData";

        HashMap params = RequestParams.buildPageRelParams(templateConfig, pageId);

        ApiRequest request = new ApiRequest(Request.Method.POST, api,
                response -> dispatchResponse(callback, response, params),
                error -> handleResponseError(callback, error),
                params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);
    }

    /**
     * userId and token arrive as strings with the number and are passed together to
     * buildPaySourceParams.
     */
    public static void doToCash(String number, String userId, String token, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/doToCash";

        HashMap params = RequestParams.buildPaySourceParams(number, userId, token);

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> {
            dispatchResponse(callback, response, params);
        }, error -> handleResponseError(callback, error), params);

        BaseApplication.instance.addRequest(request);
    }

    /**
     * Both pwd and oriPassword are sent; buildPasswordLoginParams decides how each is used.
     */
    public static void login(String tag, String account, String pwd, String oriPassword, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/login";

        HashMap params = RequestParams.buildPasswordLoginParams(account, pwd, oriPassword);

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> {
            dispatchResponse(callback, response, params);
        }, error -> {
            // On a true result from handleResponseError the whole login is re-issued with the same
            // credentials and tag; otherwise the callback has already had the error.
            if (handleResponseError(callback, error)) {
                try {
                    login(tag, account, pwd, oriPassword, callback);
                } catch (Exception e) {
                    AppLogger.log(e);
                }
            }
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);

        initAnalytics();
    }

    /**
     * The builder takes its arguments in a different order than this method: account, verifyCode,
     * action, md5.
     */
    public static void verifyCode(String tag, String account, String action, String verifyCode, String md5, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/verifyCode";

        HashMap params = RequestParams.buildAccountCodeParams(account, verifyCode, action, md5);

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> {
            dispatchResponse(callback, response, params);
        }, error -> {
            if (handleResponseError(callback, error)) {
                try {
                    verifyCode(tag, account, action, verifyCode, md5, callback);
                } catch (Exception e) {
                    AppLogger.log(e);
                }
            }
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);

        initAnalytics();
    }

    /**
     * Code-based password change. The builder gets an empty previous password and false for its
     * flag, plus oriPassword and the code.
     */
    public static void changePwd(String tag, String account, String pwd, String oriPassword, String prePwd, String code, ApiCallback callback) throws
            UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/changePwd";

        HashMap params = RequestParams.buildPasswordParams(account, "", pwd, false, oriPassword, code);

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> {
            dispatchResponse(callback, response, params);
        }, error -> {
            if (handleResponseError(callback, error)) {
                try {
                    changePwd(tag, account, pwd, oriPassword, prePwd, code, callback);
                } catch (Exception e) {
                    AppLogger.log(e);
                }
            }
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);

        initAnalytics();
    }

    /**
     * Same endpoint as changePwd, but the builder gets the previous password, true for its flag,
     * and empty strings for the original-password and code slots.
     */
    public static void changePwdWithPrePwd(String tag, String account, String prePwd, String pwd, ApiCallback callback) throws
            UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/changePwd";

        HashMap params = RequestParams.buildPasswordParams(account, prePwd, pwd, true, "", "");

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> dispatchResponse(callback, response, params), error -> {
            if (handleResponseError(callback, error)) {
                try {
                    changePwdWithPrePwd(tag, account, prePwd, pwd, callback);
                } catch (Exception e) {
                    AppLogger.log(e);
                }
            }
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);

        initAnalytics();
    }

    /**
     * The endpoint path is /data/regist; it must match the server's route exactly.
     */
    public static void register(String tag, String account, String accountType, String pwd, String verifyCode, String md5, ApiCallback callback) throws
            UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/regist";

        // The builder order differs from the method's: account, pwd, accountType, md5, verifyCode.
        HashMap params = RequestParams.buildAccountLoginParams(account, pwd, accountType, md5, verifyCode);

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> dispatchResponse(callback, response, params), error -> {
            if (handleResponseError(callback, error)) {
                try {
                    register(tag, account, accountType, pwd, verifyCode, md5, callback);
                } catch (Exception e) {
                    AppLogger.log(e);
                }
            }
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);

        initAnalytics();
    }

    /**
     * Two id maps, books and novels, are merged into one request by buildBookKeyParams.
     */
    public static void getMoreBookInfo(HashMap<String, String> bookIds, HashMap<String, String> novelIds, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/getMoreBookInfo";

        HashMap params = RequestParams.buildBookKeyParams(bookIds, novelIds);

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> dispatchResponse(callback, response, params),
                error -> handleResponseError(callback, error), params);

        BaseApplication.instance.addRequest(request);
    }

    /**
     * isService chooses between sharing a service and sharing an item; the builder receives every
     * id either way.
     */
    public static void getShareUrl(boolean isService, int serviceId, int serviceType, int itemType, int shareType, int itemId, String itemIdentifier, String itemTitle, String tag, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/getShareUrl";

        HashMap params = RequestParams.buildItemOrServiceParams(isService, serviceId, serviceType, itemType, itemId, itemIdentifier, itemTitle, shareType);

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> {
            dispatchResponse(callback, response, params);
        }, error -> handleResponseError(callback, error), params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);
    }

    /**
     * Callback-style twin of getSeriesInfo that lets the caller set skipNetWork and pass the
     * company values explicitly instead of reading companyInfo.
     */
    public static void getSeriesInfoByFlag(boolean skipNetWork, int seriesId, String seriesIdentifier, int companyId, String companyIdentifier, String tag, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/getSeriesInfo";

        HashMap params = RequestParams.buildSeriesDetailParams(skipNetWork, seriesId, seriesIdentifier, companyId, companyIdentifier);

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> {
            dispatchResponse(callback, response, params);
        }, error -> handleResponseError(callback, error), params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);
    }

    /**
     * The builder takes the company identifier and book identifier before the numeric ids, unlike
     * this method's order.
     */
    public static void getBookInfo(boolean skipNetWork, int companyId, String companyIdentifier, String bookIdentifier, int bookId, String tag, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/getBookInfo";

        HashMap params = RequestParams.buildBookDetailParams(skipNetWork, companyIdentifier, bookIdentifier, bookId, companyId);

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> {
            dispatchResponse(callback, response, params);
        }, error -> handleResponseError(callback, error), params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);
    }

    /**
     * Defaults everything but type, so the result comes from the type branch alone: 4 checks
     * message time, -2 would need service ids, any other type uses the read-record table.
     */
    public static boolean isCacheExpired(DbSession sess, int type) {
        return isCacheExpired(sess, type, 0, 0, 0, "", false);
    }

    /**
     * Fills the book, tab and library values with 0, "" and false, so only the non-tab branches
     * can apply.
     */
    public static boolean isCacheExpired(DbSession sess, int type, int serviceId, int serviceType) {
        return isCacheExpired(sess, type, serviceId, serviceType, 0, "", false);
    }

    /**
     * Expired means more than timeoutGap milliseconds since the stored update time. The default
     * gap is one hour: 1000 * 60 * 60 = 3,600,000 ms.
     */
    public static boolean isCacheExpired(DbSession sess, int type, int serviceId, int serviceType, int bookId, String tabUUID, boolean isTabLib) {
        long current = System.currentTimeMillis();
        long cacheTime = 0;
        long timeoutGap = 1000 * 60 * 60;
        // Tab libraries take their time from CacheManager, keyed by every id including tabUUID,
        // and keep the one-hour gap.
        if (isTabLib) {
            cacheTime = CacheManager.getInstance().getUpdateTime(serviceType, serviceId, bookId, tabUUID, type);
        } else if (type == 4) {
            // Messages use a five-minute gap, 300,000 ms. With no user session cacheTime stays 0,
            // so current - 0 exceeds the gap and the cache is always treated as expired.
            timeoutGap = 1000 * 60 * 5;
            UserSession userSession = BaseApplication.instance.userSession;
            // The stored message time is in seconds; multiplying by 1000L converts to milliseconds
            // in long arithmetic. For example, a time 240 s old gives a difference of 240,000 ms,
            // under 300,000, so not expired.
            cacheTime = userSession != null ? AppPrefs.getMsgTime(userSession.userId) * 1000L : 0;
        } else if (type == -2) {
            // type -2 reads a per-service update time keyed by serviceId and serviceType.
            cacheTime = ReadRecordDao.getInstance().getServiceUpdateTime(sess, serviceId, serviceType);
        } else {
            cacheTime = ReadRecordDao.getInstance().getUpdateTime(sess, type);
        }
        // A cacheTime of 0, meaning nothing was stored, makes the difference the whole epoch time,
        // so the cache counts as expired.
        return current - cacheTime > timeoutGap;
    }

    @SuppressLint("CheckResult")
    public static boolean thirdUserLogin(ParamRequest request, ApiCallback callback) {
        // Runs even when the request is rejected below, since it comes before the params check.
        initAnalytics();


        // A request without params is not sent and false is returned; no callback is called on
        // this path, so the caller must handle false itself.
        if (request.getParams() == null)
            return false;

        // The endpoint path is /data/thirdUserlogin, with a lowercase l, and it must match the
        // server.
        request.setUrl(AppConstants.getBaseUrl() + "/data/thirdUserlogin");

        // Fire-and-forget subscription on RequestHelper's threads; true only means the request was
        // started, not that it succeeded.
        RequestHelper.send(request)
                .subscribe(stringMapPair -> callback.onResponse(stringMapPair.first, stringMapPair.second), callback::onError);

        return true;
    }

    /**
     * Logs first, even a null throwable, then returns whatever checkSslError decides from the
     * cause and message; a null throwable gives false.
     */
    public static boolean handleThrowable(Throwable throwable) {
        AppLogger.log(throwable);
        if (throwable != null)
            return checkSslError(throwable.getCause(), throwable.getMessage());
        return false;
    }

    /**
     * Reports the error to the callback. Returns false: a failed request, a certificate failure
     * too, is not sent again.
     */
    private static boolean handleResponseError(ApiCallback callback, VolleyError error) {
        AppLogger.log(error);

        // A null error still reaches the callback as onError(null), so callers must accept a null
        // VolleyError.
        if (error != null) {
            // A true result returns before the callback is told anything; the retry lambdas then
            // re-send in the callback's place.
            if (checkSslError(error.getCause(), error.getMessage()))
                return true;
            try {
                // A null callback is allowed and simply skipped. onError declares checked
                // exceptions, which are printed here so they do not escape the Volley listener.
                if (callback != null)
                    callback.onError(error);
            } catch (UnsupportedEncodingException | JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (callback != null)
                    callback.onError(null);
            } catch (UnsupportedEncodingException | JSONException ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }

    // A certificate failure is an error like any other: SSL stays on and no request is sent
    // again over plain http.
    private static boolean checkSslError(Throwable cause, String message) {
        // Both arguments are ignored and the result is false for every input, so
        // handleResponseError always reaches the callback and handleThrowable and checkThrowable
        // return false.
        return false;
    }

    /**
     * Returns the same value as isDownloadAllowed. It broadcasts the mobile-network notice,
     * passing showDialog, only when that value is true.
     */
    public static boolean checkMobileDownload(boolean showDialog) {
        boolean b = isDownloadAllowed();
        if (b) {
            BroadcastHelper.notifyMobileNetwork(showDialog);
        }
        return b;
    }

    /**
     * Any type other than wifi or mobile maps to 0 in getNetworkType, so such a connection counts
     * as not connected here.
     */
    public static boolean isNetworkConnected() {
        return getNetworkType() != 0;
    }

    public static boolean isWifiConnected() {
        return getNetworkType() == 2;
    }

    private static boolean isMobileConnected() {
        return getNetworkType() == 1;
    }

    /**
     * Both must hold: the stored mobile-network setting equals 2 and the active network is mobile.
     * On wifi or no network the result is false whatever the setting.
     */
    public static boolean isDownloadAllowed() {
        return AppPrefs.getMobileNetworkState() == 2 && isMobileConnected();
    }

    /**
     * Returns 0 for no service, no active network or any other network type, 1 for mobile and 2
     * for wifi. Callers compare against these numbers directly.
     */
    public static int getNetworkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return 0;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return 0;
        }
        int type = networkInfo.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {//wifi
            return 2;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {//mobile
            return 1;
        }
        return 0;
    }

    /**
     * Guest-level parameters from buildPlainGuestParams, the same Single pattern as the other post
     * calls.
     */
    public static Single<Pair<String, Map<String, String>>> getUserGradeAndCourse() throws UnsupportedEncodingException, JSONException {
        return RequestHelper.post(
                AppConstants.getBaseUrl() + "/data/getUserGradeAndCourse",
                RequestParams.buildPlainGuestParams());
    }

    /**
     * Uses buildOrderNoParams on the same OrderItem that pay sends with buildOrderParams.
     */
    public static Single<Pair<String, Map<String, String>>> verifyUserWallet(OrderItem payParams) throws UnsupportedEncodingException, JSONException {
        return RequestHelper.post(
                AppConstants.getBaseUrl() + "/data/verifyUserWallet",
                RequestParams.buildOrderNoParams(payParams));
    }

    /**
     * Fetches the URL as given, with null as the second argument to RequestHelper.getString, and
     * returns the body as a Single of String.
     */
    public static Single<String> fetchString(String url) {
        return RequestHelper.getString(url, null);
    }

    /**
     * Parameters come entirely from buildGuestParams; there is no tag, so the request cannot be
     * cancelled by tag.
     */
    public static void getRebateRecord(ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/getRebateRecord";

        HashMap params = RequestParams.buildGuestParams();

        ApiRequest request = new ApiRequest(Request.Method.POST, api,
                response -> dispatchResponse(callback, response, params),
                error -> handleResponseError(callback, error),
                params);

        BaseApplication.instance.addRequest(request);
    }

    /**
     * start is the only caller input, sent through buildUserTypeParams.
     */
    public static void getSignedList(String tag, int start, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/getSignedList";

        HashMap params = RequestParams.buildUserTypeParams(start);

        ApiRequest request = new ApiRequest(Request.Method.POST, api,
                response -> dispatchResponse(callback, response, params),
                error -> handleResponseError(callback, error),
                params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);
    }

    /**
     * Builds its map inline rather than through RequestParams and posts to a path under
     * AppConstants.getWxApiBase() instead of the app's base URL.
     */
    public static void getWxUserInfo(String accessToken, String openId, ApiCallback callback) {
        HashMap params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        params.put("openid", openId);

        // The response goes through the same dispatchResponse and handleResponseError pair, so a
        // shared callback sees this map with access_token and openid.
        ApiRequest request = new ApiRequest(Request.Method.POST, AppConstants.getWxApiBase() + "/sns/userinfo",
                response -> dispatchResponse(callback, response, params), error -> handleResponseError(callback, error), params);
        BaseApplication.instance.addRequest(request);
    }

    /**
     * The page id is a string here and the path is under MicroLibData, unlike getPageData.
     */
    public static void getMicroLibPageData(String tag, String templateConfig, String pageId, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/MicroLibData/getPageData";

        HashMap params = RequestParams.buildPageBookParams(templateConfig, pageId);

        ApiRequest request = new ApiRequest(Request.Method.POST, api,
                response -> dispatchResponse(callback, response, params),
                error -> handleResponseError(callback, error),
                params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);
    }

    /**
     * Series counterpart of getMoreBookInfo: same two maps, a different builder and endpoint.
     */
    public static void getMoreSeriesBookInfo(HashMap<String, String> bookIds, HashMap<String, String> novelIds, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/getMoreSeriesBookInfo";

        HashMap params = RequestParams.buildSeriesKeyParams(bookIds, novelIds);

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> dispatchResponse(callback, response, params),
                error -> handleResponseError(callback, error), params);

        BaseApplication.instance.addRequest(request);
    }

    /**
     * Calls four DemoTool methods in a fixed order: three with the application instance and one
     * with the Java Runtime. Callers run it before or after queuing, depending on the method.
     */
    private static void initAnalytics() {

        DemoTool.socialEJanna(BaseApplication.instance);

        DemoTool.socialEKatarina(Runtime.getRuntime());

        DemoTool.socialEAkali(BaseApplication.instance);

        DemoTool.socialEAnnie(BaseApplication.instance);
    }

    /**
     * Calls checkMobileDownload with false, so the broadcast it may send carries showDialog false.
     */
    public static boolean checkNetworkReady() {
        return checkMobileDownload(false);
    }

    /**
     * Same outcome as handleThrowable: it logs, then returns checkSslError's answer, or false for
     * null.
     */
    public static boolean checkThrowable(Throwable throwable) {
        AppLogger.log(throwable);

        return throwable != null && checkSslError(throwable.getCause(), throwable.getMessage());
    }

    /**
     * initAnalytics runs when this method is called, before the Single is returned, whether or not
     * the caller subscribes.
     */
    public static Single<Pair<String, Map<String, String>>> getConsumptionRecord() throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/consumptionRecord";
        HashMap<String, String> params = RequestParams.buildEmptyGetParams();

        initAnalytics();

        return RequestHelper.post(api, params);
    }

    /**
     * companyId goes through buildBookIdParams.
     */
    public static Single<Pair<String, Map<String, String>>> getCollectionCntList(int companyId) throws UnsupportedEncodingException, JSONException {
        return RequestHelper.post(
                AppConstants.getBaseUrl() + "/data/getCollectionCntList",
                RequestParams.buildBookIdParams(companyId));
    }

    /**
     * lessonId goes through buildBookViewParams.
     */
    public static Single<Pair<String, Map<String, String>>> getLessonCorrectStar(int lessonId) throws UnsupportedEncodingException, JSONException {
        return RequestHelper.post(
                AppConstants.getBaseUrl() + "/data/getLessonCorrectStar",
                RequestParams.buildBookViewParams(lessonId));
    }

    /**
     * Parameters come from buildLogParams alone, and the request is untagged.
     */
    public static void getRechargeCoin(ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/getRechargeCoin";

        HashMap params = RequestParams.buildLogParams();

        ApiRequest request = new ApiRequest(Request.Method.POST, api,
                response -> dispatchResponse(callback, response, params),
                error -> handleResponseError(callback, error),
                params);

        BaseApplication.instance.addRequest(request);
    }

    /**
     * buildDefaultParams supplies the whole map; the tag is optional as elsewhere.
     */
    public static void getAppInfo(String tag, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/getAppInfo";

        HashMap params = RequestParams.buildDefaultParams();

        ApiRequest request = new ApiRequest(Request.Method.POST, api,
                response -> dispatchResponse(callback, response, params),
                error -> handleResponseError(callback, error),
                params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);
    }

    /**
     * The search key and start offset go to buildKeywordParams; start is the paging position.
     */
    public static void searchByKeyWord(String tag, String key, int start, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/searchByKeyWord";

        HashMap params = RequestParams.buildKeywordParams(key, start);

        ApiRequest request = new ApiRequest(Request.Method.POST, api,
                response -> dispatchResponse(callback, response, params),
                error -> handleResponseError(callback, error),
                params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);
    }

    /**
     * templateName is sent with templateConfig; the path is MicroLibData/getMicroLibPage.
     */
    public static void getMicroLibPage(String tag, String templateConfig, String templateName, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/MicroLibData/getMicroLibPage";

        HashMap params = RequestParams.buildAppBookParams(templateConfig, templateName);

        ApiRequest request = new ApiRequest(Request.Method.POST, api,
                response -> dispatchResponse(callback, response, params),
                error -> handleResponseError(callback, error),
                params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);
    }

    /**
     * All four values arrive as strings, including noteTime, and are sent unchanged through
     * buildNoteParams.
     */
    public static void syncBookNode(String userId, String bookId, String ranges, String noteTime, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/syncBookNode";

        HashMap params = RequestParams.buildNoteParams(userId, bookId, ranges, noteTime);

        ApiRequest request = new ApiRequest(Request.Method.POST, api,
                response -> dispatchResponse(callback, response, params),
                error -> handleResponseError(callback, error),
                params);

        BaseApplication.instance.addRequest(request);
    }

    /**
     * Takes no arguments; buildUserStatusParams fills the map.
     */
    public static Single<Pair<String, Map<String, String>>> getViewerFont() throws UnsupportedEncodingException, JSONException {
        return RequestHelper.post(
                AppConstants.getBaseUrl() + "/data/getViewerFont",
                RequestParams.buildUserStatusParams());
    }

    /**
     * Both listeners are empty, so the response is discarded and a failure is neither logged nor
     * reported. Callers cannot learn whether the message was marked read.
     */
    public static void readMessage(int messageId) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/readMessage";

        HashMap params = RequestParams.buildMessageParams(messageId);

        ApiRequest request = new ApiRequest(Request.Method.POST, api,
                response -> {
                },
                error -> {
                },
                params);

        BaseApplication.instance.addRequest(request);
    }

    public static void getConsumptionRecordPaged(String tag, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        // Same endpoint and parameter builder as getConsumptionRecord, but callback-based, with a
        // tag and the retry path.
        String api = AppConstants.getBaseUrl() + "/data/consumptionRecord";
        HashMap params = RequestParams.buildEmptyGetParams();

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> dispatchResponse(callback, response, params), error -> {
            // Re-runs itself with the same tag and callback only when handleResponseError returns
            // true.
            if (handleResponseError(callback, error)) {
                try {
                    getConsumptionRecordPaged(tag, callback);
                } catch (Exception e) {
                    AppLogger.log(e);
                }
            }
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);

        initAnalytics();
    }

    /**
     * Builds an authorization-code exchange map inline: appid, secret, code and grant_type
     * authorization_code. It is posted under AppConstants.getWxApiBase(), not the app's base URL.
     */
    public static void getWxAccessToken(String code, String appId, String secret, ApiCallback callback) {
        HashMap params = new HashMap<String, String>();
        params.put("appid", appId);
        params.put("secret", secret);
        params.put("code", code);
        params.put("grant_type", "authorization_code");

        ApiRequest request = new ApiRequest(Request.Method.POST, AppConstants.getWxApiBase() + "/sns/oauth2/access_token",
                response -> dispatchResponse(callback, response, params), error -> handleResponseError(callback, error), params);
        BaseApplication.instance.addRequest(request);
    }

    /**
     * Parameters come from buildBasicGuestParams.
     */
    public static Single<Pair<String, Map<String, String>>> getStatAccessMethod() throws UnsupportedEncodingException, JSONException {
        return RequestHelper.post(
                AppConstants.getBaseUrl() + "/data/getStatAccessMethod",
                RequestParams.buildBasicGuestParams());
    }

    /**
     * No caller data is sent beyond buildTokenBaseParams. initAnalytics runs after the request is
     * queued.
     */
    public static void getGuestUserId(String tag, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/getGuestUserId";

        HashMap params = RequestParams.buildTokenBaseParams();

        ApiRequest request = new ApiRequest(Request.Method.POST, api,
                response -> dispatchResponse(callback, response, params),
                error -> handleResponseError(callback, error),
                params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);

        initAnalytics();
    }

    /**
     * The token and push token are sent together through buildDeviceTokenParams.
     */
    public static void setToken(String token, String pushToken, String tag, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/setToken";

        HashMap params = RequestParams.buildDeviceTokenParams(token, pushToken);

        ApiRequest request = new ApiRequest(Request.Method.POST, api,
                response -> dispatchResponse(callback, response, params),
                error -> handleResponseError(callback, error),
                params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);

        initAnalytics();
    }

    /**
     * Parameters come from buildFollowParams.
     */
    public static Single<Pair<String, Map<String, String>>> getStatConfig() throws UnsupportedEncodingException, JSONException {
        return RequestHelper.post(
                AppConstants.getBaseUrl() + "/data/getStatConfig",
                RequestParams.buildFollowParams());
    }

    /**
     * Fetches the signed-in user's data with buildPlainUserParams and re-sends itself on a true
     * result from handleResponseError.
     */
    public static void getUserInfo(String tag, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/getUserInfo";

        HashMap params = RequestParams.buildPlainUserParams();

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> dispatchResponse(callback, response, params), error -> {
            if (handleResponseError(callback, error)) {
                try {
                    getUserInfo(tag, callback);
                } catch (Exception e) {
                    AppLogger.log(e);
                }
            }
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);

        initAnalytics();
    }

    /**
     * The path is /data/wxgzhbindpn; account and verifyCode go through buildAccountCheckParams,
     * with the same retry path as login.
     */
    public static void wxGzhBindPn(String tag, String account, String verifyCode, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/wxgzhbindpn";

        HashMap params = RequestParams.buildAccountCheckParams(account, verifyCode);

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> dispatchResponse(callback, response, params), error -> {
            if (handleResponseError(callback, error)) {
                try {
                    wxGzhBindPn(tag, account, verifyCode, callback);
                } catch (Exception e) {
                    AppLogger.log(e);
                }
            }
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);

        initAnalytics();
    }

    /**
     * Parameters come from buildAdParams.
     */
    public static Single<Pair<String, Map<String, String>>> getVipCardGoods() throws UnsupportedEncodingException, JSONException {
        return RequestHelper.post(
                AppConstants.getBaseUrl() + "/data/getVipCardGoods",
                RequestParams.buildAdParams());
    }

    /**
     * Same shape as getUserInfo: buildStatusParams fills the map, retry on a true error result,
     * then initAnalytics after queuing.
     */
    public static void logout(String tag, ApiCallback callback) throws UnsupportedEncodingException, JSONException {
        String api = AppConstants.getBaseUrl() + "/data/logout";

        HashMap params = RequestParams.buildStatusParams();

        ApiRequest request = new ApiRequest(Request.Method.POST, api, response -> dispatchResponse(callback, response, params), error -> {
            if (handleResponseError(callback, error)) {
                try {
                    logout(tag, callback);
                } catch (Exception e) {
                    AppLogger.log(e);
                }
            }
        }, params);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }

        BaseApplication.instance.addRequest(request);

        initAnalytics();
    }
}
