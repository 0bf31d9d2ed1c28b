package com.bravano.vvportal.course;

/**
 * A course's classroom as the server reports it for one user; errorCode is the server's code,
 * 0 when the info is valid.
 */
public class ClassroomInfo {
    public int id;
    public String className;
    public String teacherName;
    public int memberCount;
    public boolean joined;
    public int errorCode;

    public boolean isJoined() {
        return joined;
    }

    public boolean hasError() {
        return errorCode != 0;
    }
}
