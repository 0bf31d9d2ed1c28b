/*
 * Connects a RecordingView to the three buttons and three progress bars of its inflated layout,
 * and undoes that in unbind. Each button's click goes through a debouncing listener to the view's
 * matching handler. Each button is also kept in a field here, so unbind can remove its listener
 * after clearing the view's fields. Binding throws an exception if any id is missing or has the
 * wrong type.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quabenex.apkysf1.R;
import com.bravano.vvportal.customview.CircleProgressBar;

public class RecordingView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind throws.
   */
  private RecordingView target;

  private View ivCenterView;
  private View ivRightView;
  private View ivLeftView;

  public RecordingView_ViewBinding(final RecordingView target, View source) {
    this.target = target;

    View view;
    // The button handlers take no argument, so the clicked view is not passed on.
    view = Utils.findRequiredView(source, R.id.btn_course_card_recorder_center, "field 'ivCenter' and method 'onRecordCenterClick'");
    target.ivCenter = Utils.castView(view, R.id.btn_course_card_recorder_center, "field 'ivCenter'", ImageView.class);
    ivCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecordCenterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_course_card_recorder_right, "field 'ivRight' and method 'onRecordRightClick'");
    target.ivRight = Utils.castView(view, R.id.btn_course_card_recorder_right, "field 'ivRight'", ImageView.class);
    ivRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecordRightClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_course_card_recorder_left, "field 'ivLeft' and method 'onRecordLeftClick'");
    target.ivLeft = Utils.castView(view, R.id.btn_course_card_recorder_left, "field 'ivLeft'", ImageView.class);
    ivLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecordLeftClick();
      }
    });
    // The progress bars are display only and get no listener.
    target.cpbCenter = Utils.findRequiredViewAsType(source, R.id.cpb_course_recorder_center, "field 'cpbCenter'", CircleProgressBar.class);
    target.cpbLeft = Utils.findRequiredViewAsType(source, R.id.cpb_course_recorder_left, "field 'cpbLeft'", CircleProgressBar.class);
    target.cpbRight = Utils.findRequiredViewAsType(source, R.id.cpb_course_recorder_right, "field 'cpbRight'", CircleProgressBar.class);
  }

  @Override
  public void unbind() {
    RecordingView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCenter = null;
    target.ivRight = null;
    target.ivLeft = null;
    target.cpbCenter = null;
    target.cpbLeft = null;
    target.cpbRight = null;

    // Removing each listener drops its reference to target, which the anonymous listeners capture.
    ivCenterView.setOnClickListener(null);
    ivCenterView = null;
    ivRightView.setOnClickListener(null);
    ivRightView = null;
    ivLeftView.setOnClickListener(null);
    ivLeftView = null;
  }
}
