package com.bravano.vvportal.coursecard.db.entity;

/**
 * A lesson's card set as getGroupCard names it: identify + version is the address of its card
 * list, prefix the address that its data, head (hName) and font (fName) files are under.
 */
public class CourseInfo {
    /**
     * Together, id and cardId find a card set, as in CourseInfoDao.find.
     */
    public int id;
    public int cardId;
    public String identify;
    public String version;
    public String prefix;
    public String hName;
    public String fName;
}
