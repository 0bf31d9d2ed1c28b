package com.bravano.vvportal.database.dao.course;

import android.database.Cursor;

import com.bravano.vvportal.database.access.session.LessonDbSession;
import com.bravano.vvportal.multimedia.model.CourseDetail;

/** The courses kept in the lesson database. */
public final class DownloadDao {
    private static final DownloadDao INSTANCE = new DownloadDao();

    public static DownloadDao getInstance() {
        return INSTANCE;
    }

    /** The course of this type, or null when the lesson database does not hold it. */
    public CourseDetail findCourse(LessonDbSession session, int courseId, int type, boolean withUnits, boolean withLessons,
                                   boolean withMenu) {
        try (Cursor c = session.db.rawQuery("SELECT collect_enabled, hide_enabled FROM course WHERE course_id = ? AND course_type = ?",
                new String[]{String.valueOf(courseId), String.valueOf(type)})) {
            if (!c.moveToFirst()) {
                return null;
            }
            CourseDetail detail = new CourseDetail();
            detail.id = courseId;
            detail.settings = new CourseDetail.Settings();
            detail.settings.collectEnabled = c.getInt(0) == 1;
            detail.settings.hideEnabled = c.getInt(1) == 1;
            return detail;
        }
    }
}
