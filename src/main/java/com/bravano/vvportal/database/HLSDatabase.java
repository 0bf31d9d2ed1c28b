package com.bravano.vvportal.database;

import com.bravano.vvportal.BaseApplication;

/**
 * The index of the cached HLS video segments.
 */
public final class HLSDatabase {
    private static final String NAME = "hls.db";

    /** Drops the index; the next video play starts a new one. */
    public static void clearAll() {
        // deleteDatabase removes the file and its journal, and returns false when there is none.
        BaseApplication.instance.deleteDatabase(NAME);
    }
}
