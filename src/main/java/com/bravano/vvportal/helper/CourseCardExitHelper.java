package com.bravano.vvportal.helper;

import com.bravano.vvportal.logs.AppLogger;

/** What follows when the card player of a course closes. */
public final class CourseCardExitHelper {

    /**
     * Only the course id is logged; closing the player does nothing else.
     */
    public static void onExit(int courseId) {
        AppLogger.log("card player closed: course " + courseId);
    }
}
