package com.bravano.vvportal.course;

/** A classroom info answer; null when it could not be read. */
public class ClassroomInfoEvent {
    public final ClassroomInfo classroomInfo;

    public ClassroomInfoEvent(ClassroomInfo classroomInfo) {
        this.classroomInfo = classroomInfo;
    }
}
