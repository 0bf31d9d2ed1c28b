package com.bravano.vvportal.event;

import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.multimedia.model.Lesson;

/** A test lesson, card lessonIndex of page courseIndex of group groupId, was left. */
public class ExamExitEvent {
    /**
     * No constructor: the sender sets each field after creating the event.
     */
    public int courseIndex;
    public int lessonIndex;
    public int groupId;
    public CourseInfo course;
    public Lesson lesson;
}
