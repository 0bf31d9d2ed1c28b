/*
 * ButterKnife binding for CourseCardFragment: the constructor finds the two card-side groups in
 * the inflated root and assigns them to the fragment's fields, and unbind clears them again.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quabenex.apkysf1.R;

public class CourseCardFragment_ViewBinding implements Unbinder {
    private CourseCardFragment target;

    public CourseCardFragment_ViewBinding(CourseCardFragment target, View source) {
        this.target = target;
        target.groupFront = Utils.findRequiredViewAsType(source, R.id.course_card_group_right, "field 'groupFront'", ViewGroup.class);
        target.groupBack = Utils.findRequiredViewAsType(source, R.id.course_card_group_left, "field 'groupBack'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        CourseCardFragment target = this.target;
        // A second unbind throws, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.groupFront = null;
        target.groupBack = null;
    }
}
