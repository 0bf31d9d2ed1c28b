/*
 * Builds the parameter maps and ParamRequest objects for the app's server calls. Most builders
 * start from a JSON payload that buildBaseTokenParams or buildUserBaseParams fills with company
 * and app fields, plus user fields when a session exists. They add call-specific fields, then hand
 * the payload string and a function code to putUserHeaders or putGuestHeaders. Both of those end
 * in putHeaders, which writes X- header entries, advances the shared request sequence, derives a
 * nonce and signature, and stores the payload in X-DT. All shared state is read from
 * BaseApplication.instance, and each putHeaders call increments and persists requestSeq; a few
 * builders return plain maps with no headers, and two produce multipart requests carrying a logo
 * image.
 */
package com.bravano.vvportal.api;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.api.request.FormFile;
import com.bravano.vvportal.baby.growth.BabyInfo;
import com.bravano.vvportal.baby.growth.GrowthRecord;
import com.bravano.vvportal.cache.DownloadChecks;
import com.bravano.vvportal.database.model.AssignmentItem;
import com.bravano.vvportal.util.AppContextHolder;
import com.bravano.vvportal.entity.OrderItem;
import com.bravano.vvportal.entity.UserSession;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.prefs.AppPrefs;
import com.bravano.vvportal.util.HashUtil;
import com.bravano.vvportal.util.RecordingFileUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the only shared state inside the class is dateFormat. Everything else
 * comes from BaseApplication.instance, AppPrefs and DemoTool at call time.
 */
public class RequestParams {

    /**
     * The pattern "z" formats only the time-zone name, so X-TZ gets a zone label rather than a
     * date or time. Locale.CHINA fixes the language of that label. The single static instance is
     * reused by every putHeaders call.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("z", Locale.CHINA);

    /**
     * Builds a profile-field update request: buildTypedField picks the payload from type and
     * message, and putUserHeaders signs it under one function code for all types. The server tells
     * the field apart only by the payload key, such as "birthday" or "nickname".
     */
    public static ParamRequest createRequest(String reqUrl, int type, Object message) throws UnsupportedEncodingException, JSONException {
        // A null result means an unknown type, or a nickname, student number or real name that was
        // rejected. In that case the request is returned without params or files.
        JSONObject json = buildTypedField(type, message);

        // Params and files start as null and are filled in below only when a payload exists.
        ParamRequest r = new ParamRequest(reqUrl, null, null);
        if (json != null) {
            HashMap<String, String> map = new HashMap<>();
            putUserHeaders(map, json.toString(), "72918");
            r.setParams(map);
            // type 4 uploads the cached logo file
            if (type == 4) {
                attachCachedLogo(r);
            }
        }

        return r;
    }

    /**
     * Builds the third-party login request from the stored login user and the cached bitmap, using
     * function code 72922. It returns null when app.loginUser is null, so callers must check the
     * result before sending.
     */
    static ParamRequest createUserRequest(String pn, String code) throws UnsupportedEncodingException, JSONException {
        BaseApplication app = BaseApplication.instance;
        UserSession loginUser = app.loginUser;
        if (loginUser != null) {
            return createThirdPartyLoginRequest(
                    loginUser.thirdUserToken,
                    loginUser.unionId,
                    loginUser.userType,
                    loginUser.province,
                    loginUser.sex,
                    loginUser.nickname,
                    app.cachedBitmap,
                    pn,
                    code,
                    "72922");
        }
        return null;
    }

    /**
     * Third-party login payload: token-based company fields plus the profile values passed in,
     * signed with putUserHeaders, and an optional PNG logo part. The request URL is the empty
     * string. Because putUserHeaders reads userSession, BaseApplication.instance.userSession must
     * be non-null here.
     */
    public static ParamRequest createThirdPartyLoginRequest(String thirdUserToken, String unionId, int userType,
                                                          int userProvince, int userSex, String nickname, Bitmap logo,
                                                          String pn, String code, String functionCode)
            throws UnsupportedEncodingException, JSONException {
        // buildBaseTokenParams is used instead of buildUserBaseParams, so the payload carries no
        // userId, userIdentifier or userType. The identity comes from thirdUserToken and unionId.
        JSONObject jsonObject = buildBaseTokenParams();
        jsonObject.put("thirdUserToken", thirdUserToken);
        jsonObject.put("unionId", unionId);
        jsonObject.put("userType", userType);
        jsonObject.put("province", userProvince);
        jsonObject.put("sex", userSex);
        jsonObject.put("nickname", nickname);
        // The code and pn keys are added only for non-empty values; null or "" leaves each key out
        // of the payload entirely.
        if (!TextUtils.isEmpty(code)) {
            jsonObject.put("code", code);
        }
        if (!TextUtils.isEmpty(pn)) {
            jsonObject.put("pn", pn);
        }

        HashMap<String, String> map = new HashMap<>();
        putUserHeaders(map, jsonObject.toString(), functionCode);
        HashMap<String, FormFile> mapFile = new HashMap<>();
        // The file map stays empty when logo is null or compression fails, so the request may be
        // sent with no logo part.
        attachLogo(logo, mapFile);

        return new ParamRequest("", map, mapFile);
    }

    /**
     * Renders milliseconds as a plain decimal string, for example 1234567 becomes "1234567". This
     * value is used both for X-TS and inside the nonce and signature inputs.
     */
    private static String toTimestamp(long currentTimeMillis) {
        return String.valueOf(currentTimeMillis);
    }

