/*
 * Reads and saves a course's pager pages in the course_template table through an open DbSession.
 * save rewrites the whole list, and queryTemplates reads it back in the order it was saved.
 */
package com.bravano.vvportal.database.dao.course;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.course.CourseTemplate;
import com.bravano.vvportal.database.access.session.DbSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The pages of a course's content pager, in their order. */
public final class CourseTemplateDao {

    public static List<CourseTemplate> queryTemplates(DbSession session, int courseId) {
        // A course with no rows gives an empty list, never null.
        List<CourseTemplate> templates = new ArrayList<>();
        // Rows come back sorted by sort, which save sets to each entry's position in the JSON
        // array.
        try (Cursor c = session.db.rawQuery("SELECT template_id, name, type FROM course_template WHERE course_id = ? ORDER BY sort",
                new String[]{String.valueOf(courseId)})) {
            while (c.moveToNext()) {
                CourseTemplate template = new CourseTemplate();
                template.id = c.getInt(0);
                template.name = c.getString(1);
                template.type = c.getInt(2);
                templates.add(template);
            }
        }
        return templates;
    }

    static void save(DbSession session, int courseId, JSONArray templates) {
        // Existing rows for the course are deleted first, so the saved list fully replaces the old
        // one. An empty array leaves the course with no pages.
        session.db.delete("course_template", "course_id = ?", new String[]{String.valueOf(courseId)});
        for (int i = 0; i < templates.length(); i++) {
            JSONObject t = templates.optJSONObject(i);
            ContentValues values = new ContentValues();
            // optInt and optString give 0 and "" for a missing field, so an entry without an id is
            // stored with template_id 0.
            values.put("template_id", t.optInt("id"));
            values.put("course_id", courseId);
            values.put("name", t.optString("name"));
            values.put("type", t.optInt("type"));
            // The array index is kept as the order, so entries at positions 0, 1 and 2 are read
            // back in that order.
            values.put("sort", i);
            session.db.insert("course_template", null, values);
        }
    }
}
