package com.bravano.vvportal.record;

import java.io.Serializable;

/** Where the learner is in a lesson's cards: the page shown last and how many there are. */
public class LessonNote implements Serializable {
    public int courseId;
    public int lessonId;
    public int currentPage;
    public int pageCount;
}
