package com.bravano.vvportal.multimedia.model;

import android.text.TextUtils;

import com.bravano.vvportal.record.LessonNote;

import java.io.Serializable;

/**
 * A lesson of a course. type: 2 audio, 3 video, 4 pdf, 12 a practice, 16/17/9999 a test.
 * testState: 0 not taken, 1 taken, 2 taken and passed. courseId is the course the lesson belongs
 * to (ownerId too, where the lesson selection reads it), revision its content's version, order its
 * place in the course (from 1); note is the learner's note on it (its saved page), if any.
 */
public class Lesson implements Serializable {
    public int id;
    public int unitId;
    public int courseId;
    public String name;
    public String title;
    public int type;
    public int unlockDay;
    public int order;
    public int testState;
    public int ownerId;
    public int revision;
    public String cover;
    public LessonNote note;

    /** A lesson without a title of its own is listed under its menu name. */
    public boolean useItemTitle() {
        // A null title counts as missing, the same as an empty one.
        return TextUtils.isEmpty(title);
    }

    public boolean isTestDone() {
        // Both 1 and 2 count as taken; a passed test is also a taken one.
        return testState >= 1;
    }

    public boolean isTestPassed() {
        return testState == 2;
    }

    /**
     * Compares ids only, so two copies of one lesson match; null never matches.
     */
    public boolean isSame(Lesson other) {
        return other != null && other.id == id;
    }

    public boolean isTest() {
        return type == 16 || type == 17 || type == 9999;
    }

    public boolean isMedia() {
        return type == 2 || type == 3;
    }
}
