package com.bravano.vvportal.entity;

import java.io.Serializable;

/**
 * A course as the lesson database keeps it.
 */
public class CourseInfo implements Serializable {
    public int id;
    public String identifier;
    public String name;
    public int companyId;
    public String companyIdentifier;
    public int courseType;
}
