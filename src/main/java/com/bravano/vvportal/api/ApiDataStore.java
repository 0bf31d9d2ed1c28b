package com.bravano.vvportal.api;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.coursecard.db.entity.CourseCollect;
import com.bravano.vvportal.coursecard.db.entity.CourseInfo;
import com.bravano.vvportal.coursecard.db.entity.LessonCacheTime;
import com.bravano.vvportal.coursecard.db.entity.LessonStar;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.database.dao.record.ReadRecordDao;
import com.bravano.vvportal.entity.AppSettings;
import com.bravano.vvportal.entity.CompanyInfo;
import com.bravano.vvportal.entity.UserSession;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.prefs.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Decodes the server's answers and keeps what they carry. An answer is
 * {"status": 1 done / 0 refused, "msg": text, "data": payload}; the payload of a request sent
 * encrypted (X-CT) comes encrypted with the same key as the request's X-DT (see appserver.AppServer).
 */
public final class ApiDataStore {

    /** The outcome of saving an answer. */
    public static final class Result {
        private final boolean success;

        Result(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * Keeps the token and company ids that setToken answers with; returns the answer's status
     * (1 done).
     */
    public static int saveTokenResult(DbSession session, Map<String, String> params, String response,
                                      String appId, String appSecret, String guestTime) throws JSONException {
        // A malformed body throws JSONException here, before anything is kept.
        JSONObject answer = new JSONObject(response);
        // The cast needs an object payload; an array payload throws ClassCastException.
        JSONObject data = (JSONObject) readData(answer, params);
        if (data != null) {
            // Fields are read into the shared companyInfo object itself, which is then saved. Keys
            // absent from data leave its fields as they were.
            CompanyInfo info = readFields(data, BaseApplication.instance.companyInfo);
            AppPrefs.saveTokenInfo(info);
            // optLong gives 0 when serverTime is missing.
            AppPrefs.setServerTime(data.optLong("serverTime"));
        }
        // The status is returned even when the server refused, e.g. 0, and then nothing has been
        // saved.
        return answer.optInt("status");
    }

    /** Stores the user that the answer names; null when the server refused. */
    public static UserSession saveUserSession(DbSession session, String response, Map<String, String> params) throws JSONException {
        JSONObject data = (JSONObject) readData(new JSONObject(response), params);
        if (data == null) {
            return null;
        }
        UserSession user = readFields(data, new UserSession());
        ContentValues values = new ContentValues();
        values.put("slot", user.isLoggedIn() ? ReadRecordDao.SLOT_MEMBER : ReadRecordDao.SLOT_GUEST);
        values.put("user_id", user.userId);
        values.put("user_type", user.userType);
        values.put("user_identifier", user.userIdentifier);
        values.put("nickname", user.nickname);
        // CONFLICT_REPLACE swaps out a row that clashes on a unique key instead of failing, so a
        // repeated answer overwrites the stored user.
        session.db.insertWithOnConflict("user_session", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return user;
    }

    /** Keeps the app's settings and company details and the time they were fetched. */
    public static Result saveAppInfo(DbSession session, String response, Map<String, String> params) throws JSONException {
        JSONObject data = (JSONObject) readData(new JSONObject(response), params);
        if (data == null) {
            return new Result(false);
        }
        // A missing settings object throws before anything is kept.
        AppPrefs.saveConfig(readFields(data.getJSONObject("settings"), new AppSettings()));
        BaseApplication.instance.appInfo.unbindPhoneStatus = data.getJSONObject("settings").optInt("unbindPhoneStatus");
        // A missing company object throws here, after the settings have already been kept.
        JSONObject company = data.getJSONObject("company");
        AppPrefs.saveCompanyInfo(company.optString("name"), company.optString("logo"), company.optString("tel"),
                company.optString("mail"));
        // Stored in seconds, while parseLessonStars stores milliseconds.
        AppPrefs.setGetAppInfoTime(System.currentTimeMillis() / 1000);
        return new Result(true);
    }

    /** Keeps the statistics config. */
    public static void saveStatConfig(Pair<String, Map<String, String>> answer) throws JSONException {
        JSONObject data = (JSONObject) readData(new JSONObject(answer.first), answer.second);
        if (data != null) {
            AppPrefs.setStatConfig(data.toString());
        }
    }

    /** The path (under the app's web domain) that a share answer names; null when refused. */
    public static String getLocalAppPath(DbSession session, String response) throws JSONException {
        // No params map is passed, so an encrypted payload is never decrypted here.
        JSONObject data = (JSONObject) readData(new JSONObject(response), null);
        return data == null ? null : data.optString("path");
    }

    /**
     * The member's favourite cards of the course that a favourites answer lists (getCardCollectList,
     * saveCardCollect); a refused answer throws.
     */
    public static List<CourseCollect> parseCollects(Pair<String, Map<String, String>> answer, int courseId) throws JSONException {
        JSONArray data = (JSONArray) readData(new JSONObject(answer.first), answer.second);
        if (data == null) {
            // Unlike parseLessonStars, a refusal throws instead of returning an empty list.
            throw new JSONException("favourites refused");
        }
        List<CourseCollect> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            CourseCollect collect = readFields(data.getJSONObject(i), new CourseCollect());
            // Set after readFields, so these values always win over same-named keys in the answer.
            collect.courseId = courseId;
            collect.userId = BaseApplication.instance.userSession.userId;
            list.add(collect);
        }
        return list;
    }

    /** The card set that a getGroupCard answer names; null when refused. */
    public static CourseInfo parseCourseInfo(Pair<String, Map<String, String>> answer) throws JSONException {
        JSONObject data = (JSONObject) readData(new JSONObject(answer.first), answer.second);
        return data == null ? null : readFields(data, new CourseInfo());
    }

    /**
     * The user's stars on the course's lessons that getLessonCorrectStar answers with, kept in the
     * course cards' database with the time they came (cache type 2); none when the server refused.
     */
    public static List<LessonStar> parseLessonStars(Pair<String, Map<String, String>> answer, int courseId, int userId)
            throws JSONException {
        List<LessonStar> stars = new ArrayList<>();
        JSONArray data = (JSONArray) readData(new JSONObject(answer.first), answer.second);
        if (data == null) {
            // On a refusal nothing is written to the database and no cache time is saved.
            return stars;
        }
        for (int i = 0; i < data.length(); i++) {
            LessonStar star = readFields(data.getJSONObject(i), new LessonStar());
            star.courseId = courseId;
            star.userId = userId;
            stars.add(star);
        }
        CourseCardDatabase db = CourseCardDatabase.getInstance(BaseApplication.instance);
        db.lessonStarDao().insertAll(stars);
        LessonCacheTime time = new LessonCacheTime();
        time.courseId = courseId;
        time.userId = userId;
        time.type = 2;
        // Milliseconds, e.g. 1500000000123.
        time.updateTime = System.currentTimeMillis();
        db.cacheTimeDao().save(time);
        return stars;
    }

    /** The answer's payload, decrypted when the request went encrypted; null when refused. */
    public static Object readData(JSONObject answer, Map<String, String> params) throws JSONException {
        // A missing status reads as 0, so it counts as refused.
        if (answer.optInt("status") != 1) {
            AppLogger.log("server refused: " + answer.optString("msg"));
            return null;
        }
        // Null when the answer has no data key.
        Object data = answer.opt("data");
        // Decrypts only when the request used the crypt type that putCommonHeaders sets; payloads
        // of plain requests are returned as sent.
        if (params != null && DemoTool.socialEAshe().equals(params.get("X-CT"))) {
            // The request's own token signature (RequestParams.buildTokenSignature over the values
            // the request carried), so a token issued since then does not matter.
            String key = DemoTool.socialESona(new String[]{params.get("X-TK"), params.get("X-NO"), DemoTool.socialEQuinn(),
                    params.get("X-TS"), params.get("X-APPID"), params.get("X-UID"), params.get("X-VER"), params.get("X-OS"),
                    params.get("X-MK")});
            // The encrypted payload must be a string. The decrypted text may hold an object or an
            // array.
            data = new JSONTokener(DemoTool.decrypt(key, (String) data)).nextValue();
        }
        return data;
    }

    /** Sets the target's public int, long and String fields from the keys of the same name. */
    private static <T> T readFields(JSONObject json, T target) throws JSONException {
        try {
            // getFields covers public fields, inherited ones included. Fields of other types, such
            // as boolean, stay unset.
            for (Field f : target.getClass().getFields()) {
                if (!json.has(f.getName())) {
                    continue;
                }
                if (f.getType() == int.class) {
                    // getInt and getLong accept numeric strings such as "12"; a non-numeric value
                    // throws JSONException.
                    f.setInt(target, json.getInt(f.getName()));
                } else if (f.getType() == long.class) {
                    f.setLong(target, json.getLong(f.getName()));
                } else if (f.getType() == String.class) {
                    f.set(target, json.getString(f.getName()));
                }
            }
        } catch (IllegalAccessException e) {
            // Reached when a matching key names a public final field, since set refuses to write
            // it.
            throw new IllegalStateException(e);
        }
        return target;
    }
}
