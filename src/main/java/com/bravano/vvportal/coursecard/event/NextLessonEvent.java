package com.bravano.vvportal.coursecard.event;

import com.bravano.vvportal.multimedia.model.Lesson;

/** The card player asks for what follows its lesson, opened as card cardIndex (1 to 4) of its page. */
public class NextLessonEvent {
    public final Lesson lesson;
    private final int cardIndex;

    /**
     * cardIndex counts from 1, as in LessonOpenEvent, and is readable only through getCardIndex.
     */
    public NextLessonEvent(Lesson lesson, int cardIndex) {
        this.lesson = lesson;
        this.cardIndex = cardIndex;
    }

    public int getCardIndex() {
        return cardIndex;
    }
}
