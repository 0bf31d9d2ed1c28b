/*
 * Connects CourseDetailFragment's fields to the views of its inflated layout in the ButterKnife
 * way. The constructor finds each view by id, casts it to the field's declared type and assigns
 * it. Four views also get debouncing click listeners: the left button goes to onLeftBtnClick, the
 * right to onRightBtnClick, the favourite to onFavClick and the VIP button to onVipClick. Those
 * four views are kept in private fields only so unbind can detach their listeners. unbind nulls
 * every field it assigned, removes the listeners and throws if it is called a second time.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.volley.toolbox.NetworkImageView;
import com.flyco.tablayout.SlidingTabLayout;
import com.quabenex.apkysf1.R;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;

public class CourseDetailFragment_ViewBinding implements Unbinder {
  /**
   * Stays set while the binding is active; unbind clears it first, and a null value marks a
   * binding that is already released.
   */
  private CourseDetailFragment target;

  private View leftBtnView;

  private View rightBtnView;

  private View favBtnView;

  private View vipBtnView;

  public CourseDetailFragment_ViewBinding(final CourseDetailFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with the quoted field name when the id is missing or has another
    // type, so a layout change shows up as soon as the binding runs.
    target.stb = Utils.findRequiredViewAsType(source, R.id.stb_course_detail, "field 'stb'", SuperTitleBar.class);
    target.nsll = Utils.findRequiredViewAsType(source, R.id.ns_layout_course_detail, "field 'nsll'", StickyHeaderLayout.class);
    // The title background is looked up with the same SuperTitleBar type as stb, so its layout
    // element must be that class or the cast fails.
    target.bgStb = Utils.findRequiredViewAsType(source, R.id.view_course_detail_title_bg, "field 'bgStb'", SuperTitleBar.class);
    // Clickable views are found once, cast for the field, stored for unbind and then given a
    // listener that forwards to the fragment method.
    view = Utils.findRequiredView(source, R.id.btn_course_detail_left, "field 'btnLeft' and method 'onLeftBtnClick'");
    target.btnLeft = Utils.castView(view, R.id.btn_course_detail_left, "field 'btnLeft'", TextView.class);
    leftBtnView = view;
    // The debouncing listener forwards a click only if no other click was just handled, so a
    // double tap cannot run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeftBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_course_detail_right, "field 'btnRight' and method 'onRightBtnClick'");
    target.btnRight = Utils.castView(view, R.id.btn_course_detail_right, "field 'btnRight'", TextView.class);
    rightBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRightBtnClick();
      }
    });
    // The cover is a Volley NetworkImageView, which can show an image from a URL.
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_course_detail_cover, "field 'ivCover'", NetworkImageView.class);
    target.tvBookName = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_book_name, "field 'tvBookName'", TextView.class);
    target.tvCustomSaleCount = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_custom_sale_count, "field 'tvCustomSaleCount'", TextView.class);
    target.tvRecordPro = Utils.findRequiredViewAsType(source, R.id.tv_book_detail_record_pro, "field 'tvRecordPro'", TextView.class);
    target.rrpbRecordPro = Utils.findRequiredViewAsType(source, R.id.rrpb_book_detail_record_pro, "field 'rrpbRecordPro'", RoundRectProgressBar.class);
    // btnFav and btnVip are plain View fields, so the found view is stored without a cast.
    view = Utils.findRequiredView(source, R.id.btn_course_detail_fav, "field 'btnFav' and method 'onFavClick'");
    target.btnFav = view;
    favBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFavClick();
      }
    });
    target.tvCustom1 = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_custom_1, "field 'tvCustom1'", TextView.class);
    target.tvCustom2 = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_custom_2, "field 'tvCustom2'", TextView.class);
    target.tvCustom3 = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_custom_3, "field 'tvCustom3'", TextView.class);
    target.tvCustom4 = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_custom_4, "field 'tvCustom4'", TextView.class);
    target.tvOriPrice = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_ori_price, "field 'tvOriPrice'", TextView.class);
    target.tvCurPrice = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_cur_price, "field 'tvCurPrice'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.stl_course_detail, "field 'tabLayout'", SlidingTabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager_course_detail, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.btn_course_detail_vip, "field 'btnVip' and method 'onVipClick'");
    target.btnVip = view;
    vipBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVipClick();
      }
    });
    // btnVipBot is bound for the fragment's own use and gets no click listener here.
    target.btnVipBot = Utils.findRequiredView(source, R.id.bot_view_course_detail, "field 'btnVipBot'");
  }

  @Override
  public void unbind() {
    CourseDetailFragment target = this.target;
    // Reading target into a local and clearing the field first makes any later call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every fragment field set in the constructor, so the fragment does not hold views after
    // its view is destroyed.
    target.stb = null;
    target.nsll = null;
    target.bgStb = null;
    target.btnLeft = null;
    target.btnRight = null;
    target.ivCover = null;
    target.tvBookName = null;
    target.tvCustomSaleCount = null;
    target.tvRecordPro = null;
    target.rrpbRecordPro = null;
    target.btnFav = null;
    target.tvCustom1 = null;
    target.tvCustom2 = null;
    target.tvCustom3 = null;
    target.tvCustom4 = null;
    target.tvOriPrice = null;
    target.tvCurPrice = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.btnVip = null;
    target.btnVipBot = null;

    // Only the four clicked views had listeners, so only they need detaching.
    leftBtnView.setOnClickListener(null);
    leftBtnView = null;
    rightBtnView.setOnClickListener(null);
    rightBtnView = null;
    favBtnView.setOnClickListener(null);
    favBtnView = null;
    vipBtnView.setOnClickListener(null);
    vipBtnView = null;
  }
}
