package com.bravano.vvportal.course;

/** A page of a course's content pager: its tab name and the kind of page (CoursePagerAdapter). */
public class CourseTemplate {
    public int id;
    public String name;
    /**
     * TYPE_LESSON_SELECT (2) picks the lesson selection page; any other value picks the menu.
     */
    public int type;
}
