package com.bravano.vvportal.multimedia.model;

import com.bravano.vvportal.course.CourseTemplate;

import java.util.List;

/** A course whose content (templates, units, lessons) is cached in the database. */
public class Course {
    public int id;
    public String name;
    /**
     * templates and lessons start null; nothing here gives them a default.
     */
    public List<CourseTemplate> templates;
    public List<Lesson> lessons;
}
