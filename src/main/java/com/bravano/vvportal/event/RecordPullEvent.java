package com.bravano.vvportal.event;

/** The learner's records have been pulled from the server: the lesson selection reads them again. */
public class RecordPullEvent {
}
