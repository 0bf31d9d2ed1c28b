package com.bravano.vvportal.coursecard.event;

/** The front and back pages of the card at this position are ready. */
public class ContentReadyEvent {
    public final int position;
    public final String frontContent;
    public final String backContent;

    /**
     * Both pages come in one event, so either side of the card can show once it posts.
     */
    public ContentReadyEvent(int position, String frontContent, String backContent) {
        this.position = position;
        this.frontContent = frontContent;
        this.backContent = backContent;
    }
}
