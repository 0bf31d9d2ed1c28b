package com.bravano.vvportal.database.model;

/**
 * A user's progress on one assignment.
 */
public class AssignmentItem {
    public int userId;
    public int assignmentId;
    /**
     * Kept as text; nothing here parses or checks it.
     */
    public String assignmentBp;
}
