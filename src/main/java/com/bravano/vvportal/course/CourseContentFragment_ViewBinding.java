/*
 * Binds the pager, tab strip, tab row, title bar and touch layer of CourseContentFragment's layout
 * to its annotated fields when ButterKnife.bind runs in onCreateView. No click handlers are bound
 * here. unbind, called from onDestroyView, sets each of these fields to null and throws if it is
 * called a second time.
 */
package com.bravano.vvportal.course;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.quabenex.apkysf1.R;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.multimedia.video.TouchHelperView;

public class CourseContentFragment_ViewBinding implements Unbinder {
  private CourseContentFragment target;

  public CourseContentFragment_ViewBinding(CourseContentFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view is not of the named
    // class, so a layout change fails at bind time rather than later.
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager_course_content, "field 'pager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.stl_course_content, "field 'tabLayout'", SlidingTabLayout.class);
    target.tabGroup = Utils.findRequiredView(source, R.id.group_course_content_tab, "field 'tabGroup'");
    target.stb = Utils.findRequiredViewAsType(source, R.id.stb_course_content, "field 'stb'", SuperTitleBar.class);
    target.mTouchLayer = Utils.findRequiredViewAsType(source, R.id.touch_layer_course_content, "field 'mTouchLayer'", TouchHelperView.class);
  }

  @Override
  public void unbind() {
    CourseContentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
    target.tabLayout = null;
    target.tabGroup = null;
    target.stb = null;
    target.mTouchLayer = null;
  }
}
