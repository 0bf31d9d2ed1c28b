package com.bravano.vvportal.coursecard.db.entity;

/**
 * The stars a user has on a lesson (0 to 3), for the lesson as its owner course and revision were
 * when the stars were given.
 */
public class LessonStar {
    public int courseId;
    public int userId;
    public int lessonId;
    public int starCount;
    /**
     * ownerId and revision record which version of the lesson the stars were given for.
     */
    public int ownerId;
    public int revision;
}
