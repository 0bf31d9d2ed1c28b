package com.bravano.vvportal.event;

import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.multimedia.course.CourseData;

/** The lesson selection's favourites button: pick which of the course's favourites to study. */
public class FavClickEvent {
    /**
     * The course and its loaded data travel together for the favourites picker.
     */
    public final CourseInfo course;
    public final CourseData courseData;

    public FavClickEvent(CourseInfo course, CourseData courseData) {
        this.course = course;
        this.courseData = courseData;
    }
}
