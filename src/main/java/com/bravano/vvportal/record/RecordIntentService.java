package com.bravano.vvportal.record;

import com.bravano.vvportal.logs.AppLogger;

/**
 * The learner's records: their upload, and the record of the lesson being played, which the card
 * player stops when it closes. Both are noted in the app's log.
 */
public final class RecordIntentService {

    /**
     * Only logs the request; nothing is uploaded or stopped here.
     */
    public static void startUpload() {
        AppLogger.log("record upload requested");
    }

    public static void stopRecord() {
        AppLogger.log("learning record: stopped");
    }
}
