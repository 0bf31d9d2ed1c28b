package com.bravano.vvportal.coursecard.db.entity;

/** The card set (course info) that a course's lesson plays. */
public class CourseRecordLink {
    public int courseId;
    public int lessonId;
    public int infoId;
    public int cardId;

    /**
     * infoId and cardId together name the card set, in the way CourseInfoDao.find takes them.
     */
    public CourseRecordLink(int courseId, int lessonId, int infoId, int cardId) {
        this.courseId = courseId;
        this.lessonId = lessonId;
        this.infoId = infoId;
        this.cardId = cardId;
    }
}
