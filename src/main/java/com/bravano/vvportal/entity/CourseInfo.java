package com.bravano.vvportal.entity;

import com.bravano.vvportal.helper.ValueResolver;
import com.bravano.vvportal.multimedia.model.Lesson;

import java.io.Serializable;
import java.util.List;

/**
 * A course: as the lesson database keeps it, and as the detail and the content pages show it
 * (cover, prices, charge and pay state, the day the learner has reached, its classroom's link).
 * accessType is its charge type and statType its course type under the names the lesson
 * selection reads; trialCount is how many of its first lessons open without buying. Its cover is
 * the file coverFile in the folder coverOwner/coverKey on the server.
 */
public class CourseInfo implements Serializable {
    public int id;
    public String identifier;
    public String name;
    public int companyId;
    public String companyIdentifier;
    public int courseType;
    /**
     * CourseInfoLoader sets statType from courseType, and accessType from chargeType.
     */
    public int statType;
    public int currentDay;
    public int chargeType;
    public int payState;
    public int accessType;
    public int trialCount;
    public String coverOwner;
    public String coverKey;
    public String coverFile;
    public int coverType;
    public String infoValue;
    public String price;
    public String oriPrice;
    public String classroomUrl;
    /** Its lessons in their order, when loaded from the database. */
    public List<Lesson> lessons;

    public boolean isCharged() {
        // Any non-zero charge type counts as charged.
        return chargeType != 0;
    }

    /** The learner's level on the course: its pay state. */
    public int getAccessLevel() {
        return payState;
    }

    /** What the statistics know the course by: its identifier. */
    public String getStatId() {
        return identifier;
    }

    /** A course the learner has (free or paid for) can be shared. */
    public boolean isShareable() {
        // Uses the same test the detail page uses to choose its enter button over its buy button.
        return ValueResolver.resolve(chargeType, payState) == 0;
    }
}
