package com.bravano.vvportal.coursecard.event;

/** The course menu shown over the lesson selection is to close. */
public class CourseMenuReturnEvent {
}
