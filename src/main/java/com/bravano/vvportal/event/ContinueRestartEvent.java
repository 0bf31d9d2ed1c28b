package com.bravano.vvportal.event;

/** The learner chose to continue a lesson at its saved page (isContinue) or to restart it. */
public class ContinueRestartEvent {
    public final boolean isContinue;

    public ContinueRestartEvent(boolean isContinue) {
        // False means the lesson restarts rather than resuming.
        this.isContinue = isContinue;
    }
}
