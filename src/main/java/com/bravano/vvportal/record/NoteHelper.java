package com.bravano.vvportal.record;

import android.database.Cursor;

import com.bravano.vvportal.database.access.session.LessonDbHelper;
import com.bravano.vvportal.database.access.session.LessonDbSession;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.multimedia.model.Lesson;

/** The lessons' notes, kept in the lesson database. */
public final class NoteHelper {

    /** The lesson's note, or null when it has none. */
    public static LessonNote find(int courseId, int lessonId) {
        LessonDbSession session = LessonDbHelper.getInstance().openDatabase();
        try (Cursor c = session.db.rawQuery("SELECT current_page, page_count FROM lesson_note WHERE course_id = ? AND lesson_id = ?",
                new String[]{String.valueOf(courseId), String.valueOf(lessonId)})) {
            if (!c.moveToFirst()) {
                return null;
            }
            LessonNote note = new LessonNote();
            note.courseId = courseId;
            note.lessonId = lessonId;
            note.currentPage = c.getInt(0);
            note.pageCount = c.getInt(1);
            return note;
        } finally {
            LessonDbHelper.getInstance().closeDatabase();
        }
    }

    /** A new note of the lesson at this page, saved. */
    public static LessonNote create(CourseInfo course, Lesson lesson, int page, int count) {
        LessonNote note = new LessonNote();
        note.courseId = course.id;
        note.lessonId = lesson.id;
        note.currentPage = page;
        note.pageCount = count;
        save(note);
        return note;
    }

    public static void save(LessonNote note) {
        LessonDbSession session = LessonDbHelper.getInstance().openDatabase();
        try {
            session.db.execSQL("INSERT OR REPLACE INTO lesson_note(course_id, lesson_id, current_page, page_count) VALUES(?, ?, ?, ?)",
                    new Object[]{note.courseId, note.lessonId, note.currentPage, note.pageCount});
        } finally {
            LessonDbHelper.getInstance().closeDatabase();
        }
    }
}
