package com.bravano.vvportal.course;

/** The result of a classroom join request. */
public class JoinEvent {
    /**
     * True only when the join succeeded.
     */
    public final boolean success;

    public JoinEvent(boolean success) {
        this.success = success;
    }
}
