package com.bravano.vvportal.coursecard.event;

/** The menu chose a unit and a page of it. */
public class SelectUnitEvent {
    public final int unitIndex;
    public final int lessonIndex;

    /**
     * lessonIndex is the page within the unit at unitIndex.
     */
    public SelectUnitEvent(int unitIndex, int lessonIndex) {
        this.unitIndex = unitIndex;
        this.lessonIndex = lessonIndex;
    }
}
