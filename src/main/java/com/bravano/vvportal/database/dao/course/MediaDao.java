/*
 * Creates and fills the cache tables for a course's content and reads them back. saveCourse writes
 * the course row, templates, units and lessons in one transaction, deleting old units and lessons
 * before inserting. queryCourse returns the course with optional templates and lessons, and
 * buildMenuItems turns the stored units plus a lesson list into a flat, indented menu. The detail
 * text shares the course row with saveCourse, which never sets it, so a later saveCourse keeps a
 * stored detail, and saveDetail only works once the row exists.
 */
package com.bravano.vvportal.database.dao.course;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.database.access.session.DbManager;
import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.multimedia.model.Lesson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A course's cached content: the course row, its units and the menu built from them, its saved
 * detail; saveCourse stores what the server sends for a course.
 */
public final class MediaDao {
    private static final MediaDao INSTANCE = new MediaDao();

    public static MediaDao getInstance() {
        return INSTANCE;
    }

    /**
     * Only course has a primary key; the other tables can hold duplicate rows, and saveCourse
     * keeps them unique per course by deleting before inserting.
     */
    public static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE course(course_id INTEGER PRIMARY KEY, type INTEGER, name TEXT, detail TEXT)");
        db.execSQL("CREATE TABLE course_template(template_id INTEGER, course_id INTEGER, name TEXT, type INTEGER, sort INTEGER)");
        db.execSQL("CREATE TABLE course_unit(unit_id INTEGER, course_id INTEGER, name TEXT, level INTEGER,"
                + " locked INTEGER, sort INTEGER)");
        db.execSQL("CREATE TABLE lesson(lesson_id INTEGER, course_id INTEGER, unit_id INTEGER, name TEXT, title TEXT,"
                + " type INTEGER, unlock_day INTEGER, test_state INTEGER, sort INTEGER)");
    }

    /**
     * The course when its content of the given type is cached, else null; with its templates and
     * lessons when asked.
     */
    public Course queryCourse(DbSession session, int courseId, int type, boolean withTemplates, boolean withLessons) {
        // Stays null unless a row matches both id and type, in which case templates and lessons
        // are not loaded either.
        Course course = null;
        try (Cursor c = session.db.rawQuery("SELECT name FROM course WHERE course_id = ? AND type = ?",
                new String[]{String.valueOf(courseId), String.valueOf(type)})) {
            if (c.moveToFirst()) {
                course = new Course();
                course.id = courseId;
                course.name = c.getString(0);
            }
        }
        // Templates and lessons are only filled when asked for, so callers that pass false must
        // not expect them.
        if (course != null && withTemplates) {
            course.templates = CourseTemplateDao.queryTemplates(session, courseId);
        }
        if (course != null && withLessons) {
            course.lessons = LessonDao.queryLessons(session, courseId);
        }
        return course;
    }

    /**
     * The menu: each unit in its order followed by its lessons, one level deeper; all expanded.
     */
    public ArrayList<CourseMenuItem> buildMenuItems(int courseId, List<Lesson> lessons) {
        ArrayList<CourseMenuItem> items = new ArrayList<>();
        // Opens its own session rather than taking one; the finally block pairs it with
        // closeDatabase, and try-with-resources closes the cursor before finally runs.
        DbSession session = DbManager.getInstance().openDatabase();
        try (Cursor c = session.db.rawQuery("SELECT unit_id, name, level, locked FROM course_unit WHERE course_id = ? ORDER BY sort",
                new String[]{String.valueOf(courseId)})) {
            while (c.moveToNext()) {
                CourseMenuItem unit = new CourseMenuItem();
                unit.type = 1;
                unit.name = c.getString(1);
                unit.level = c.getInt(2);
                unit.locked = c.getInt(3) == 1;
                unit.expanded = true;
                items.add(unit);
                for (Lesson lesson : lessons) {
                    // A unit's lessons follow it in the order of the given list; lessons whose
                    // unitId matches no unit row are left out of the menu.
                    if (lesson.unitId == c.getInt(0)) {
                        CourseMenuItem item = new CourseMenuItem();
                        item.type = 2;
                        item.name = lesson.name;
                        // Lessons sit one level below their unit, capped at 2: a level-0 unit
                        // gives 1, level 1 gives 2, and level 2 also gives 2.
                        item.level = Math.min(unit.level + 1, 2);
                        item.lesson = lesson;
                        items.add(item);
                    }
                }
            }
        } finally {
            DbManager.getInstance().closeDatabase();
        }
        return items;
    }

    /** The detail saved with saveDetail, or null. */
    public String queryDetail(DbSession session, int courseId) {
        try (Cursor c = session.db.rawQuery("SELECT detail FROM course WHERE course_id = ?", new String[]{String.valueOf(courseId)})) {
            // Null both when no course row exists and when its detail was never set.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void saveDetail(DbSession session, int courseId, String detail) {
        ContentValues values = new ContentValues();
        values.put("detail", detail);
        // Only updates: with no course row yet nothing is saved, so saveCourse must have stored
        // the course first.
        session.db.update("course", values, "course_id = ?", new String[]{String.valueOf(courseId)});
    }

    /**
     * Replaces the course's cached content (templates, units, lessons) with the server's, as one
     * transaction.
     */
    public void saveCourse(DbSession session, int type, JSONObject content) {
        int courseId = content.optInt("id");
        session.db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("course_id", courseId);
            values.put("type", type);
            values.put("name", content.optString("name"));
            // Only course_id, type and name are written, so an existing row's detail survives the
            // update; insert runs only when no row matched.
            if (session.db.update("course", values, "course_id = ?", new String[]{String.valueOf(courseId)}) == 0) {
                session.db.insert("course", null, values);
            }
            CourseTemplateDao.save(session, courseId, content.optJSONArray("templates"));
            // Units are replaced wholesale and take their sort from their array position. content
            // must hold a units array, and a failure anywhere before setTransactionSuccessful
            // rolls back every table.
            session.db.delete("course_unit", "course_id = ?", new String[]{String.valueOf(courseId)});
            JSONArray units = content.optJSONArray("units");
            for (int i = 0; i < units.length(); i++) {
                JSONObject u = units.optJSONObject(i);
                ContentValues unit = new ContentValues();
                unit.put("unit_id", u.optInt("id"));
                unit.put("course_id", courseId);
                unit.put("name", u.optString("name"));
                unit.put("level", u.optInt("level"));
                unit.put("locked", u.optInt("locked"));
                unit.put("sort", i);
                session.db.insert("course_unit", null, unit);
            }
            // LessonDao.save runs on the same database inside this transaction, so its delete and
            // inserts commit or roll back with the rest.
            LessonDao.save(session, courseId, content.optJSONArray("lessons"));
            session.db.setTransactionSuccessful();
        } finally {
            session.db.endTransaction();
        }
    }
}
