package com.bravano.vvportal.coursecard.event;

import com.bravano.vvportal.coursecard.db.entity.CourseCollect;

/** A favourite was deleted for the card at this page; null when deleting failed. */
public class DelCollectEvent {
    public final CourseCollect collect;
    public final int position;

    /**
     * Listeners must check collect for null before using it. position still names the page.
     */
    public DelCollectEvent(CourseCollect collect, int position) {
        this.collect = collect;
        this.position = position;
    }
}
