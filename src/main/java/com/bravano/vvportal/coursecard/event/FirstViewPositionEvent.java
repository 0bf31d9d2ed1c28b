package com.bravano.vvportal.coursecard.event;

/** Asks the page at courseIndex for the point where the card player opens from. */
public class FirstViewPositionEvent {
    private final int courseIndex;

    /**
     * courseIndex is the page index, as in CourseCardCloseEvent.
     */
    public FirstViewPositionEvent(int courseIndex) {
        this.courseIndex = courseIndex;
    }

    public int getCourseIndex() {
        return courseIndex;
    }
}
