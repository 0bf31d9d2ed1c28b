/*
 * Binds CourseCardRecordFragment's views in the ButterKnife way. The constructor finds each view
 * by id in the inflated source, casts it to the field's type and stores it in the fragment. It
 * also wires debouncing click listeners to onContinueClick, onRestartClick and onRealBgClick. The
 * three clicked views are kept here so that unbind can remove their listeners. unbind clears
 * everything and may run only once per binding.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quabenex.apkysf1.R;

public class CourseCardRecordFragment_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; it also marks whether the bindings are still active.
   */
  private CourseCardRecordFragment target;

  private View continueBtnView;

  private View restartBtnView;

  private View realBgView;

  public CourseCardRecordFragment_ViewBinding(final CourseCardRecordFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted text names the field in that error.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.card_record_dialog_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_record_dialog_continue, "field 'btnContinue' and method 'onContinueClick'");
    // The view is looked up once and then cast, so the same instance serves as both the field
    // value and the click target.
    target.btnContinue = Utils.castView(view, R.id.btn_record_dialog_continue, "field 'btnContinue'", TextColorStateRL.class);
    continueBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContinueClick();
      }
    });
    target.tvContinue = Utils.findRequiredViewAsType(source, R.id.tv_record_dialog_continue, "field 'tvContinue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_record_dialog_restart, "field 'btnRestart' and method 'onRestartClick'");
    target.btnRestart = Utils.castView(view, R.id.btn_record_dialog_restart, "field 'btnRestart'", TextColorStateRL.class);
    restartBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRestartClick();
      }
    });
    target.tvRestart = Utils.findRequiredViewAsType(source, R.id.tv_record_dialog_restart, "field 'tvRestart'", TextView.class);
    // realBg is a plain View field, so no cast is needed.
    view = Utils.findRequiredView(source, R.id.group_course_card_record, "field 'realBg' and method 'onRealBgClick'");
    target.realBg = view;
    realBgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRealBgClick();
      }
    });
  }

  @Override
  public void unbind() {
    CourseCardRecordFragment target = this.target;
    // A second unbind throws instead of touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.btnContinue = null;
    target.tvContinue = null;
    target.btnRestart = null;
    target.tvRestart = null;
    target.realBg = null;

    // The listeners hold a reference to the fragment, so they are removed to stop the views from
    // keeping it alive.
    continueBtnView.setOnClickListener(null);
    continueBtnView = null;
    restartBtnView.setOnClickListener(null);
    restartBtnView = null;
    realBgView.setOnClickListener(null);
    realBgView = null;
  }
}
