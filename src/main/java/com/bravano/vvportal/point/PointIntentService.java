package com.bravano.vvportal.point;

import com.bravano.vvportal.logs.AppLogger;

/** The points a user earns by an action (e.g. 1: sharing). */
public final class PointIntentService {

    public static void startPointAction(int action, long itemId) {
        AppLogger.log("points: action " + action + " on " + itemId);
    }
}
