package com.bravano.vvportal.record;

import com.bravano.vvportal.logs.AppLogger;

/** The learning record of the lesson being played. */
public final class RecordIntentService {

    public static void stopRecord() {
        AppLogger.log("learning record: stopped");
    }
}
