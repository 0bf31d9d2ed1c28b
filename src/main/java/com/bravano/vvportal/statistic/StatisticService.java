package com.bravano.vvportal.statistic;

import android.content.Context;

import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.multimedia.model.Lesson;

/**
 * The learning statistics: a course or lesson viewed, a lesson studied, each with the session
 * (the time it began) it belongs to. They go to the app's log.
 */
public final class StatisticService {

    /**
     * parent may be null; the course is then logged on its own.
     */
    public static void reportView(Context context, CourseInfo course, CourseInfo parent, String session) {
        AppLogger.log("stat view: course " + course.id + (parent == null ? "" : " in " + parent.id) + ", session " + session);
    }

    /**
     * course and lesson must both be non-null.
     */
    public static void reportView(Context context, CourseInfo course, Lesson lesson, String session) {
        AppLogger.log("stat view: course " + course.id + " lesson " + lesson.id + ", session " + session);
    }

    public static void reportStudy(Context context, CourseInfo course, CourseInfo parent, String session, Lesson lesson) {
        // lesson may be null, giving a study entry for the course alone. parent is not part of the
        // entry.
        AppLogger.log("stat study: course " + course.id + (lesson == null ? "" : " lesson " + lesson.id) + ", session " + session);
    }
}
