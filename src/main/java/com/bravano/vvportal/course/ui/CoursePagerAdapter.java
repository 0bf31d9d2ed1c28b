package com.bravano.vvportal.course.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.multimedia.model.CourseGroup;

/** The pages of a unit in the lesson selection, one per group of lessons. */
public class CoursePagerAdapter extends FragmentStatePagerAdapter {
    private final CourseGroup unit;
    private final CourseInfo course;
    private final CourseSelectPageFragment.StarProvider starProvider;

    public CoursePagerAdapter(FragmentManager fm, CourseGroup unit, CourseInfo course, CourseSelectPageFragment.StarProvider starProvider) {
        // Only the page on screen is resumed.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.unit = unit;
        this.course = course;
        this.starProvider = starProvider;
    }

    @Override
    public Fragment getItem(int position) {
        CourseSelectPageFragment page = CourseSelectPageFragment.newInstance(position, unit.children.get(position), course);
        // The star provider is set on the instance rather than put in the arguments.
        page.setStarProvider(starProvider);
        return page;
    }

    @Override
    public int getCount() {
        return unit.children.size();
    }

    /** The page's group, or null past the unit's pages (a unit with no lessons has none). */
    public CourseGroup getUnit(int position) {
        // Unlike getItem, a position at or past the count gives null instead of throwing.
        return position < unit.children.size() ? unit.children.get(position) : null;
    }
}
