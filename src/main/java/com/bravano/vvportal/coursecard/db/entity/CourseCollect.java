package com.bravano.vvportal.coursecard.db.entity;

/** A member's favourite card: the server's collectId for (course, card, item). */
public class CourseCollect {
    /**
     * Together with courseId and userId, collectId is what CourseCollectDao.delete matches a row
     * by.
     */
    public int collectId;
    public int courseId;
    public int cardId;
    public int itemId;
    public int userId;
    public int pageIndex;
    public int collectType;
    /** Held while the favourite stands; rows read from the table are favourites. */
    public boolean collected;
}
