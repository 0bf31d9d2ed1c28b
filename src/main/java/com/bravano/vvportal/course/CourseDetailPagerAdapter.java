/*
 * Maps each position below pages.size() to an intro page and the one position past them to the
 * menu, so the pager always has at least one page.
 */
package com.bravano.vvportal.course;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bravano.vvportal.course.ui.CourseDetailMenuFragment;
import com.bravano.vvportal.entity.ItemDetail;

import java.util.List;

/**
 * The detail's pages: one intro page per {title, text} entry, rich text when the entries are the
 * item's own tabs, then the course's unit/lesson menu under menuTitle.
 */
public class CourseDetailPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Object[]> pages;
    private final String menuTitle;
    private final boolean hasContent;
    private final ItemDetail detail;

    public CourseDetailPagerAdapter(FragmentManager fm, List<Object[]> pages, String menuTitle, boolean hasContent, ItemDetail detail) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages = pages;
        this.menuTitle = menuTitle;
        this.hasContent = hasContent;
        this.detail = detail;
    }

    @Override
    public Fragment getItem(int position) {
        if (position < pages.size()) {
            // Element 1 of each entry is the body text, handed over with the hasContent flag.
            return CourseDetailIntroFragment.newInstance((String) pages.get(position)[1], hasContent);
        }
        // Both menu sources are null, so the menu fragment builds its rows from the cached course.
        return CourseDetailMenuFragment.newInstance(detail.item, null, null, false);
    }

    @Override
    public int getCount() {
        // The extra one is the menu page; with three entries the positions run from 0 to 3.
        return pages.size() + 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < pages.size() ? (CharSequence) pages.get(position)[0] : menuTitle;
    }
}
