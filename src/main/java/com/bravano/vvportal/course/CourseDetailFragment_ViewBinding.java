/*
 * Connects a CourseDetailFragment to its inflated layout. The constructor looks up each view by
 * id, casts it to the field's type, stores it on the fragment and attaches debounced click
 * listeners to the two buttons, which forward to onLeftBtnClick and onRightBtnClick. unbind
 * reverses this by nulling the fragment's view fields and detaching those listeners. Each required
 * lookup throws an exception naming the field when the layout lacks the id or the view has another
 * type.
 */
package com.bravano.vvportal.course;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.volley.toolbox.NetworkImageView;
import com.flyco.tablayout.SlidingTabLayout;
import com.quabenex.apkysf1.R;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;

public class CourseDetailFragment_ViewBinding implements Unbinder {
    private CourseDetailFragment target;

    private View leftButtonView;
    private View rightButtonView;

    /**
     * target is final because the anonymous click listeners below capture it and call back into
     * the fragment.
     */
    public CourseDetailFragment_ViewBinding(final CourseDetailFragment target, View source) {
        this.target = target;

        View view;
        target.stb = Utils.findRequiredViewAsType(source, R.id.stb_course_detail, "field 'stb'", SuperTitleBar.class);
        target.nsll = Utils.findRequiredViewAsType(source, R.id.ns_layout_course_detail, "field 'nsll'", StickyHeaderLayout.class);
        target.bgStb = Utils.findRequiredViewAsType(source, R.id.view_course_detail_title_bg, "field 'bgStb'", SuperTitleBar.class);
        // The button is fetched untyped first, so the same View can be cast into btnLeft and also
        // kept in leftButtonView for unbind to detach its listener.
        view = Utils.findRequiredView(source, R.id.btn_course_detail_left, "field 'btnLeft' and method 'onLeftBtnClick'");
        target.btnLeft = Utils.castView(view, R.id.btn_course_detail_left, "field 'btnLeft'", TextView.class);
        leftButtonView = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
        // debounced before it calls doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLeftBtnClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_course_detail_right, "field 'btnRight' and method 'onRightBtnClick'");
        target.btnRight = Utils.castView(view, R.id.btn_course_detail_right, "field 'btnRight'", TextView.class);
        rightButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRightBtnClick();
            }
        });
        target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_course_detail_cover, "field 'ivCover'", NetworkImageView.class);
        target.tvBookName = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_book_name, "field 'tvBookName'", TextView.class);
        target.tvCustom1 = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_custom_1, "field 'tvCustom1'", TextView.class);
        target.tvCustom2 = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_custom_2, "field 'tvCustom2'", TextView.class);
        target.tvCustom3 = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_custom_3, "field 'tvCustom3'", TextView.class);
        target.tvCustom4 = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_custom_4, "field 'tvCustom4'", TextView.class);
        target.tvOriPrice = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_ori_price, "field 'tvOriPrice'", TextView.class);
        target.tvCurPrice = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_cur_price, "field 'tvCurPrice'", TextView.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.stl_course_detail, "field 'tabLayout'", SlidingTabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager_course_detail, "field 'viewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        CourseDetailFragment target = this.target;
        // Clearing target first makes a second unbind throw IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.stb = null;
        target.nsll = null;
        target.bgStb = null;
        target.btnLeft = null;
        target.btnRight = null;
        target.ivCover = null;
        target.tvBookName = null;
        target.tvCustom1 = null;
        target.tvCustom2 = null;
        target.tvCustom3 = null;
        target.tvCustom4 = null;
        target.tvOriPrice = null;
        target.tvCurPrice = null;
        target.tabLayout = null;
        target.viewPager = null;

        // Removing the listeners drops the button views' references to the anonymous listeners,
        // which hold the fragment.
        leftButtonView.setOnClickListener(null);
        leftButtonView = null;
        rightButtonView.setOnClickListener(null);
        rightButtonView = null;
    }
}
