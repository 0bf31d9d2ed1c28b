/*
 * Server answers arrive as JSON strings: data unwraps a done answer's payload, parseBookInfo saves
 * that payload on an io thread and posts the parsed detail, and the other parsers turn answers
 * into a join status or a ClassroomInfo. Read errors are logged and give null or 0 instead of
 * being thrown, so callers check for those.
 */
package com.bravano.vvportal.network;

import com.bravano.vvportal.api.ApiDataStore;
import com.bravano.vvportal.course.ClassroomInfo;
import com.bravano.vvportal.database.access.session.DbManager;
import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.database.access.session.LessonDbHelper;
import com.bravano.vvportal.database.access.session.LessonDbSession;
import com.bravano.vvportal.database.dao.course.DownloadDao;
import com.bravano.vvportal.database.dao.course.MediaDao;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.entity.CustomField;
import com.bravano.vvportal.entity.ItemDetail;
import com.bravano.vvportal.event.BookInfoEvent;
import com.bravano.vvportal.logs.AppLogger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Reads the server's answers about courses: book info, classroom info and join results.
 */
public final class ResponseParser {

    /**
     * The answer's data when the server reports it done, decoded with the request's params; else
     * null.
     */
    public static JSONObject data(String response, Map<String, String> params) {
        try {
            // Any failure lands in the catch: a bad JSON string, an error from readData, or a
            // payload that is not a JSONObject.
            return (JSONObject) ApiDataStore.readData(new JSONObject(response), params);
        } catch (Exception e) {
            AppLogger.logError(e);
            return null;
        }
    }

    /**
     * Saves a course's book info (its content and its detail, and in the lesson database the course
     * as the lesson selection shows it) off the main thread and posts it as a BookInfoEvent; a null
     * bookInfo when the answer could not be read.
     */
    public static Disposable parseBookInfo(String response, Map<String, String> params) {
        // saveBookInfo runs inside the action, so both the saving and the post happen on an io
        // thread. An error thrown there goes to the error consumer and no event is posted; the
        // returned Disposable lets the caller drop the work.
        return Completable.fromAction(() -> EventBus.getDefault().post(new BookInfoEvent(saveBookInfo(response, params))))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, AppLogger::logError);
    }

    private static ItemDetail saveBookInfo(String response, Map<String, String> params) {
        JSONObject data = data(response, params);
        // An unreadable answer still produces an event, carrying null.
        if (data == null) {
            return null;
        }
        // The main database is closed before the lesson database is opened, each in its own
        // finally, so neither stays open if a save throws.
        DbSession session = DbManager.getInstance().openDatabase();
        try {
            MediaDao.getInstance().saveCourse(session, 10, data);
            // The detail is stored as the whole payload text under the course id, which optInt
            // makes 0 when the id is missing.
            MediaDao.getInstance().saveDetail(session, data.optInt("id"), data.toString());
        } finally {
            DbManager.getInstance().closeDatabase();
        }
        LessonDbSession lessonSession = LessonDbHelper.getInstance().openDatabase();
        try {
            DownloadDao.getInstance().saveCourse(lessonSession, 10, data);
        } finally {
            LessonDbHelper.getInstance().closeDatabase();
        }
        return parseDetail(data);
    }

    /** A book info as a detail page shows it; null for none. */
    public static ItemDetail parseDetail(JSONObject data) {
        if (data == null) {
            return null;
        }
        CourseInfo item = new CourseInfo();
        item.id = data.optInt("id");
        item.name = data.optString("name");
        item.identifier = data.optString("identifier");
        item.companyId = data.optInt("companyId");
        item.companyIdentifier = data.optString("companyIdentifier");
        item.currentDay = data.optInt("currentDay");
        // These are chained assignments: statType and courseType both take courseType, just as
        // accessType and chargeType below both take chargeType.
        item.statType = item.courseType = data.optInt("courseType");
        item.accessType = item.chargeType = data.optInt("chargeType");
        item.payState = data.optInt("payState");
        item.trialCount = data.optInt("trialCount");
        item.coverOwner = data.optString("coverOwner");
        item.coverKey = data.optString("coverKey");
        item.coverFile = data.optString("cover");
        item.coverType = data.optInt("coverType");
        item.infoValue = data.optString("infoValue");
        item.price = data.optString("price");
        item.oriPrice = data.optString("oriPrice");
        item.classroomUrl = data.optString("classroomUrl");

        ItemDetail detail = new ItemDetail();
        detail.item = item;
        detail.introText = data.optString("intro");
        // There are four slots, each a {title, content} pair, and only the first four tabs are
        // read. With six tabs the last two are dropped; with two, tabThree and tabFour stay null.
        Object[][] tabs = new Object[4][];
        JSONArray tabList = data.optJSONArray("tabs");
        for (int i = 0; tabList != null && i < Math.min(4, tabList.length()); i++) {
            JSONObject tab = tabList.optJSONObject(i);
            tabs[i] = new String[]{tab.optString("title"), tab.optString("content")};
        }
        detail.tabOne = tabs[0];
        detail.tabTwo = tabs[1];
        detail.tabThree = tabs[2];
        detail.tabFour = tabs[3];
        JSONArray fields = data.optJSONArray("customFields");
        // Without a customFields array, the detail's list is left as ItemDetail sets it.
        if (fields != null) {
            detail.customFields = new ArrayList<>();
            for (int i = 0; i < fields.length(); i++) {
                CustomField field = new CustomField();
                field.name = fields.optJSONObject(i).optString("name");
                field.value = fields.optJSONObject(i).optString("value");
                detail.customFields.add(field);
            }
        }
        return detail;
    }

    /** The answer's status: 1 when the server has taken the user into the classroom. */
    public static int parseJoinResult(String response) {
        try {
            // A missing status and an unreadable answer both give 0, which callers see the same as
            // a refused join.
            return new JSONObject(response).optInt("status");
        } catch (Exception e) {
            AppLogger.logError(e);
            return 0;
        }
    }

    /**
     * A classroom answer; a refusal keeps the server's error code in errorCode. Null when it
     * cannot be read.
     */
    public static ClassroomInfo parseClassroomInfo(String response) {
        try {
            JSONObject answer = new JSONObject(response);
            ClassroomInfo info = new ClassroomInfo();
            // getInt throws when status, or code on a refusal, is missing, so the whole answer
            // comes back null. Status 1 gives errorCode 0, while status 0 with code 403 gives 403.
            info.errorCode = answer.getInt("status") == 1 ? 0 : answer.getInt("code");
            JSONObject data = answer.optJSONObject("data");
            // Without a data object, the info keeps its field defaults beside the error code.
            if (data != null) {
                info.id = data.optInt("id");
                info.className = data.optString("className");
                info.teacherName = data.optString("teacherName");
                info.memberCount = data.optInt("memberCount");
                info.joined = data.optBoolean("joined");
            }
            return info;
        } catch (Exception e) {
            AppLogger.logError(e);
            return null;
        }
    }
}
