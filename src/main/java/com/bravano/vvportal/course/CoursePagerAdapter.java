/*
 * Picks each page's fragment by its template's type and titles the tab with the template's name;
 * the page count and order follow the templates list as held, one page per entry.
 */
package com.bravano.vvportal.course;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bravano.vvportal.course.ui.CourseDetailMenuFragment;
import com.bravano.vvportal.course.ui.CourseSelectFragment;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The course content's pages, one per template, each under the template's name.
 */
public class CoursePagerAdapter extends FragmentStatePagerAdapter {
    /** Template type of the lesson-selection page. */
    public static final int TYPE_LESSON_SELECT = 2;

    private final List<CourseTemplate> templates;
    private final CourseInfo courseInfo;
    private final ArrayList<CourseMenuItem> menuItems;

    public CoursePagerAdapter(FragmentManager fm, List<CourseTemplate> templates, CourseInfo courseInfo, Course course,
                              ArrayList<CourseMenuItem> menuItems) {
        // Only the current page's fragment reaches the resumed state; its neighbours stop at
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.templates = templates;
        this.courseInfo = courseInfo;
        this.menuItems = menuItems;
    }

    @Override
    public Fragment getItem(int position) {
        // For templates [{type 2, "Lessons"}, {type 1, "Menu"}], page 0 is the lesson selection
        // and page 1 the menu; any type but 2 falls to the menu.
        switch (templates.get(position).type) {
            case TYPE_LESSON_SELECT:
                return CourseSelectFragment.newInstance(courseInfo, null, -1, -1);
            default:
                // A non-null menuItems list lets the menu fragment skip reading the course from
                // the database.
                return CourseDetailMenuFragment.newInstance(courseInfo, null, menuItems, false);
        }
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return templates.get(position).name;
    }
}
