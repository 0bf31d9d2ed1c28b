package com.bravano.vvportal.cache;

import android.text.TextUtils;

import com.bravano.vvportal.entity.CourseInfo;

/** What the app tells about a course's lessons. */
public final class LessonAccessChecker {

    /** The text a shared link of the course carries: its name and how many lessons it has. */
    public static String buildShareDescription(CourseInfo course) {
        int lessons = course.lessons == null ? 0 : course.lessons.size();
        return TextUtils.isEmpty(course.name) ? String.valueOf(lessons) : course.name + " (" + lessons + ")";
    }
}
