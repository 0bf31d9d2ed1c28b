/*
 * Binds CourseFavSelectFragment's fields to the views of its inflated layout. The constructor
 * finds each required view by id and assigns it, including four text labels, three custom buttons
 * and the sliding content view. The study, exam and error buttons get debouncing listeners that
 * call onStudyClick, onExamClick and onErrClick. Their views are kept in the private fields at the
 * end of the class so that unbind can remove the listeners. unbind clears every field and the
 * listeners, and a second call throws.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quabenex.apkysf1.R;

public class CourseFavSelectFragment_ViewBinding implements Unbinder {
    private CourseFavSelectFragment target;

    /**
     * Every lookup throws with the quoted field name if the id is missing or the view has the
     * wrong type, so a layout that lacks a view fails when the binding is made.
     */
    public CourseFavSelectFragment_ViewBinding(CourseFavSelectFragment target, View source) {
        this.target = target;

        target.tvStudy = Utils.findRequiredViewAsType(source, R.id.tv_fav_dialog_study, "field 'tvStudy'", TextView.class);
        target.tvExam = Utils.findRequiredViewAsType(source, R.id.tv_fav_dialog_exam, "field 'tvExam'", TextView.class);
        target.tvErr = Utils.findRequiredViewAsType(source, R.id.tv_fav_dialog_err, "field 'tvErr'", TextView.class);
        target.tvErrValue2 = Utils.findRequiredViewAsType(source, R.id.tv_fav_dialog_err_value2, "field 'tvErrValue2'", TextView.class);

        View view;
        // Each button view is found once, cast for the fragment's field and kept here, and the
        // debouncing listener blocks a quick second tap on any bound button.
        view = Utils.findRequiredView(source, R.id.btn_fav_dialog_study, "field 'btnStudy' and method 'onStudyClick'");
        target.btnStudy = Utils.castView(view, R.id.btn_fav_dialog_study, "field 'btnStudy'", TextColorStateRL.class);
        studyBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onStudyClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_fav_dialog_exam, "field 'btnExam' and method 'onExamClick'");
        target.btnExam = Utils.castView(view, R.id.btn_fav_dialog_exam, "field 'btnExam'", TextColorStateRL.class);
        examBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onExamClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_fav_dialog_err, "field 'btnErr' and method 'onErrClick'");
        target.btnErr = Utils.castView(view, R.id.btn_fav_dialog_err, "field 'btnErr'", TextColorStateRL.class);
        errBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onErrClick();
            }
        });

        // contentView is used only by the fragment's slide-in animation, so it is bound without a
        // listener.
        target.contentView = Utils.findRequiredView(source, R.id.content_dialog_fav_select, "field 'contentView'");
    }

    @Override
    public void unbind() {
        CourseFavSelectFragment target = this.target;
        // The fragment reference is cleared before the work, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvStudy = null;
        target.tvExam = null;
        target.tvErr = null;
        target.tvErrValue2 = null;

        target.btnStudy = null;
        target.btnExam = null;
        target.btnErr = null;

        target.contentView = null;

        // The listeners hold the fragment, so they are removed before the stored views are
        // released.
        studyBtnView.setOnClickListener(null);
        studyBtnView = null;

        examBtnView.setOnClickListener(null);
        examBtnView = null;

        errBtnView.setOnClickListener(null);
        errBtnView = null;
    }

    /**
     * Set in the constructor and cleared in unbind; they are kept only so the listeners can be
     * detached.
     */
    private View studyBtnView;
    private View examBtnView;
    private View errBtnView;
}
