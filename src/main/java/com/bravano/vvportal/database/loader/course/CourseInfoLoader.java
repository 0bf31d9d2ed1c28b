/*
 * Builds a CourseInfo from the course row in the lesson database and attaches the course's
 * lessons, read through the other session by LessonDao.queryLessons; returns null when the lesson
 * database has no such course.
 */
package com.bravano.vvportal.database.loader.course;

import android.database.Cursor;

import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.database.access.session.LessonDbSession;
import com.bravano.vvportal.database.dao.course.LessonDao;
import com.bravano.vvportal.entity.CourseInfo;

/**
 * Loads a course from the lesson database.
 */
public class CourseInfoLoader {
    private static final CourseInfoLoader INSTANCE = new CourseInfoLoader();

    public static CourseInfoLoader getInstance() {
        return INSTANCE;
    }

    /** The course with its lessons, or null when the lesson database does not hold it. */
    public CourseInfo loadCourseInfo(DbSession session, LessonDbSession lessonSession, int courseId) {
        try (Cursor c = lessonSession.db.rawQuery("SELECT course_id, identifier, name, company_id, company_identifier,"
                + " course_type, charge_type, pay_state, current_day, cover, trial_count, cover_owner, cover_key FROM course WHERE course_id = ?", new String[]{String.valueOf(courseId)})) {
            if (!c.moveToFirst()) {
                return null;
            }
            CourseInfo info = new CourseInfo();
            info.id = c.getInt(0);
            info.identifier = c.getString(1);
            info.name = c.getString(2);
            info.companyId = c.getInt(3);
            info.companyIdentifier = c.getString(4);
            // statType and courseType both take course_type, and on the next line accessType and
            // chargeType both take charge_type.
            info.statType = info.courseType = c.getInt(5);
            info.accessType = info.chargeType = c.getInt(6);
            info.payState = c.getInt(7);
            info.currentDay = c.getInt(8);
            info.coverFile = c.getString(9);
            info.trialCount = c.getInt(10);
            info.coverOwner = c.getString(11);
            info.coverKey = c.getString(12);
            // Lessons come from session, not lessonSession, so they hold what that database has
            // for this course id; the try closes the cursor on both return paths.
            info.lessons = LessonDao.queryLessons(session, courseId);
            return info;
        }
    }
}
