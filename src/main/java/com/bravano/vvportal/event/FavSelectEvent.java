package com.bravano.vvportal.event;

import com.bravano.vvportal.data.course.model.FavSelectInfo;

/** The favourites picked: type 1 study, 2 exam, 3 errors. */
public class FavSelectEvent {
    /**
     * Holds the codes 1 to 3; nothing here checks the range.
     */
    public final int type;
    public final FavSelectInfo info;

    public FavSelectEvent(int type, FavSelectInfo info) {
        this.type = type;
        this.info = info;
    }
}
