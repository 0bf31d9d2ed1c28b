/*
 * Binds CourseDetailIntroFragment's three view fields from the inflated layout by id, throwing an
 * exception that names the field if a view is missing or has another type, and clears them again
 * in unbind.
 */
package com.bravano.vvportal.course;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quabenex.apkysf1.R;

public class CourseDetailIntroFragment_ViewBinding implements Unbinder {
    private CourseDetailIntroFragment target;

    public CourseDetailIntroFragment_ViewBinding(CourseDetailIntroFragment target, View source) {
        this.target = target;

        target.nsv = Utils.findRequiredView(source, R.id.nsv_course_detail_intro, "field 'nsv'");
        target.tvIntro = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_intro, "field 'tvIntro'", TextView.class);
        target.webGroup = Utils.findRequiredViewAsType(source, R.id.fl_course_detail_intro, "field 'webGroup'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        CourseDetailIntroFragment target = this.target;
        // A second unbind throws, since target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nsv = null;
        target.tvIntro = null;
        target.webGroup = null;
    }
}
