package com.bravano.vvportal.event;

/** A request failed with this code. */
public class StatusEvent {
    public final int code;

    public StatusEvent(int code) {
        // Carries only the code, not which request failed.
        this.code = code;
    }
}
