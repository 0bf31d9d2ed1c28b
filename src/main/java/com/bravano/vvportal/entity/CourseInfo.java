package com.bravano.vvportal.entity;

import java.io.Serializable;

/**
 * A course as the detail and the content pages show it: ids, name, cover, prices, charge and pay
 * state, the day the learner has reached, and the link of its classroom.
 */
public class CourseInfo implements Serializable {
    public int id;
    public String name;
    public String identifier;
    public int companyId;
    public String companyIdentifier;
    public int currentDay;
    public int chargeType;
    public int payState;
    public String cover;
    public int coverType;
    public String infoValue;
    public String price;
    public String oriPrice;
    public String classroomUrl;
}
