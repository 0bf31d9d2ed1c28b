package com.bravano.vvportal.record;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.access.session.LessonDbHelper;
import com.bravano.vvportal.database.access.session.LessonDbSession;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.multimedia.model.CourseGroup;

/**
 * The learner's records in the lesson database: the note on each lesson (its saved page and
 * whether it is done), kept per user, and where the learner was in each course's selection.
 */
public final class NoteHelper {

    /** The note of the current user on the lesson, or null. */
    public static LessonNote queryNote(int courseId, int lessonId) {
        LessonDbSession session = LessonDbHelper.getInstance().openDatabase();
        try (Cursor c = session.db.rawQuery("SELECT status, current_page, page_count FROM note"
                + " WHERE course_id = ? AND lesson_id = ? AND user_id = ?", new String[]{String.valueOf(courseId),
                String.valueOf(lessonId), String.valueOf(BaseApplication.instance.userSession.userId)})) {
            if (!c.moveToFirst()) {
                return null;
            }
            LessonNote note = new LessonNote();
            note.courseId = courseId;
            note.lessonId = lessonId;
            note.status = c.getInt(0);
            note.currentPage = c.getInt(1);
            note.pageCount = c.getInt(2);
            return note;
        } finally {
            LessonDbHelper.getInstance().closeDatabase();
        }
    }

    /** Stores the note as the current user's. */
    public static void save(LessonNote note) {
        ContentValues values = new ContentValues();
        values.put("course_id", note.courseId);
        values.put("lesson_id", note.lessonId);
        values.put("user_id", BaseApplication.instance.userSession.userId);
        values.put("status", note.status);
        values.put("current_page", note.currentPage);
        values.put("page_count", note.pageCount);
        LessonDbSession session = LessonDbHelper.getInstance().openDatabase();
        try {
            session.db.insertWithOnConflict("note", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            LessonDbHelper.getInstance().closeDatabase();
        }
    }

    /**
     * The page's progress: the share of its lessons done. With loadNotes, the lessons without a
     * note yet get theirs from the database first.
     */
    public static void updateProgress(CourseGroup group, boolean loadNotes) {
        int done = 0;
        for (CourseGroup item : group.children) {
            if (loadNotes && item.lesson.note == null) {
                item.lesson.note = queryNote(item.lesson.ownerId, item.lesson.id);
            }
            if (item.lesson.note != null && item.lesson.note.status == 1) {
                done++;
            }
        }
        group.progress = group.hasChildren() ? (double) done / group.children.size() : 0;
    }

    public static boolean isGroupFinished(CourseGroup group) {
        return group.progress == 1.0;
    }

    /** Where the learner was in the course's selection, or null. */
    public static LessonProgressRecord queryRecord(int courseId) {
        LessonDbSession session = LessonDbHelper.getInstance().openDatabase();
        try (Cursor c = session.db.rawQuery("SELECT unit_index, lesson_index, group_id, lesson_count, state FROM progress"
                + " WHERE course_id = ?", new String[]{String.valueOf(courseId)})) {
            if (!c.moveToFirst()) {
                return null;
            }
            LessonProgressRecord record = new LessonProgressRecord();
            record.courseId = courseId;
            record.unitIndex = c.getInt(0);
            record.lessonIndex = c.getInt(1);
            record.groupId = c.getInt(2);
            record.lessonCount = c.getInt(3);
            record.state = c.getInt(4);
            return record;
        } finally {
            LessonDbHelper.getInstance().closeDatabase();
        }
    }

    /** A new record (not stored yet) of the course at the unit and page. */
    public static LessonProgressRecord createRecord(CourseInfo course, int unitIndex, int lessonIndex, int groupId,
                                                    int lessonCount, int state) {
        LessonProgressRecord record = new LessonProgressRecord();
        record.courseId = course.id;
        record.unitIndex = unitIndex;
        record.lessonIndex = lessonIndex;
        record.groupId = groupId;
        record.lessonCount = lessonCount;
        record.state = state;
        return record;
    }

    public static void saveRecord(LessonProgressRecord record) {
        ContentValues values = new ContentValues();
        values.put("course_id", record.courseId);
        values.put("unit_index", record.unitIndex);
        values.put("lesson_index", record.lessonIndex);
        values.put("group_id", record.groupId);
        values.put("lesson_count", record.lessonCount);
        values.put("state", record.state);
        LessonDbSession session = LessonDbHelper.getInstance().openDatabase();
        try {
            session.db.insertWithOnConflict("progress", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            LessonDbHelper.getInstance().closeDatabase();
        }
    }

    /** Keeps when the course was last opened (epoch seconds). */
    public static void markCourseOpened(CourseInfo course) {
        ContentValues values = new ContentValues();
        values.put("open_time", System.currentTimeMillis() / 1000);
        LessonDbSession session = LessonDbHelper.getInstance().openDatabase();
        try {
            session.db.update("course", values, "course_id = ?", new String[]{String.valueOf(course.id)});
        } finally {
            LessonDbHelper.getInstance().closeDatabase();
        }
    }
}
