package com.bravano.vvportal.coursecard;

import android.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.api.ApiDataStore;
import com.bravano.vvportal.api.ApiRequests;
import com.bravano.vvportal.coursecard.db.entity.CourseAudioInfo;
import com.bravano.vvportal.coursecard.db.entity.CourseCollect;
import com.bravano.vvportal.coursecard.db.entity.CourseCollectDao;
import com.bravano.vvportal.coursecard.db.entity.CourseInfo;
import com.bravano.vvportal.coursecard.event.DelCollectEvent;
import com.bravano.vvportal.coursecard.event.SaveCollectEvent;
import com.bravano.vvportal.database.CourseCardDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * The card files and the member's favourite cards. saveCollect and deleteCollect wait for the
 * server, so they run off the main thread; what the server answered is posted, and kept in the
 * favourites table.
 */
public final class CourseCardHelper {

    /** A card set's file (its card list or a card's data), as text; null when it cannot be read. */
    public static String readCardFile(CourseInfo info, File file, boolean isList) {
        try {
            // The whole file is decoded as UTF-8.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Saves the card at this page as a favourite; SaveCollectEvent with null collects when refused. */
    public static void saveCollect(int courseId, CourseAudioInfo item, CourseInfo info, int userId, int page, boolean offline)
            throws Exception {
        // blockingGet waits for the server and throws when the request fails. That reaches the
        // caller with no event posted.
        Pair<String, Map<String, String>> answer = ApiRequests.saveCardCollect(courseId, item.itemId, item.cardId, page, item.itemName)
                .blockingGet();
        List<CourseCollect> collects;
        try {
            // If the answer cannot be parsed, nothing is saved and the event carries null
            // collects.
            collects = ApiDataStore.parseCollects(answer, courseId);
        } catch (JSONException e) {
            EventBus.getDefault().post(new SaveCollectEvent(null, page));
            return;
        }
        // The rows are stored before the post, so listeners reading the table already see them.
        collectDao().insertAll(collects);
        EventBus.getDefault().post(new SaveCollectEvent(collects, page));
    }

    /** Deletes the favourite; DelCollectEvent with a null collect when refused. */
    public static void deleteCollect(int courseId, CourseCollect collect, int page) throws Exception {
        Pair<String, Map<String, String>> answer = ApiRequests.delCardCollect(courseId, collect.collectId).blockingGet();
        // A malformed answer throws JSONException to the caller. A null data read means refused,
        // and the local row is kept.
        if (ApiDataStore.readData(new JSONObject(answer.first), answer.second) == null) {
            EventBus.getDefault().post(new DelCollectEvent(null, page));
            return;
        }
        // The local favourite is deleted only once the server has confirmed.
        collectDao().delete(collect);
        EventBus.getDefault().post(new DelCollectEvent(collect, page));
    }

    private static CourseCollectDao collectDao() {
        return CourseCardDatabase.getInstance(BaseApplication.instance).courseCollectDao();
    }
}
