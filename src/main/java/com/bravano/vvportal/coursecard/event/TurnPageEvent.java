package com.bravano.vvportal.coursecard.event;

/** The card at this position is to be turned. */
public class TurnPageEvent {
    public final int position;

    /**
     * position names the card to turn, as in SwitchPageEvent.
     */
    public TurnPageEvent(int position) {
        this.position = position;
    }
}
