package com.bravano.vvportal.data.course.model;

import java.io.Serializable;

/** The course whose favourites the picker offers. */
public class FavSelectInfo implements Serializable {
    /**
     * Serializable, so it can go into an Intent or Bundle extra.
     */
    public int courseId;
    public int companyId;

    public FavSelectInfo(int courseId, int companyId) {
        this.courseId = courseId;
        this.companyId = companyId;
    }
}
