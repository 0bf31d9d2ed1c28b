/*
 * Reads and rewrites a course's lesson rows. queryLessons returns them in sort order, or an empty
 * list when there are none. save deletes them and inserts the JSON array's entries with sort set
 * to their position, so the stored order is the array's order.
 */
package com.bravano.vvportal.database.dao.course;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.multimedia.model.Lesson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A course's lessons, in their order. */
public final class LessonDao {

    public static List<Lesson> queryLessons(DbSession session, int courseId) {
        List<Lesson> lessons = new ArrayList<>();
        try (Cursor c = session.db.rawQuery("SELECT lesson_id, unit_id, name, title, type, unlock_day, test_state"
                + " FROM lesson WHERE course_id = ? ORDER BY sort", new String[]{String.valueOf(courseId)})) {
            while (c.moveToNext()) {
                Lesson lesson = new Lesson();
                lesson.id = c.getInt(0);
                lesson.unitId = c.getInt(1);
                // courseId comes from the argument, not a column; revision and cover are not read
                // here and keep their defaults.
                lesson.courseId = courseId;
                lesson.name = c.getString(2);
                lesson.title = c.getString(3);
                lesson.type = c.getInt(4);
                lesson.unlockDay = c.getInt(5);
                lesson.testState = c.getInt(6);
                lessons.add(lesson);
            }
        }
        return lessons;
    }

    /**
     * Opens no transaction of its own, so a caller such as MediaDao.saveCourse that wraps it in
     * one gets the delete and inserts committed or rolled back together; lessons must not be null.
     */
    static void save(DbSession session, int courseId, JSONArray lessons) {
        session.db.delete("lesson", "course_id = ?", new String[]{String.valueOf(courseId)});
        for (int i = 0; i < lessons.length(); i++) {
            JSONObject l = lessons.optJSONObject(i);
            ContentValues values = new ContentValues();
            values.put("lesson_id", l.optInt("id"));
            values.put("course_id", courseId);
            values.put("unit_id", l.optInt("unitId"));
            values.put("name", l.optString("name"));
            values.put("title", l.optString("title"));
            values.put("type", l.optInt("type"));
            values.put("unlock_day", l.optInt("unlockDay"));
            values.put("test_state", l.optInt("testState"));
            values.put("sort", i);
            session.db.insert("lesson", null, values);
        }
    }
}
