package com.bravano.vvportal.coursecard.event;

import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.multimedia.model.Lesson;

/** A page asks to open a lesson in the card player: card cardIndex (1 to 4) of group groupId (unitName). x and y are the tap point in the window, where the player opens from. */
public class LessonOpenEvent {
    public final int x;
    public final int y;
    public final Lesson lesson;
    public final CourseInfo course;
    public final int cardIndex;
    public final String unitName;
    public final int groupId;

    /**
     * x and y are window coordinates, not view ones, so the player can open from the tap whatever
     * view posted this. cardIndex counts from 1.
     */
    public LessonOpenEvent(int x, int y, Lesson lesson, CourseInfo course, int cardIndex, String unitName, int groupId) {
        this.x = x;
        this.y = y;
        this.lesson = lesson;
        this.course = course;
        this.cardIndex = cardIndex;
        this.unitName = unitName;
        this.groupId = groupId;
    }
}
