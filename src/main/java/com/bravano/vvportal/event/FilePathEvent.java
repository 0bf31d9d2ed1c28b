package com.bravano.vvportal.event;

/** A link or file path is ready. */
public class FilePathEvent {
    public final String url;

    public FilePathEvent(String url) {
        // May be a link or a local path; no form is enforced.
        this.url = url;
    }
}
