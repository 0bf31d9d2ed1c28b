package com.bravano.vvportal.record;

import java.io.Serializable;

/**
 * The learner's note on a lesson: the card page reached (currentPage of pageCount, the saved page)
 * and status 1 once the lesson is done.
 */
public class LessonNote implements Serializable {
    public int courseId;
    public int lessonId;
    /**
     * Only status 1 counts as done in a page's progress, whatever currentPage is.
     */
    public int status;
    public int currentPage;
    public int pageCount;
}
