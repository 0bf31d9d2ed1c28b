package com.bravano.vvportal.point;

import com.bravano.vvportal.logs.AppLogger;

/** The learner's reward points for actions; an action is noted in the app's log. */
public final class PointIntentService {

    public static void startPointAction(int action, long value) {
        // Only logs the action; no points are granted or sent from here.
        AppLogger.log("point action " + action + ": " + value);
    }
}
