package com.bravano.vvportal.entity;

import com.bravano.vvportal.helper.ValueResolver;
import com.bravano.vvportal.multimedia.model.Lesson;

import java.io.Serializable;
import java.util.List;

/**
 * A course: as the lesson database keeps it, and as the detail and the content pages show it
 * (cover, prices, charge and pay state, the day the learner has reached, its classroom's link).
 */
public class CourseInfo implements Serializable {
    public int id;
    public String identifier;
    public String name;
    public int companyId;
    public String companyIdentifier;
    public int courseType;
    public int currentDay;
    public int chargeType;
    public int payState;
    public String cover;
    public int coverType;
    public String infoValue;
    public String price;
    public String oriPrice;
    public String classroomUrl;
    /** Its lessons in their order, when loaded from the database. */
    public List<Lesson> lessons;

    /** A course the learner has (free or paid for) can be shared. */
    public boolean isShareable() {
        return ValueResolver.resolve(chargeType, payState) == 0;
    }
}
