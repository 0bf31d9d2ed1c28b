package com.bravano.vvportal.multimedia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of a course's lesson tree: a unit (its children are its pages), a page (its children are
 * its lessons) or a lesson (lesson set). progress is the share of the page's lessons done;
 * accessState is the page's last access check (0 open, 1 login, 2 buy); coverName is a page's own
 * cover, if it has one.
 */
public class CourseGroup implements Serializable {
    public int id;
    public String name;
    public String coverName;
    public int accessState;
    public double progress;
    public Lesson lesson;
    /**
     * Starts empty, never null: a lesson node has no children, and hasChildren guards the division
     * in a page's progress.
     */
    public List<CourseGroup> children = new ArrayList<>();

    public boolean hasChildren() {
        return !children.isEmpty();
    }
}
