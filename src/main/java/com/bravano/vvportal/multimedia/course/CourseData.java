package com.bravano.vvportal.multimedia.course;

import com.bravano.vvportal.multimedia.model.CourseGroup;
import com.bravano.vvportal.multimedia.model.Lesson;

import java.util.ArrayList;
import java.util.List;

/**
 * A course as the lesson selection shows it: its units (each with its pages of lessons), all its
 * lessons in order, and its style.
 */
public class CourseData {
    public List<CourseGroup> units = new ArrayList<>();
    public List<Lesson> lessons = new ArrayList<>();
    public Style style = new Style();

    public static class Style {
        public int backgroundColor = 0xFFFFFFFF;
        public boolean favEnabled;

        public boolean isFavEnabled() {
            return favEnabled;
        }
    }
}
