/*
 * Keeps a course in the lesson database and rebuilds it for display. saveCourse replaces the
 * course row, its unit rows and its lesson rows with those of a JSON object, in one transaction.
 * queryCourse reads the same three tables back and turns the flat unit list into a two-level tree
 * of units holding pages, with lessons hung on the page whose unit id they carry. The unit table's
 * sort column, written as the array index on save, is what lets queryCourse rebuild the nesting,
 * since a page joins whichever top-level unit was read last.
 */
package com.bravano.vvportal.database.dao.course;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;

import com.bravano.vvportal.database.access.session.LessonDbSession;
import com.bravano.vvportal.multimedia.course.CourseData;
import com.bravano.vvportal.multimedia.model.CourseGroup;
import com.bravano.vvportal.multimedia.model.Lesson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A course as the lesson database keeps it for the lesson selection: saveCourse stores what the
 * server's book info sends, queryCourse reads it back as units of pages of lessons.
 */
public final class DownloadDao {
    /**
     * Single shared instance; the class keeps no other state, so every method works only on the
     * session passed in.
     */
    private static final DownloadDao INSTANCE = new DownloadDao();

    public static DownloadDao getInstance() {
        return INSTANCE;
    }

    /**
     * The course when its content of the given type is kept, else null. Each top-level unit (level
     * 0) is a unit of the selection; each unit that has lessons of its own is a page of the last
     * top-level unit (with its unit's cover, if any), its lessons the page's lessons in their
     * order. The flags ask for cards, media and the menu, which this database does not keep apart:
     * the tree is the same.
     */
    public CourseData queryCourse(LessonDbSession session, int courseId, int type, boolean withCards, boolean withMedia, boolean forMenu) {
        String[] args = {String.valueOf(courseId)};
        CourseData data = new CourseData();
        data.id = courseId;
        try (Cursor c = session.db.rawQuery("SELECT bg_color, fav_enabled, hide_enabled FROM course WHERE course_id = ? AND course_type = ?",
                new String[]{String.valueOf(courseId), String.valueOf(type)})) {
            // No course row for this id and type means nothing is kept, so null is returned before
            // any unit or lesson is read.
            if (!c.moveToFirst()) {
                return null;
            }
            data.style.backgroundColor = c.getInt(0);
            data.style.favEnabled = c.getInt(1) == 1;
            data.style.hideEnabled = c.getInt(2) == 1;
        }
        Map<Integer, CourseGroup> pages = new HashMap<>();
        try (Cursor c = session.db.rawQuery("SELECT unit_id, name, level, cover FROM course_unit WHERE course_id = ? ORDER BY sort", args)) {
            while (c.moveToNext()) {
                // A level-0 row opens a new unit, and the first row opens one whatever its level,
                // so data.units is never empty when the lines below take its last element. Rows
                // A(0), B(1), C(1), D(0) give units A and D, with pages A, B and C under A and
                // page D under D.
                if (c.getInt(2) == 0 || data.units.isEmpty()) {
                    data.units.add(group(c.getInt(0), c.getString(1)));
                }
                // Each row, level-0 ones included, also becomes a separate page object keyed by
                // unit_id; a repeated unit_id replaces the map entry, so later lessons go to the
                // newer page.
                pages.put(c.getInt(0), group(c.getInt(0), c.getString(1)));
                pages.get(c.getInt(0)).coverName = c.getString(3);
                data.units.get(data.units.size() - 1).children.add(pages.get(c.getInt(0)));
            }
        }
        try (Cursor c = session.db.rawQuery("SELECT lesson_id, unit_id, name, type, unlock_day, revision, cover, sort FROM lesson"
                + " WHERE course_id = ? ORDER BY sort", args)) {
            while (c.moveToNext()) {
                Lesson lesson = new Lesson();
                lesson.id = c.getInt(0);
                lesson.unitId = c.getInt(1);
                lesson.name = c.getString(2);
                lesson.type = c.getInt(3);
                lesson.unlockDay = c.getInt(4);
                lesson.revision = c.getInt(5);
                lesson.cover = c.getString(6);
                lesson.order = c.getInt(7);
                lesson.courseId = courseId;
                lesson.ownerId = courseId;
                data.lessons.add(lesson);
                CourseGroup item = group(lesson.id, lesson.name);
                item.lesson = lesson;
                // Expects every lesson's unit_id to name a unit row of the same course, since the
                // page is looked up directly; within each page, lessons keep the order of their
                // sort column.
                pages.get(lesson.unitId).children.add(item);
            }
        }
        // Pages that end up with no lessons are dropped, but units are kept even when this leaves
        // them empty.
        for (CourseGroup unit : data.units) {
            unit.children.removeIf(page -> !page.hasChildren());
        }
        return data;
    }

