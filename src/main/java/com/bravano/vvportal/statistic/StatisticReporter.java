package com.bravano.vvportal.statistic;

import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.multimedia.model.Lesson;

/** Reports the learner's visits to courses and lessons to the app's log. */
public final class StatisticReporter {

    /**
     * A visit to a course starting (start) or ending; startTime in epoch seconds, the course's
     * stat type and id as the statistics know it.
     */
    public static void reportCourseVisit(boolean start, int courseId, int companyId, int sourceId, long startTime,
                                         boolean charged, int statType, int count, String statId) {
        // Only logs. startTime is written as given, so it stays in epoch seconds; statType and
        // statId appear as type/id.
        AppLogger.log("course visit " + (start ? "start" : "end") + ": course " + courseId + ", company " + companyId
                + ", source " + sourceId + ", since " + startTime + ", charged " + charged + ", stat " + statType + "/"
                + statId + " x" + count);
    }

    public static void reportLessonOpen(Lesson lesson, CourseInfo course) {
        // course and lesson must be non-null, since their ids are read without a check.
        AppLogger.log("lesson open: course " + course.id + ", lesson " + lesson.id);
    }
}
