package com.bravano.vvportal.coursecard.event;

import com.bravano.vvportal.multimedia.model.Lesson;

/** The learner asks for the lesson after this one; cardIndex is this lesson's slot in its group. */
public class NextCourseEvent {
    public final Lesson lesson;
    private final int cardIndex;

    public NextCourseEvent(Lesson lesson, int cardIndex) {
        this.lesson = lesson;
        this.cardIndex = cardIndex;
    }

    public int getCardIndex() {
        return cardIndex;
    }
}