    /**
     * Returns only the user base payload with user headers under function code 72932; no
     * call-specific fields are added.
     */
    static HashMap<String, String> buildDefaultParams() throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72932");
        return m;
    }

    /**
     * course_id is sent as a decimal string, for example 12 becomes "12", matching how the other
     * numeric ids are sent by these builders.
     */
    static HashMap<String, String> buildCourseParams(int course_id) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("course_id", String.valueOf(course_id));
        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72958");
        return m;
    }

    static HashMap<String, String> buildBookGroupParams(int bookId, int groupId) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("bookId", String.valueOf(bookId));
        jo.put("groupId", String.valueOf(groupId));
        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72978");
        return m;
    }

    /**
     * Returns a plain map with no X- headers: the eight fields plus a signPwd computed from them.
     * The receiver must rebuild the same eight values in the same order to check it.
     */
    public static HashMap<String, String> buildSignedBookParams(int bookId, String bookIdentifier, int companyId,
                                                                String companyIdentifier, int appCompanyId, int lessonId, int sId, int userId) {

        HashMap<String, String> m = new HashMap<>();
        m.put("userId", String.valueOf(userId));
        m.put("bookId", String.valueOf(bookId));
        // String.valueOf turns a null bookIdentifier into the text "null", whereas
        // companyIdentifier is stored as-is and may stay null.
        m.put("bookIdentifier", String.valueOf(bookIdentifier));
        m.put("companyId", String.valueOf(companyId));
        m.put("companyIdentifier", companyIdentifier);
        m.put("appCompanyId", String.valueOf(appCompanyId));
        m.put("lessonId", String.valueOf(lessonId));
        m.put("s_id", String.valueOf(sId));
        // The signing input is read back from the map, so the signed text matches the sent text
        // character for character. Its order (userId, companyId, companyIdentifier, bookId,
        // bookIdentifier, lessonId, appCompanyId, s_id, then the constant) differs from the
        // insertion order; reordering it changes signPwd.
        m.put("signPwd" , DemoTool.socialESona(new String[]{
                m.get("userId"),
                m.get("companyId"),
                m.get("companyIdentifier"),
                m.get("bookId"),
                m.get("bookIdentifier"),
                m.get("lessonId"),
                m.get("appCompanyId"),
                m.get("s_id"),
                "SIGN_SALT_PLACEHOLDER"
        }));
        return m;
    }

    public static HashMap<String, String> buildBookIdParams(int bookId) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        HashMap<String, String> m = new HashMap<>();
        jo.put("bookId", String.valueOf(bookId));
        putGuestHeaders(m, jo.toString(), "72979");
        return m;
    }

    static HashMap<String, String> buildServiceParams(int userId, int serviceId, int serviceType) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserIdParams(userId);
        jo.put("serviceId", String.valueOf(serviceId));
        jo.put("serviceType", String.valueOf(serviceType));
        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72930");
        return m;
    }

    /**
     * bookId is sent as a string but cardsId and groupId as JSON numbers. idArr is an array
     * holding one object with item_id and item_name.
     */
    public static HashMap<String, String> buildCardsParams(int bookId, int item_id, int cardsId, int groupId, String item_name) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("bookId", String.valueOf(bookId));
        jo.put("cardsId", cardsId);
        jo.put("groupId", groupId);

        JSONArray ja = new JSONArray();
        JSONObject job = new JSONObject();
        job.put("item_id", item_id);
        job.put("item_name", item_name);
        ja.put(job);

        jo.put("idArr", ja);

        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72973");
        return m;
    }

    /**
     * Paged category listing signed with guest headers under function code 72908. The page number
     * is sent as a string, for example 3 becomes "3".
     */
    static HashMap<String, String> buildCategoryPageParams(int channelId, int categoryId, int companyId, String companyIden, int page, boolean onlyNode)
            throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("categoryId", String.valueOf(categoryId));
        jo.put("channelId", String.valueOf(channelId));
        jo.put("companyId", String.valueOf(companyId));
        jo.put("companyIdentifier", companyIden);
        jo.put("page", String.valueOf(page));
        // onlyNode maps to "1" when true and "2" when false; it is not sent as 0 or 1.
        jo.put("onlyNode", String.valueOf(onlyNode ? 1 : 2));

        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72908");
        return m;
    }

    /**
     * Payment request. The item type is normalised first, optional promotion fields are attached,
     * and the payload is signed with user headers under function code 72942.
     */
    static HashMap<String, String> buildPayParams(int payMethod, String itemId, int itemType, int ipId, int from, String lessonId, int partWholeStatus, boolean isTeamBuy) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        // The parameter is overwritten with the result of DownloadChecks.resolveItemType(from,
        // itemType), so the resolved type, not the caller's raw value, is sent as itemType.
        itemType = DownloadChecks.resolveItemType(from, itemType);
        jo.put("payMethod", String.valueOf(payMethod));
        jo.put("itemId", itemId);
        jo.put("itemType", String.valueOf(itemType));
        jo.put("ip_id", String.valueOf(ipId));
        jo.put("lesson_id", lessonId);
        // A team purchase forces part_whole_status to 1 whatever partWholeStatus was, and sets
        // team_buying_status to "1". Otherwise the caller's partWholeStatus and "0" are sent.
        jo.put("part_whole_status", isTeamBuy ? 1 : partWholeStatus);
        jo.put("team_buying_status", isTeamBuy ? "1" : "0");

        // Runs before promoStatus is read below. buildUserBaseParams above has already called it
        // once through buildBaseTokenParams.
        BaseApplication.instance.initPromoData();

        // Promotion fields are attached only when the promotion is enabled and its cUserId is not
        // the current user's id. For example, userId 42 against cUserId "42" compares equal and
        // the fields are left out. This reads userSession without a null check, so a session must
        // exist.
        if (BaseApplication.instance.promoStatus.isEnabled() &&
                !String.valueOf(BaseApplication.instance.userSession.userId).equals(BaseApplication.instance.promoStatus.cUserId)){
            jo.put("c_id", BaseApplication.instance.promoStatus.cId);
            jo.put("c_u_id", BaseApplication.instance.promoStatus.cUserId);
            jo.put("d_id", BaseApplication.instance.promoStatus.dId);
            jo.put("start_time", BaseApplication.instance.promoStatus.startTime);
            jo.put("end_time", BaseApplication.instance.promoStatus.endTime);
        }

        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72942");
        return m;
    }

    static HashMap<String, String> buildSeriesPageParams(int seriesId, String seriesIdentifier, int companyId, String companyIdentifier, int page)
            throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("seriesId", String.valueOf(seriesId));
        jo.put("seriesIdentifier", seriesIdentifier);
        jo.put("companyId", String.valueOf(companyId));
        jo.put("companyIdentifier", companyIdentifier);
        jo.put("page", String.valueOf(page));

        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72906");
        return m;
    }

    /**
     * Order payload built from an OrderItem. JSONObject.put replaces existing keys, so the order's
     * userId, companyId, token and appId overwrite the values set by buildUserBaseParams.
     */
    public static HashMap<String, String> buildOrderParams(OrderItem order) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        HashMap<String, String> m = new HashMap<>();
        jo.put("userId", order.userId);
        jo.put("companyId", order.companyId);
        jo.put("itemType", order.itemType);
        jo.put("itemId", order.itemId);
        jo.put("itemPeriodId", order.itemPeriodId);
        jo.put("token", order.token);
        jo.put("appId", order.appId);
        jo.put("c_id", order.cId);
        jo.put("d_id", order.dId);
        jo.put("start_time", order.startTime);
        jo.put("end_time", order.endTime);
        jo.put("distributor_id", order.distributorId);
        jo.put("promotion_id", order.promotionId);
        jo.put("lesson_id", order.lessonId);
        // Same team-buy rule as buildPayParams, except that team_buying_status is sent as the
        // number 1 or 0 rather than a string.
        jo.put("part_whole_status", order.teamBuying ? 1 : order.partWholeStatus);
        jo.put("team_buying_status", order.teamBuying ? 1 : 0);

        putUserHeaders(m, jo.toString(), "72960");
        return m;
    }

    /**
     * The three pay-source fields are written twice: as plain map entries and inside the JSON
     * payload. putUserHeaders then adds the X- entries to the same map. paysource is always 6.
     */
    public static HashMap<String, String> buildPaySourceParams(String appName, String openId, String trueName) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();

        HashMap<String, String> m = new HashMap<>();
        m.put("paysource", String.valueOf(6));
        m.put("true_name", trueName);
        m.put("openID", openId);

        jo.put("paysource", String.valueOf(6));
        jo.put("true_name", trueName);
        jo.put("openID", openId);

        putUserHeaders(m, jo.toString(), "72956");
        return m;
    }

    /**
     * The note fields go only into the plain map entries. The signed JSON payload carries just the
     * base company and user fields.
     */
    public static HashMap<String, String> buildNoteParams(String userId, String bookId, String ranges, String notetime) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();

        HashMap<String, String> m = new HashMap<>();
        m.put("userId", userId);
        m.put("b_id", bookId);
        m.put("ranges", ranges);
        m.put("notetime", notetime);

        putUserHeaders(m, jo.toString(), "72957");
        return m;
    }

    /**
     * Adds one JSON object per assignment item, in list order. An empty list sends an empty
     * assignmentData array, and a null list throws NullPointerException at the loop.
     */
    public static HashMap<String, String> buildAssignmentParams(List<AssignmentItem> lstData) throws UnsupportedEncodingException, JSONException {
        HashMap<String, String> m = new HashMap<>();
        JSONObject jsonObject = buildUserBaseParams();
        JSONArray array = new JSONArray();
        for (AssignmentItem item : lstData) {
            JSONObject object = new JSONObject();
            object.put("userId", item.userId);
            object.put("assignmentId", item.assignmentId);
            object.put("assignmentBp", item.assignmentBp);
            array.put(object);
        }
        jsonObject.put("assignmentData", array);

        putUserHeaders(m, jsonObject.toString(), "72966");
        return m;
    }

    /**
     * Returns only the two arrays serialised to strings, with no X- headers or base fields. Both
     * arrays must be non-null.
     */
    public static HashMap<String, String> buildMaterialParams(JSONArray jsonArrayCurrent, JSONArray jsonArrayPrevious) {
        HashMap<String, String> map = new HashMap<>();
        map.put("previousMaterialList", jsonArrayPrevious.toString());
        map.put("materialRecordList", jsonArrayCurrent.toString());
        return map;
    }

    /**
     * AS is HashUtil.hash of the four parts joined with no separator, so ("ab","c","","") and
     * ("a","bc","","") hash the same input. DT is the data object's JSON text.
     */
    public static HashMap<String, String> buildSignedDataParams(JSONObject data, String part1, String part2, String part3, String part4) {
        HashMap<String, String> map = new HashMap<>();
        map.put("AS", HashUtil.hash(part1 + part2 + part3 + part4));
        map.put("DT", data.toString());
        return map;
    }

    /**
     * Builds either a service lookup or an item lookup. The isService flag decides which arguments
     * are read; the others are ignored.
     */
    static HashMap<String, String> buildItemOrServiceParams(boolean isService, int serviceId, int serviceType, int itemType,
                                                            int itemId, String itemIdentifier, String itemTitle, int from)
            throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        if (isService) {
            jo.put("isService", 1);
            jo.put("serviceId", String.valueOf(serviceId));
            jo.put("serviceType", String.valueOf(serviceType));
        } else {
            // The same type resolution as buildPayParams, so itemType follows DownloadChecks for
            // the given from value.
            int resolvedType = DownloadChecks.resolveItemType(from, itemType);
            jo.put("isService", 0);
            jo.put("itemType", String.valueOf(resolvedType));
            jo.put("itemId", String.valueOf(itemId));
            // String.valueOf turns a null identifier or title into the text "null" instead of
            // dropping the key.
            jo.put("itemIdentifier", String.valueOf(itemIdentifier));
            jo.put("itemTitle", String.valueOf(itemTitle));
        }

        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72943");
        return m;
    }

    /**
     * Series detail lookup under function code 72905. appCompanyId always comes from the app's own
     * companyInfo, separate from the companyId argument.
     */
    static HashMap<String, String> buildSeriesDetailParams(boolean nerf, int seriesId, String seriesIdentifier, int companyId, String companyIdentifier)
            throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("seriesId", String.valueOf(seriesId));
        jo.put("seriesIdentifier", seriesIdentifier);
        jo.put("companyId", String.valueOf(companyId));
        jo.put("appCompanyId", String.valueOf(BaseApplication.instance.companyInfo.companyId));
        jo.put("companyIdentifier", companyIdentifier);
        // nerf maps to "2" when true and "1" when false; buildBookDetailParams uses the same
        // mapping.
        jo.put("nerf", String.valueOf(nerf ? 2 : 1));

        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72905");
        return m;
    }

    /**
     * Book detail lookup, mirroring buildSeriesDetailParams with book fields, under function code
     * 72904.
     */
    static HashMap<String, String> buildBookDetailParams(boolean nerf, String companyIdentifier, String bookIdentifier, int bookId, int companyId)
            throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("companyId", String.valueOf(companyId));
        jo.put("companyIdentifier", companyIdentifier);
        jo.put("appCompanyId", String.valueOf(BaseApplication.instance.companyInfo.companyId));
        jo.put("bookId", String.valueOf(bookId));
        jo.put("bookIdentifier", bookIdentifier);
        jo.put("nerf", String.valueOf(nerf ? 2 : 1));

        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72904");
        return m;
    }

    /**
     * Sends the given code with the user base payload, signed with user headers under function
     * code 72928.
     */
    static HashMap<String, String> buildCodeParams(String code) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("code", code);
        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72928");
        return m;
    }

    static HashMap<String, String> buildItemParams(String bookId, String iden, int itemId) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("bookId", bookId);
        jo.put("ItemIdentifier", iden);
        jo.put("ItemId", itemId);
        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72950");
        return m;
    }

    /**
     * The argument names differ from the payload keys: channelId is sent as appId,
     * parentCategoryId as categoryId, currentPageNumber as pageNum and pageLength as pageRecord.
     */
    public static HashMap<String, String> buildCategoryParams(String bookId, String channelId,
                                                              String parentCategoryId, String currentPageNumber, String pageLength)
            throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        HashMap<String, String> m = new HashMap<>();
        jo.put("bookId", bookId);
        jo.put("appId", channelId);
        jo.put("categoryId", parentCategoryId);
        jo.put("pageNum", currentPageNumber);
        jo.put("pageRecord", pageLength);
        putGuestHeaders(m, jo.toString(), "72965");
        return m;
    }

    /**
     * series_id and s_idf go out as sBookId and sBookIdentifier. String.valueOf on a String
     * company_id returns the same text, or "null" when it is null.
     */
    public static HashMap<String, String> buildBookGroupLookupParams(String book_id, String series_id, String s_idf, String group_id, String company_id, String c_idf) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("sBookId", series_id);
        jo.put("sBookIdentifier", s_idf);
        jo.put("companyId", String.valueOf(company_id));
        jo.put("companyIdentifier", c_idf);
        jo.put("appCompanyId", String.valueOf(BaseApplication.instance.companyInfo.companyId));
        jo.put("bookId", book_id);
        jo.put("groupId", group_id);

        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72972");
        return m;
    }

    /**
     * Search keys differ from the argument names: groupId is sent as bookId, channelId as subId
     * and companyId as compId.
     */
    static HashMap<String, String> buildSearchParams(
            String groupId, String channelId, String keyword,
            String currentPageNumber, String pageLength, String companyId, String searchType)
            throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("subId", channelId);
        jo.put("bookId", groupId);
        jo.put("searchText", keyword);
        jo.put("searchType", searchType);
        jo.put("pageNum", currentPageNumber);
        jo.put("pageRecord", pageLength);
        jo.put("compId", companyId);

        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72962");
        return m;
    }

    /**
     * needLogin chooses the base payload. A logged-in change carries user fields and the old
     * password, while a change without login uses the token-only base and omits old. Both forms
     * are signed with user headers under function code 72917.
     */
    static HashMap<String, String> buildPasswordParams(String account, String oldPassword,
                                                       String newPassword, boolean needLogin,
                                                       String initPassword, String code) throws UnsupportedEncodingException, JSONException {
        JSONObject jo;
        if (needLogin) {
            jo = buildUserBaseParams();
        } else {
            jo = buildBaseTokenParams();
        }
        jo.put("account", account);
        jo.put("password", newPassword);
        if (needLogin) {
            jo.put("old", oldPassword);
        }

        // ori_password and code are sent only when the company has isOriPasswordOn enabled;
        // otherwise initPassword and code are ignored.
        if (BaseApplication.instance.companyInfo.isOriPasswordOn()) {
            jo.put("ori_password", initPassword);
            jo.put("code", code);
        }

        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72917");
        return m;
    }

    public static HashMap<String, String> buildBookViewParams(int bookId) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        HashMap<String, String> m = new HashMap<>();

        jo.put("bookId", String.valueOf(bookId));
        putGuestHeaders(m, jo.toString(), "72980");
        return m;
    }

    /**
     * Group membership payload under function code 72963, carrying the group, the user and the
     * optional student number and real name.
     */
    public static HashMap<String, String> buildGroupUserParams(String groupId, String userId, String studentId, String realName)
            throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("groupId", groupId);
        jo.put("userId", userId);
        // Null student id or real name becomes "" so the keys are always present; org.json's put
        // removes a key when given null.
        jo.put("studentNumber", studentId == null ? "" : studentId);
        jo.put("userRealName", realName == null ? "" : realName);

        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72963");
        return m;
    }

    /**
     * Login uses the token-only base because no user fields exist yet. The header values still
     * come from userSession through putGuestHeaders.
     */
    static HashMap<String, String> buildLoginParams(String username, String pwd, int userType, String loginToken) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildBaseTokenParams();
        jo.put("account", username);
        jo.put("password", pwd);
        jo.put("user_login_token", loginToken);
        jo.put("user_type", String.valueOf(userType));

        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72920");
        return m;
    }

    /**
     * Account login with user headers under function code 72914. The extra ori_password, code and
     * phonekey fields appear only when isOriPasswordOn is set.
     */
    static HashMap<String, String> buildAccountLoginParams(String username, String pwd, String initPassword, String phoneKey, String code) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildBaseTokenParams();
        jo.put("account", username);
        jo.put("password", pwd);
        if (BaseApplication.instance.companyInfo.isOriPasswordOn()) {
            jo.put("ori_password", initPassword);
            jo.put("code", code);
            jo.put("phonekey", phoneKey);
        }

        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72914");
        return m;
    }

    /**
     * Account plus auth code under function code 72913. action and phonekey are added only when
     * isOriPasswordOn is set.
     */
    static HashMap<String, String> buildAccountCodeParams(String account, String authCode, String action, String deviceToken) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildBaseTokenParams();
        jo.put("account", account);
        jo.put("code", authCode);

        if (BaseApplication.instance.companyInfo.isOriPasswordOn()) {
            jo.put("action", action);
            jo.put("phonekey", deviceToken);
        }

        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72913");
        return m;
    }

    /**
     * Password login; unlike buildAccountLoginParams, the isOriPasswordOn switch here adds only
     * ori_password.
     */
    static HashMap<String, String> buildPasswordLoginParams(String username, String pwd, String initPassword) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildBaseTokenParams();
        jo.put("account", username);
        jo.put("password", pwd);

        if (BaseApplication.instance.companyInfo.isOriPasswordOn()) {
            jo.put("ori_password", initPassword);
        }
        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72915");
        return m;
    }

    /**
     * action is sent as a decimal string alongside the account on the token-only base.
     */
    static HashMap<String, String> buildAccountActionParams(String account, int action) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildBaseTokenParams();
        jo.put("account", account);
        jo.put("action", String.valueOf(action));
        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72912");
        return m;
    }

    static HashMap<String, String> buildAccountCheckParams(String account, String code) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("account", account);
        jo.put("code", code);
        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72952");
        return m;
    }

    /**
     * time is always "0", and group_id is sent under the key relOtherAppId.
     */
    static HashMap<String, String> buildPageRelParams(String pageId, int group_id) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("time", "0");
        jo.put("pageId", pageId);
        jo.put("relOtherAppId", String.valueOf(group_id));

        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72903");
        return m;
    }

    static HashMap<String, String> buildPageBookParams(String pageId, String bookId) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("pageId", pageId);
        jo.put("bookId", bookId);

        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72947");
        return m;
    }

    static HashMap<String, String> buildKeywordParams(String keyword, int id) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("keyword", keyword);
        jo.put("companyId", String.valueOf(id));
        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72910");
        return m;
    }

    /**
     * buildUserIdParams takes its userId from the argument rather than the session, and time is
     * the given millisecond value as a string.
     */
    static HashMap<String, String> buildTimeParams(long curMillis, int user_id) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserIdParams(user_id);
        jo.put("time", String.valueOf(curMillis));
        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72926");
        return m;
    }

    static HashMap<String, String> buildMessageParams(int messageId) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("message_id", String.valueOf(messageId));
        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72927");
        return m;
    }

    /**
     * Uses putCommonHeaders directly with "-1" for both user id and user type, so unlike
     * putUserHeaders it does not read userSession. This makes it usable before any session exists.
     */
    static HashMap<String, String> buildTokenBaseParams() throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildBaseTokenParams();
        HashMap<String, String> m = new HashMap<>();
        putCommonHeaders(m, "-1", "-1", jo.toString(), "72902");
        return m;
    }

    /**
     * Device registration payload signed like buildTokenBaseParams, with "-1" user values and
     * function code 72901.
     */
    static HashMap<String, String> buildDeviceTokenParams(String token, String oldToken) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildDeviceParams(token, oldToken);
        HashMap<String, String> m = new HashMap<>();
        putCommonHeaders(m, "-1", "-1", jo.toString(), "72901");
        return m;
    }

    /**
     * Builds one entry per book id from two maps keyed by the same book ids.
     */
    static HashMap<String, String> buildBookKeyParams(HashMap<String, String> bookIdentifiers, HashMap<String, String> companyIdentifiers) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        JSONArray ja = new JSONArray();
        // HashMap iteration order is unspecified, so the array order can vary between runs. A key
        // missing from the company identifier map yields a null value, which JSONObject.put drops from
        // that entry.
        for (String bId : bookIdentifiers.keySet()) {
            String bIdf = bookIdentifiers.get(bId);
            String cIdf = companyIdentifiers.get(bId);
            JSONObject object = new JSONObject();
            object.put("b_id", bId);
            object.put("b_idf", bIdf);
            object.put("c_idf", cIdf);
            ja.put(object);
        }
        // The array is stored as a JSON string inside the payload, so the server receives text
        // such as "[{\"b_id\":\"1\",...}]" rather than a nested array.
        jo.put("book_key_str", ja.toString());

        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72940");
        return m;
    }

    /**
     * Series counterpart of buildBookKeyParams: the entries are keyed by series id, and the array
     * is again embedded as a string.
     */
    static HashMap<String, String> buildSeriesKeyParams(HashMap<String, String> sId, HashMap<String, String> companyIdentifiers) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        JSONArray ja = new JSONArray();
        for (String sBookId : sId.keySet()) {
            String sBookIdentifier = sId.get(sBookId);
            String cIdf = companyIdentifiers.get(sBookId);
            JSONObject object = new JSONObject();
            object.put("s_id", sBookId);
            object.put("s_idf", sBookIdentifier);
            object.put("c_idf", cIdf);
            ja.put(object);
        }
        jo.put("series_key_str", ja.toString());

        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72941");
        return m;
    }

    static HashMap<String, String> buildNewsParams(int id, int type, int action) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("newsId", String.valueOf(id));
        jo.put("service_type", String.valueOf(type));
        jo.put("action_type", String.valueOf(action));

        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72933");
        return m;
    }

    /**
     * u_idf is read from userSession without a null check, so a session must exist before this is
     * called.
     */
    public static HashMap<String, String> buildBookUserParams(int bId, String bIdf, String cIdf) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("b_id", String.valueOf(bId));
        jo.put("b_idf", bIdf);
        jo.put("c_idf", cIdf);
        jo.put("u_idf", BaseApplication.instance.userSession.userIdentifier);

        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72936");
        return m;
    }

    static HashMap<String, String> buildBookCompanyParams(int bId, String bIdf, String cIdf) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("companyIdentifier", cIdf);
        jo.put("bookIdentifier", bIdf);
        jo.put("bookId", String.valueOf(bId));

        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72935");
        return m;
    }

    /**
     * Wraps a single book entry in a one-element array and embeds it as a string under list. time
     * is the caller's value, sent unchanged as a number.
     */
    static HashMap<String, String> buildBookTimeParams(int bId, String bIdf, int cId, String cIdf, long timestamp) throws UnsupportedEncodingException, JSONException {

        JSONArray ja = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("bookId", bId);
        jsonObject.put("bookIdentifier", bIdf);
        jsonObject.put("companyId", cId);
        jsonObject.put("companyIdentifier", cIdf);
        jsonObject.put("time", timestamp);
        ja.put(jsonObject);

        JSONObject jo = buildUserBaseParams();
        jo.put("list", ja.toString());

        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72934");
        return m;
    }

    static HashMap<String, String> buildSeriesParams(String seriesId) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("series", seriesId);

        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72911");
        return m;
    }

    static HashMap<String, String> buildUserTypeParams(int userId) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserIdParams(userId);
        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72929");
        return m;
    }

    static HashMap<String, String> buildEmptyPostParams(int userId) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72909");
        return m;
    }

    public static HashMap<String, String> buildBookLessonParams(int bookId, String bookIdentifier, int companyId,
                                                                String companyIdentifier, int appCompanyId, int lessonId)
            throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        HashMap<String, String> m = new HashMap<>();
        jo.put("bookId", String.valueOf(bookId));
        jo.put("bookIdentifier", String.valueOf(bookIdentifier));
        jo.put("companyId", String.valueOf(companyId));
        jo.put("companyIdentifier", companyIdentifier);
        jo.put("appCompanyId", String.valueOf(appCompanyId));
        jo.put("lessonId", String.valueOf(lessonId));
        putUserHeaders(m, jo.toString(), "72977");
        return m;
    }

    /**
     * idArr is an array holding one string, the collect id; in buildCardsParams the same key holds
     * objects instead.
     */
    public static HashMap<String, String> buildBookIdArrParams(int bookId, int collectId) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("bookId", String.valueOf(bookId));
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(String.valueOf(collectId));
        jo.put("idArr", jsonArray);

        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72975");
        return m;
    }

    static HashMap<String, String> buildBookPageSearchParams(String bookId, String cp, String pl, String groupId, String groupId_iden, String keyword)
            throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        HashMap<String, String> m = new HashMap<>();
        jo.put("bookId", bookId);
        jo.put("page", cp);
        jo.put("length", pl);
        jo.put("groupId", groupId);
        jo.put("groupIdentifier", groupId_iden);
        jo.put("resultSearchKw", keyword);

        putGuestHeaders(m, jo.toString(), "72951");
        return m;
    }

    static HashMap<String, String> buildSubSearchParams(String bookId, String subId, String searchText,
                                                        String pageNum, String pageRecord, String compId)
            throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("subId", subId);
        jo.put("bookId", bookId);
        jo.put("searchText", searchText);
        jo.put("pageNum", pageNum);
        jo.put("pageRecord", pageRecord);
        jo.put("compId", compId);

        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72949");
        return m;
    }

    /**
     * Signature over four values in this fixed order: company token, a DemoTool value, the given
     * code and the constant "2".
     */
    public static String buildSimpleSignature(String code) {
        return DemoTool.socialESona(new String[]{
                BaseApplication.instance.companyInfo.token,
                DemoTool.socialEQuinn(),
                code,
                "2"});
    }

    /**
     * Nine-value signature in a fixed order. putHeaders calls it with the same nonce, timestamp,
     * appId and userId it writes to the headers, so those inputs must not change between the two
     * uses.
     */
    public static String buildTokenSignature(String nonce, String timestamp, String appId, String userId) {
        return DemoTool.socialESona(new String[]{
                BaseApplication.instance.companyInfo.token,
                nonce,
                DemoTool.socialEQuinn(),
                timestamp,
                appId,
                userId,
                DemoTool.socialETeemo(),
                "2",
                BaseApplication.instance.appInfo.channelId});
    }

    public static HashMap<String, String> buildQrParams(String promoCode) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("qr_id", promoCode);

        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72954");
        return m;
    }

    public static HashMap<String, String> buildPendingParams() throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();

        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72955");
        return m;
    }

    static HashMap<String, String> buildAppBookParams(String appId, String bookId) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("appId", appId);
        jo.put("bookId", bookId);

        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72953");
        return m;
    }

    static HashMap<String, String> buildEmptyGetParams() throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72925");
        return m;
    }

    public static HashMap<String, String> buildGuestParams() throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72977");
        return m;
    }

    public static HashMap<String, String> buildPlainGuestParams() throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72976");
        return m;
    }

    public static HashMap<String, String> buildBasicGuestParams() throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72981");
        return m;
    }

    public static HashMap<String, String> buildEmptyUserParams() throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72967");
        return m;
    }

    static HashMap<String, String> buildStatusParams() throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72931");
        return m;
    }

    /**
     * Returns just the two entries, with no JSON payload and no X- headers.
     */
    public static HashMap<String, String> buildBookIdsParams(String bookIds, String userId) {
        HashMap<String, String> m = new HashMap<>();
        m.put("userId", userId);
        m.put("bookIds", bookIds);
        return m;
    }

    static HashMap<String, String> buildAdParams() throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72919");
        return m;
    }

    /**
     * Uses the token-only base, yet putGuestHeaders still reads userSession for the header values.
     */
    public static HashMap<String, String> buildLogParams() throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildBaseTokenParams();
        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72959");
        return m;
    }

    static HashMap<String, String> buildUserStatusParams() throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();

        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72946");
        return m;
    }

    public static HashMap<String, String> buildFollowParams() throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72982");
        return m;
    }

    static HashMap<String, String> buildPlainUserParams() throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72916");
        return m;
    }

    public static HashMap<String, String> buildBookChannelParams(String group_id, String sub_id) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        HashMap<String, String> m = new HashMap<>();
        jo.put("bookId", group_id);
        jo.put("channelId", sub_id);
        putGuestHeaders(m, jo.toString(), "72964");
        return m;
    }

    /**
     * Only orderNo is taken from the order. The rest of the payload is the current user's base
     * fields, signed under function code 72961.
     */
    public static HashMap<String, String> buildOrderNoParams(OrderItem order) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        HashMap<String, String> m = new HashMap<>();


        jo.put("orderNo", order.orderNo);

        putUserHeaders(m, jo.toString(), "72961");
        return m;
    }

    public static HashMap<String, String> buildItemDataParams(String orderItemData) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("itemData", orderItemData);

        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72971");
        return m;
    }

    /**
     * lth is always "-1" next to the requested book id.
     */
    public static HashMap<String, String> buildBookLthParams(int bookId) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();
        jo.put("bookId", String.valueOf(bookId));
        jo.put("lth", "-1");

        HashMap<String, String> m = new HashMap<>();
        putGuestHeaders(m, jo.toString(), "72974");
        return m;
    }

    // Headers for the current user, plain header mode.
    private static void putUserHeaders(Map<String, String> map, String data, String functionCode) throws UnsupportedEncodingException {
        // userSession is dereferenced directly, so it must be non-null whenever a user-header
        // builder runs, even when the payload came from buildBaseTokenParams.
        putCommonHeaders(
                map,
                String.valueOf(BaseApplication.instance.userSession.userId),
                String.valueOf(BaseApplication.instance.userSession.userType),
                data,
                functionCode
        );
    }

    /**
     * Base payload shared by every JSON builder: company token and ids, app id and identifier,
     * market channel and version. It also carries distributor and promotion ids when the promotion
     * info is valid.
     */
    private static JSONObject buildBaseTokenParams() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("token", BaseApplication.instance.companyInfo.token);
        jo.put("companyId", String.valueOf(BaseApplication.instance.companyInfo.companyId));
        jo.put("companyIdentifier", BaseApplication.instance.companyInfo.companyIdentifier);
        // The numeric app id appears here, in the X-APPID header and in buildDeviceParams. All
        // three copies must stay equal for the payload and headers to agree.
        jo.put("appId", String.valueOf(1549966556));
        jo.put("appIdentifier", BaseApplication.instance.companyInfo.appIdentifier);
        jo.put("marketId", BaseApplication.instance.appInfo.channelId);
        jo.put("v", DemoTool.socialETeemo());

        // Promotion data is initialised before promoInfo.isValid is checked, on every payload
        // build.
        BaseApplication.instance.initPromoData();
        if(BaseApplication.instance.promoInfo.isValid()){
            jo.put("distributor_id", BaseApplication.instance.promoInfo.distributorId);
            jo.put("promotion_id", BaseApplication.instance.promoInfo.promotionId);
        }
        return jo;
    }

    /**
     * Adds userId, userIdentifier and userType as strings to the token base when a session exists.
     * Without a session the result equals buildBaseTokenParams.
     */
    private static JSONObject buildUserBaseParams() throws JSONException {
        JSONObject jo = buildBaseTokenParams();
        UserSession user = BaseApplication.instance.userSession;
        if (user != null) {
            jo.put("userId", String.valueOf(user.userId));
            jo.put("userIdentifier", BaseApplication.instance.userSession.userIdentifier);
            jo.put("userType", String.valueOf(BaseApplication.instance.userSession.userType));
        }
        return jo;
    }

    // Same as the user base params, but with the given user id.
    private static JSONObject buildUserIdParams(int userId) throws JSONException {
        // Unlike buildUserBaseParams, the userId comes from the argument, while the identifier and
        // type still come from the session. With no session none of the three is added, even
        // though userId was given.
        JSONObject jo = buildBaseTokenParams();
        if (BaseApplication.instance.userSession != null) {
            jo.put("userId", String.valueOf(userId));
            jo.put("userIdentifier", BaseApplication.instance.userSession.userIdentifier);
            jo.put("userType", String.valueOf(BaseApplication.instance.userSession.userType));
        }
        return jo;
    }

    /**
     * Device registration payload, built without the company token base. The token argument is
     * sent under "token" in place of the company token.
     */
    private static JSONObject buildDeviceParams(String token, String oldToken) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("token", token);
        jo.put("os", "2");
        jo.put("osEdition", BaseApplication.instance.companyInfo.osEdition);
        // deviceType is "2" on a pad and "1" otherwise, and os "2" matches the X-OS header.
        jo.put("deviceType", !AppContextHolder.isPad() ? "1" : "2");
        jo.put("deviceModel", BaseApplication.instance.companyInfo.osEdition);
        jo.put("screenSize", String.valueOf(AppContextHolder.getScreenSize()));
        jo.put("market", BaseApplication.instance.appInfo.channelId);
        jo.put("appId", String.valueOf(1549966556));
        // After a token reset oldToken is sent as "", so the server sees no previous token.
        jo.put("oldToken", AppPrefs.isTokenReset() ? "" : oldToken);
        jo.put("v", DemoTool.socialETeemo());
        return jo;
    }

    // Headers for the current user, service header mode.
    private static void putGuestHeaders(Map<String, String> map, String data, String functionCode) throws UnsupportedEncodingException {
        // Same as putUserHeaders except that it goes through putServiceHeaders, which selects the
        // other auth and crypt values.
        putServiceHeaders(
                map,
                String.valueOf(BaseApplication.instance.userSession.userId),
                String.valueOf(BaseApplication.instance.userSession.userType),
                data,
                functionCode
        );
    }

    /**
     * Passes DemoTool.socialESivir() as authType and DemoTool.socialELux() as cryptType.
     * putHeaders compares against those same calls to choose the nonce, signature and X-DT form.
     */
    private static void putServiceHeaders(Map<String, String> map, String userId, String userType, String data, String functionCode) throws UnsupportedEncodingException {

        putHeaders(
                map,
                userId,
                userType,
                DemoTool.socialESivir(),
                DemoTool.socialELux(),
                data,
                functionCode
        );

    }

    /**
     * Passes DemoTool.socialEMissFortune() and DemoTool.socialEAshe() as the auth and crypt values
     * for the user-header and token paths.
     */
    private static void putCommonHeaders(Map<String, String> map, String userId, String userType, String data, String functionCode) throws UnsupportedEncodingException {
        putHeaders(
                map,
                userId,
                userType,
                DemoTool.socialEMissFortune(),
                DemoTool.socialEAshe(),
                data,
                functionCode
        );
    }

    // Fills the signed request headers; X-DT carries the payload, encrypted unless cryptType is the plain marker.
    private static void putHeaders(Map<String, String> map, String userId, String userType, String authType, String cryptType, String data, String functionCode) throws UnsupportedEncodingException {
        // One clock read feeds X-TS, X-TZ, the nonce and both signatures, so all of them describe
        // the same instant.
        long currentTimeMillis = System.currentTimeMillis();
        String timestamp = toTimestamp(currentTimeMillis);
        String appId = String.valueOf(1549966556);
        putParam(map, "X-APPID", appId);
        putParam(map, "X-UID", userId);
        putParam(map, "X-UT", userType);
        putParam(map, "X-VER", DemoTool.socialETeemo());
        putParam(map, "X-OS", "2");
        putParam(map, "X-MK", BaseApplication.instance.appInfo.channelId);
        putParam(map, "X-TS", timestamp);
        putParam(map, "X-TZ", dateFormat.format(new Date(currentTimeMillis)));
        putParam(map, "X-TK", BaseApplication.instance.companyInfo.token);
        putParam(map, "X-AT", authType);
        putParam(map, "X-CT", cryptType);


        // The post-increment sends the current sequence number and then advances it; for example,
        // requestSeq 5 sends X-SEQ "5" and leaves 6 in memory and in AppPrefs.
        putParam(map, "X-SEQ", String.valueOf(BaseApplication.instance.requestSeq++));
        AppPrefs.setSeq(BaseApplication.instance.requestSeq);

        // The function code tells the server which operation the payload belongs to; each builder
        // passes its own fixed code.
        putParam(map, "X-F", functionCode);

        // The nonce is "-1" only for service auth combined with the plain crypt marker, which is
        // the putGuestHeaders path. Every other combination gets a fresh nonce from
        // buildNonce.
        String nonce = authType.equals(DemoTool.socialESivir()) && cryptType.equals(DemoTool.socialELux()) ? "-1" : buildNonce(timestamp, appId, userId);

        putParam(map, "X-NO", nonce);

        // X-AS is the empty string when authType equals DemoTool.socialESivir(); otherwise it is
        // buildSignatureWithSecret over the same nonce, timestamp, appId and userId.
        String signature = !authType.equals(DemoTool.socialESivir()) ? buildSignatureWithSecret(nonce, timestamp, appId, userId) : "";
        putParam(map, "X-AS", signature);

        if(!cryptType.equals(DemoTool.socialELux())){
            // The transformed payload is URL-encoded as UTF-8. This is the source of the
            // UnsupportedEncodingException that every header-adding builder declares.
            putParam(map, "X-DT", URLEncoder.encode(DemoTool.socialECaitlyn(buildTokenSignature(nonce, timestamp, appId, userId), data), "UTF-8"));
        }else {
            putParam(map, "X-DT", data);
        }
    }

    // Builds the X-NO nonce.
    private static String buildNonce(String timestamp, String appId, String userId) {
        // A random UUID is mixed in, so two calls with the same timestamp and user still give
        // different nonces.
        return DemoTool.socialESona(new String[]{
                BaseApplication.instance.companyInfo.token,
                UUID.randomUUID().toString(),
                timestamp,
                appId,
                userId,
                DemoTool.socialETeemo(),
                "2",
                BaseApplication.instance.appInfo.channelId
        });
    }

    private static String buildSignatureWithSecret(String nonce, String timestamp, String appId, String userId) {
        // Same nine-slot order as buildTokenSignature, except that the first slot comes from
        // DemoTool.socialECassiopeia on the application and the third from DemoTool.socialEVayne.
        return DemoTool.socialESona(new String[]{
                DemoTool.socialECassiopeia(BaseApplication.instance),
                nonce,
                DemoTool.socialEVayne(),
                timestamp,
                appId,
                userId,
                DemoTool.socialETeemo(),
                "2",
                BaseApplication.instance.appInfo.channelId
        });
    }

    /**
     * Adds a "logo" form part from the bitmap. A null bitmap or a failed compression leaves the
     * map unchanged, and exceptions are logged, not thrown.
     */
    private static void attachLogo(Bitmap logo, HashMap<String, FormFile> files) {
        if (logo == null) {
            return;
        }
        ByteArrayOutputStream stream = null;
        try {
            stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change the output bytes.
            logo.compress(Bitmap.CompressFormat.PNG, 100, stream);
            files.put("logo", new FormFile("logo", stream.toByteArray()));
        } catch (Exception e) {
            AppLogger.log(e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the cached bitmap file fully into memory and sets it as the request's only file part.
     * When the file is absent, the request's files stay as they were.
     */
    private static void attachCachedLogo(ParamRequest req) {
        File f = RecordingFileUtil.getBitmapFile();
        if (f.exists()) {
            HashMap<String, FormFile> files = new HashMap<>();
            BufferedInputStream is = null;
            ByteArrayOutputStream fos = null;
            try {
                is = new BufferedInputStream(new FileInputStream(f));
                fos = new ByteArrayOutputStream();
                int ch;
                // Reads one byte per call. The BufferedInputStream keeps this from turning into a
                // file read per byte.
                while ((ch = is.read()) != -1) {
                    fos.write(ch);
                }

                files.put("logo", new FormFile("logo", fos.toByteArray()));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // This runs even after an IOException, so a failed read replaces the files with an
            // empty map rather than leaving the previous value.
            req.setFiles(files);
        }
    }

    /**
     * Chooses the payload for createRequest by type. A wrong message type throws
     * ClassCastException: 0 expects a Date or null, and 3, 5 and 6 expect a String.
     */
    private static JSONObject buildTypedField(int type, Object message) throws JSONException {
        JSONObject o;
        switch (type) {
            case 0: // birthday
                Date d = (Date) message;
                long currentTimeMillis = System.currentTimeMillis();
                o = buildUserBaseParams();
                if (d != null) {
                    currentTimeMillis = d.getTime();
                }

                // The birthday is sent in whole seconds; for example, 86400000 ms becomes "86400".
                // A null date sends the current time instead.
                o.put("birthday", String.valueOf(currentTimeMillis / 1000));
                break;

            case 1: // province
                o = buildUserBaseParams();
                // String.valueOf accepts any object; a null message sends the text "null" for
                // province, and the same holds for sex.
                o.put("province", String.valueOf(message));
                break;

            case 2: // sex
                o = buildUserBaseParams();
                o.put("sex", String.valueOf(message));
                break;

            case 3: // nickname
                String name = (String) message;
                // Both null and "" are rejected, and o becomes null, so no request params are
                // built.
                if (!TextUtils.isEmpty(name)) {
                    o = buildUserBaseParams();
                    o.put("nickname", name);
                } else {
                    o = null;
                }
                break;

            // Only the base fields go in the payload; createRequest attaches the image separately
            // for this type.
            case 4: // logo
                o = buildUserBaseParams();
                break;

            case 5: // student number
                String studentNumber = (String) message;
                // Only null is rejected here, so an empty student number is still sent; real name
                // follows the same rule.
                if (studentNumber != null) {
                    o = buildUserBaseParams();
                    o.put("studentNumber", studentNumber);
                } else {
                    o = null;
                }
                break;

            case 6: // real name
                String userName = (String) message;
                if (userName != null) {
                    o = buildUserBaseParams();
                    o.put("userRealName", userName);
                } else {
                    o = null;
                }
                break;

            // Any type outside 0 to 6 yields null, and createRequest then returns a request
            // without params.
            default:
                o = null;
                break;
        }
        return o;
    }

    /**
     * Baby profile payload under function code 72968. babyInfo.userId replaces the session userId
     * that buildUserBaseParams set.
     */
    public static HashMap<String, String> buildBabyProfileParams(BabyInfo babyInfo) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();

        jo.put("userId", babyInfo.userId);
        jo.put("userStage", babyInfo.userStage);
        // The due date and birthday are converted from milliseconds to whole seconds with integer
        // division; for example, 1500999 ms becomes 1500.
        jo.put("userDueDate", babyInfo.userDueDate / 1000L);
        jo.put("userGestationalWeeks", babyInfo.userGestationalWeeks);
        jo.put("babySex", babyInfo.babySex);
        jo.put("babyBirthday", babyInfo.babyBirthday / 1000L);
        jo.put("babyName", babyInfo.babyName);
        jo.put("babyBloodType", babyInfo.babyBloodType);

        // The rare-disease value comes from babyInfo.getRareDisease() rather than a field.
        jo.put("babyRareDisease", babyInfo.getRareDisease());

        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72968");
        return m;
    }

    /**
     * Sends the record id and owner for a single growth record under function code 72970.
     */
    public static HashMap<String, String> buildBabyRecordParams(GrowthRecord growthRecord) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();

        jo.put("recordId", growthRecord.recordId);
        jo.put("userId", growthRecord.userId);

        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72970");
        return m;
    }

    public static HashMap<String, String> buildBabyRecordUpdateParams(GrowthRecord growthRecord, boolean isUpdate) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = buildUserBaseParams();

        // recordId is included only for updates, so a create request has no recordId key.
        if(isUpdate) jo.put("recordId", growthRecord.recordId);
        jo.put("userId", growthRecord.userId);
        jo.put("babyWeight", growthRecord.weightKg);
        jo.put("babyHeight", growthRecord.heightCm);
        jo.put("babyHeadCircumference", growthRecord.headCm);
        // updateTime is the record timestamp in seconds, cut down by integer division of the
        // milliseconds.
        jo.put("updateTime", growthRecord.timestamp / 1000L);

        HashMap<String, String> m = new HashMap<>();
        putUserHeaders(m, jo.toString(), "72969");
        return m;
    }

    /**
     * Every header entry passes through here. A null value is stored as-is, because HashMap
     * accepts null values.
     */
    private static void putParam(Map<String, String> map, String key, String value) {
        map.put(key, value);
    }
}
