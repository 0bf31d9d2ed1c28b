package com.bravano.vvportal.coursecard.event;

import com.bravano.vvportal.multimedia.model.Lesson;
import com.bravano.vvportal.record.LessonNote;

/** The card player closed its lesson, card lessonIndex (1 to 4) of page courseIndex of group groupId, with its note. */
public class CourseCardCloseEvent {
    public final int courseIndex;
    public final Lesson lesson;
    public final LessonNote note;
    public final int lessonIndex;
    public final int groupId;

    /**
     * lessonIndex counts from 1, as LessonOpenEvent's cardIndex does. courseIndex and groupId
     * locate the page the card sits on.
     */
    public CourseCardCloseEvent(int courseIndex, Lesson lesson, LessonNote note, int lessonIndex, int groupId) {
        this.courseIndex = courseIndex;
        this.lesson = lesson;
        this.note = note;
        this.lessonIndex = lessonIndex;
        this.groupId = groupId;
    }
}
