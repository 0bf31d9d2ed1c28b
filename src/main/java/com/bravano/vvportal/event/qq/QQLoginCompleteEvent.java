package com.bravano.vvportal.event.qq;

/** QQ sign-in finished; response is what the QQ SDK handed to onComplete. */
public class QQLoginCompleteEvent {
    public final Object response;

    public QQLoginCompleteEvent(Object response) {
        // Kept untyped, exactly as the QQ SDK passed it.
        this.response = response;
    }
}