    /**
     * Builds a bare group with only id and name set; callers fill the cover or lesson themselves.
     */
    private static CourseGroup group(int id, String name) {
        CourseGroup group = new CourseGroup();
        group.id = id;
        group.name = name;
        return group;
    }

    /**
     * Replaces the course's row (keeping when it was opened), units and lessons with the book
     * info's, as one transaction.
     */
    public void saveCourse(LessonDbSession session, int type, JSONObject info) {
        // The course id as a where-argument, shared by the update and both deletes.
        String[] args = {String.valueOf(info.optInt("id"))};
        JSONObject style = info.optJSONObject("style");
        session.db.beginTransaction();
        try {
            ContentValues course = new ContentValues();
            course.put("course_id", info.optInt("id"));
            course.put("identifier", info.optString("identifier"));
            course.put("name", info.optString("name"));
            course.put("company_id", info.optInt("companyId"));
            course.put("company_identifier", info.optString("companyIdentifier"));
            course.put("course_type", type);
            course.put("charge_type", info.optInt("chargeType"));
            course.put("pay_state", info.optInt("payState"));
            course.put("current_day", info.optInt("currentDay"));
            course.put("trial_count", info.optInt("trialCount"));
            course.put("cover_owner", info.optString("coverOwner"));
            course.put("cover_key", info.optString("coverKey"));
            course.put("cover", info.optString("cover"));
            // Without a style object the colour is white and both flags are 0. A colour string
            // that parseColor cannot read throws, and the transaction then ends without being
            // marked successful, so nothing is written.
            course.put("bg_color", style == null ? Color.WHITE : Color.parseColor(style.optString("backgroundColor")));
            course.put("fav_enabled", style != null && style.optBoolean("favEnabled") ? 1 : 0);
            course.put("hide_enabled", style != null && style.optBoolean("hideEnabled") ? 1 : 0);
            // Updates first and inserts only when no row matched, so columns this method does not
            // set stay as they were on an existing row.
            if (session.db.update("course", course, "course_id = ?", args) == 0) {
                session.db.insert("course", null, course);
            }
            // Old units are deleted before the new ones are inserted, so units the server dropped
            // do not linger; info must hold a units array, since length() is called on it
            // directly.
            session.db.delete("course_unit", "course_id = ?", args);
            JSONArray units = info.optJSONArray("units");
            for (int i = 0; i < units.length(); i++) {
                JSONObject u = units.optJSONObject(i);
                ContentValues unit = new ContentValues();
                unit.put("unit_id", u.optInt("id"));
                unit.put("course_id", info.optInt("id"));
                unit.put("name", u.optString("name"));
                unit.put("level", u.optInt("level"));
                unit.put("cover", u.optString("cover"));
                // sort is the array position, the order in which queryCourse reads units back and
                // on which it relies to nest pages under units.
                unit.put("sort", i);
                session.db.insert("course_unit", null, unit);
            }
            session.db.delete("lesson", "course_id = ?", args);
            JSONArray lessons = info.optJSONArray("lessons");
            for (int i = 0; i < lessons.length(); i++) {
                JSONObject l = lessons.optJSONObject(i);
                ContentValues lesson = new ContentValues();
                lesson.put("lesson_id", l.optInt("id"));
                lesson.put("course_id", info.optInt("id"));
                lesson.put("unit_id", l.optInt("unitId"));
                lesson.put("name", l.optString("name"));
                lesson.put("type", l.optInt("type"));
                lesson.put("unlock_day", l.optInt("unlockDay"));
                lesson.put("revision", l.optInt("revision"));
                lesson.put("cover", l.optString("cover"));
                // Unlike units, lessons take their sort from the server's order value, not from
                // their position in the array.
                lesson.put("sort", l.optInt("order"));
                session.db.insert("lesson", null, lesson);
            }
            // Reached only when every write above succeeded; endTransaction in finally then
            // commits, and otherwise rolls everything back.
            session.db.setTransactionSuccessful();
        } finally {
            session.db.endTransaction();
        }
    }
}
