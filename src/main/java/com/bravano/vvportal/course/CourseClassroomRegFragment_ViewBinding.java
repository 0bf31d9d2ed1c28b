/*
 * Binds the annotated view fields of CourseClassroomRegFragment to views in the inflated layout,
 * and wires the two click targets to onRegClick and onReturnClick. The constructor runs when
 * ButterKnife.bind is called in onCreateView. unbind, called from onDestroyView, clears every
 * field and listener so the fragment holds no views after its view is gone.
 */
package com.bravano.vvportal.course;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quabenex.apkysf1.R;

public class CourseClassroomRegFragment_ViewBinding implements Unbinder {
  private CourseClassroomRegFragment target;

  private View btnRegView;
  private View btnReturnView;

  public CourseClassroomRegFragment_ViewBinding(CourseClassroomRegFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and the description text names the field and
    // method in that error. The debouncing listener suppresses rapid repeated clicks, on top of
    // the ClickGuard check in onRegClick.
    view = Utils.findRequiredView(source, R.id.btn_classroom_reg, "field 'btnReg' and method 'onRegClick'");
    target.btnReg = Utils.castView(view, R.id.btn_classroom_reg, "field 'btnReg'", TextView.class);
    btnRegView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRegClick();
      }
    });
    target.groupCount = Utils.findRequiredView(source, R.id.group_classroom_count, "field 'groupCount'");
    target.tvClass = Utils.findRequiredViewAsType(source, R.id.tv_classroom_class_name, "field 'tvClass'", TextView.class);
    target.tvTeacher = Utils.findRequiredViewAsType(source, R.id.tv_classroom_teacher_name, "field 'tvTeacher'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_classroom_count, "field 'tvCount'", TextView.class);
    target.groupContent = Utils.findRequiredView(source, R.id.group_classroom_content, "field 'groupContent'");
    // The return button has no field. Only its view is kept here, so that unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_classroom_return, "method 'onReturnClick'");
    btnReturnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReturnClick();
      }
    });
  }

  @Override
  public void unbind() {
    CourseClassroomRegFragment target = this.target;
    // A second call to unbind throws, so each bind must be matched by exactly one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnReg = null;
    target.groupCount = null;
    target.tvClass = null;
    target.tvTeacher = null;
    target.tvCount = null;
    target.groupContent = null;

    btnRegView.setOnClickListener(null);
    btnRegView = null;
    btnReturnView.setOnClickListener(null);
    btnReturnView = null;
  }
}
