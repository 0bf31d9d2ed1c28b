package com.bravano.vvportal.multimedia.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * A row of a course menu: a unit (type 1, levels 0 to 2) or a lesson (type 2). accessType,
 * unlocked and enabled are worked out by the menu adapter when the row is bound.
 */
public class CourseMenuItem implements MultiItemEntity, Serializable {
    public int type;
    public int level;
    public String name;
    public Lesson lesson;
    public boolean locked;
    public boolean expanded;
    public int accessType;
    public boolean unlocked;
    public boolean enabled;

    @Override
    public int getItemType() {
        // The row type is also the adapter's view type, so it must match a layout the adapter maps
        // to it: 1 unit, 2 lesson.
        return type;
    }
}
