package com.bravano.vvportal.entity;

import android.text.TextUtils;

import java.util.List;

/**
 * What a detail page shows: the item, up to four content tabs (each {title, html}), the intro text,
 * the custom lines and whether the item is on the shelf.
 */
public class ItemDetail {
    public CourseInfo item;
    public Object[] tabOne;
    public Object[] tabTwo;
    public Object[] tabThree;
    public Object[] tabFour;
    public String introText;
    public List<CustomField> customFields;
    public boolean onShelf;

    public boolean isAddedToBookshelf() {
        return onShelf;
    }

    /** A tab counts when it has content to show. */
    public boolean hasTab(Object[] tab) {
        // Index 1 is the html. An array shorter than two throws, and a second entry that is not
        // text fails the cast.
        return tab != null && !TextUtils.isEmpty((CharSequence) tab[1]);
    }
}
