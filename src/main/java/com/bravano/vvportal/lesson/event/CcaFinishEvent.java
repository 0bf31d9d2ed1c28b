package com.bravano.vvportal.lesson.event;

import com.bravano.vvportal.multimedia.model.Lesson;
import com.bravano.vvportal.record.LessonNote;

/**
 * The card player closed: the lesson it played, with its note, from the selection page
 * courseIndex, the lesson's slot lessonIndex and its group groupId.
 */
public class CcaFinishEvent {
    public final int courseIndex;
    public final Lesson lesson;
    public final LessonNote note;
    public final int lessonIndex;
    public final int groupId;

    public CcaFinishEvent(int courseIndex, Lesson lesson, LessonNote note, int lessonIndex, int groupId) {
        this.courseIndex = courseIndex;
        this.lesson = lesson;
        this.note = note;
        this.lessonIndex = lessonIndex;
        this.groupId = groupId;
    }
}
