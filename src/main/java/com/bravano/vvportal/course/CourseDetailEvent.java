package com.bravano.vvportal.course;

import com.bravano.vvportal.entity.CourseInfo;

/** Posted by the course detail to enter the course. */
public class CourseDetailEvent {
    public final CourseInfo item;

    public CourseDetailEvent(CourseInfo item) {
        this.item = item;
    }
}
