/*
 * Holds the lesson SQLite file ("lesson.db") as a counted helper. The connection opens with the
 * first openDatabase, through newSession, and closes with the last closeDatabase. onCreate builds
 * the five tables once, when the file is first made.
 */
package com.bravano.vvportal.database.access.session;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.BaseApplication;

/**
 * The lesson database: the courses the app has loaded (with their access, style, units and
 * lessons), the learner's notes on lessons and where the learner was in each course.
 */
public class LessonDbHelper extends CountedOpenHelper<LessonDbSession> {
    /**
     * There is one helper per process, built on the application instance.
     */
    private static LessonDbHelper instance;

    private LessonDbHelper(Context context) {
        super(context, "lesson.db");
    }

    public static synchronized LessonDbHelper getInstance() {
        if (instance == null) {
            instance = new LessonDbHelper(BaseApplication.instance);
        }
        return instance;
    }

    @Override
    LessonDbSession newSession(SQLiteDatabase db) {
        return new LessonDbSession(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One course row per course_id. Flags and counters default to 0, but bg_color defaults to
        // -1, so a course row inserted without a colour gets -1.
        db.execSQL("CREATE TABLE course(course_id INTEGER PRIMARY KEY, identifier TEXT, name TEXT, company_id INTEGER,"
                + " company_identifier TEXT, course_type INTEGER, charge_type INTEGER DEFAULT 0, pay_state INTEGER DEFAULT 0,"
                + " current_day INTEGER DEFAULT 0, trial_count INTEGER DEFAULT 0, cover_owner TEXT, cover_key TEXT, cover TEXT,"
                + " bg_color INTEGER DEFAULT -1, fav_enabled INTEGER DEFAULT 0,"
                + " hide_enabled INTEGER DEFAULT 0,"
                + " open_time INTEGER DEFAULT 0)");
        // Units and lessons have no key, so saving the same unit or lesson twice stores two rows.
        // Their order comes from the sort column.
        db.execSQL("CREATE TABLE course_unit(unit_id INTEGER, course_id INTEGER, name TEXT, level INTEGER, cover TEXT, sort INTEGER)");
        db.execSQL("CREATE TABLE lesson(lesson_id INTEGER, course_id INTEGER, unit_id INTEGER, name TEXT, type INTEGER,"
                + " unlock_day INTEGER, revision INTEGER, cover TEXT, sort INTEGER)");
        // There is one note per course, lesson and user, so each learner keeps a separate page
        // position for the same lesson.
        db.execSQL("CREATE TABLE note(course_id INTEGER, lesson_id INTEGER, user_id INTEGER, status INTEGER,"
                + " current_page INTEGER, page_count INTEGER, PRIMARY KEY(course_id, lesson_id, user_id))");
        // There is one progress row per course, holding the unit and lesson indexes the learner
        // was at.
        db.execSQL("CREATE TABLE progress(course_id INTEGER PRIMARY KEY, unit_index INTEGER, lesson_index INTEGER,"
                + " group_id INTEGER, lesson_count INTEGER, state INTEGER)");
    }
}
