package com.bravano.vvportal.coursecard.db.entity;

/** When a course's cached data of a type (2: lesson stars) was last fetched for a user, in ms. */
public class LessonCacheTime {
    /**
     * Holds one time per course, user and type, in milliseconds.
     */
    public int courseId;
    public int userId;
    public int type;
    public long updateTime;
}
