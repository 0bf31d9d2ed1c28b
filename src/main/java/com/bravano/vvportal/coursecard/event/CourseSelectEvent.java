package com.bravano.vvportal.coursecard.event;

/** The card player's page at this position is selected. */
public class CourseSelectEvent {
    public final int position;

    /**
     * position is an index into the card player's pages.
     */
    public CourseSelectEvent(int position) {
        this.position = position;
    }
}
