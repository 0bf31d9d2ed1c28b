/*
 * Builds each card's page on demand from the card at that position, passing along the course id
 * and mode.
 */
package com.bravano.vvportal.course.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bravano.vvportal.coursecard.db.entity.CourseAudioInfo;

import java.util.List;

/** One CourseCardFragment per card; a page out of reach is destroyed with its fragment. */
public class CourseCardPagerAdapter extends FragmentStatePagerAdapter {
    private final List<CourseAudioInfo> items;
    private final int courseId;
    private final boolean courseMode;

    public CourseCardPagerAdapter(FragmentManager fm, List<CourseAudioInfo> items, int courseId, boolean courseMode) {
        // With this behaviour only the visible card's fragment is resumed; the others stay
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.items = items;
        this.courseId = courseId;
        this.courseMode = courseMode;
    }

    @Override
    public Fragment getItem(int position) {
        // The position goes in too, so the card knows its index.
        return CourseCardFragment.newInstance(position, items.get(position), courseId, courseMode);
    }

    @Override
    public int getCount() {
        // An empty card list gives an empty pager.
        return items.size();
    }
}
