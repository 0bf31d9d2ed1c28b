package com.bravano.vvportal.coursecard.event;

import com.bravano.vvportal.coursecard.ShowMode;

/** The cards are to show this much; position is the card in view. */
public class SwitchPageEvent {
    public final ShowMode showMode;
    public final int position;

    /**
     * position keeps the card in view while showMode changes how much each card shows.
     */
    public SwitchPageEvent(ShowMode showMode, int position) {
        this.showMode = showMode;
        this.position = position;
    }
}
