package com.bravano.vvportal.record;

/**
 * Where the learner was in a course's lesson selection: the unit and its page (lessonIndex), the
 * page's group, and how many lessons the course has.
 */
public class LessonProgressRecord {
    /**
     * One record per course: the progress table holds no user id.
     */
    public int courseId;
    public int unitIndex;
    public int lessonIndex;
    public int groupId;
    public int lessonCount;
    public int state;
}
