package com.bravano.vvportal.record;

import com.bravano.vvportal.logs.AppLogger;

/**
 * The learner's records' upload. The card player (its own issue) brings what is uploaded; until
 * then a request to upload is noted in the app's log.
 */
public final class RecordIntentService {

    public static void startUpload() {
        AppLogger.log("record upload requested");
    }
}
