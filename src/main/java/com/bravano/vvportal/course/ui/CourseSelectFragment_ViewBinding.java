/*
 * Binds CourseSelectFragment's fields to the views of its inflated layout and reads one dimension
 * resource. The constructor finds each required view by id, casts it to the field type and assigns
 * it. It attaches debouncing click listeners for onFavClick, onMenuClick and onReturnClick. The
 * menu and return buttons have no fragment field, so the only reference to them is kept here, for
 * unbind. unbind nulls the view fields, detaches all three listeners and throws if it is called
 * again. It leaves pagerPadding alone, since that field holds a number and not a view.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quabenex.apkysf1.R;
import com.bravano.vvportal.customview.FlexibleViewPager;
import com.bravano.vvportal.customview.RoundRectProgressBar;

public class CourseSelectFragment_ViewBinding implements Unbinder {
  private CourseSelectFragment target;

  private View favBtnView;

  private View menuBtnView;

  private View returnBtnView;

  public CourseSelectFragment_ViewBinding(final CourseSelectFragment target, View source) {
    // A null target later marks this binding as already released.
    this.target = target;

    View view;
    // Each required lookup throws with the quoted field name if the id is absent or has another
    // type.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_course_select, "field 'rootView'", ConstraintLayout.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb_course_select, "field 'pb'", RoundRectProgressBar.class);
    // pbLoading and the other plain View fields take the found view without a cast.
    target.pbLoading = Utils.findRequiredView(source, R.id.course_select_pb, "field 'pbLoading'");
    target.tvTop = Utils.findRequiredViewAsType(source, R.id.tv_course_select_top, "field 'tvTop'", TextView.class);
    // The right-hand button is stored as btnFav and, on click, calls onFavClick after the debounce
    // check.
    view = Utils.findRequiredView(source, R.id.btn_course_select_right, "field 'btnFav' and method 'onFavClick'");
    target.btnFav = view;
    favBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFavClick();
      }
    });
    target.pager = Utils.findRequiredViewAsType(source, R.id.vp_course_select, "field 'pager'", FlexibleViewPager.class);
    target.loadLeft = Utils.findRequiredView(source, R.id.group_course_select_load_left, "field 'loadLeft'");
    target.loadRight = Utils.findRequiredView(source, R.id.group_course_select_load_right, "field 'loadRight'");
    target.tvLoadLeft = Utils.findRequiredViewAsType(source, R.id.tv_course_select_load_left, "field 'tvLoadLeft'", TextView.class);
    target.tvLoadRight = Utils.findRequiredViewAsType(source, R.id.tv_course_select_load_right, "field 'tvLoadRight'", TextView.class);
    target.mPuppet = Utils.findRequiredView(source, R.id.course_card_puppet, "field 'mPuppet'");
    // Bound only for its click handler, so the view is stored just here and nowhere in the
    // fragment.
    view = Utils.findRequiredView(source, R.id.btn_course_select_center, "method 'onMenuClick'");
    menuBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenuClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_course_select_left, "method 'onReturnClick'");
    returnBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReturnClick();
      }
    });

    // getDimensionPixelSize turns the dimension into whole pixels for the current screen density,
    // so the value changes from device to device.
    Context context = source.getContext();
    target.pagerPadding = context.getResources().getDimensionPixelSize(R.dimen.course_select_page_margin);
  }

  @Override
  public void unbind() {
    CourseSelectFragment target = this.target;
    // Taking target into a local and nulling the field first makes any repeated unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.pb = null;
    target.pbLoading = null;
    target.tvTop = null;
    target.btnFav = null;
    target.pager = null;
    target.loadLeft = null;
    target.loadRight = null;
    target.tvLoadLeft = null;
    target.tvLoadRight = null;
    target.mPuppet = null;

    // Each detached listener would otherwise keep the fragment reachable from its view.
    favBtnView.setOnClickListener(null);
    favBtnView = null;
    menuBtnView.setOnClickListener(null);
    menuBtnView = null;
    returnBtnView.setOnClickListener(null);
    returnBtnView = null;
  }
}
