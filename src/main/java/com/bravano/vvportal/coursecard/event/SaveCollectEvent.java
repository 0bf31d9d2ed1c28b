package com.bravano.vvportal.coursecard.event;

import com.bravano.vvportal.coursecard.db.entity.CourseCollect;

import java.util.List;

/** A favourite was saved for the card at this page: the member's favourites it made, null when saving failed. */
public class SaveCollectEvent {
    public final List<CourseCollect> collects;
    public final int position;

    /**
     * collects is null when saving failed, so check it before reading.
     */
    public SaveCollectEvent(List<CourseCollect> collects, int position) {
        this.collects = collects;
        this.position = position;
    }
}
