/*
 * Binds the views of the CourseCardActivity layout into the activity's fields, attaches click
 * handlers to four buttons, and reads two colours, then undoes the view and listener bindings in
 * unbind(). The constructor looks up every view by id under source; Utils.findRequiredView and
 * findRequiredViewAsType throw at bind time if an id is missing or the view has the wrong type,
 * and the quoted description names the field or method in that error. The four clickable views are
 * also kept in this object's own fields so unbind() can detach their listeners after the
 * activity's fields are nulled. unbind() works once per binding; a second call throws.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quabenex.apkysf1.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.vvportal.customview.FlexibleViewPager;
import com.bravano.vvportal.customview.RoundRectProgressBar;

public class CourseCardActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind(); setting it to null there is what marks the binding
     * as cleared.
     */
    private CourseCardActivity target;
    /**
     * The clickable views are kept here as well as in the activity so their listeners can still be
     * removed after unbind() nulls the activity's fields.
     */
    private View favButton;
    private View turnButton;
    private View hideButton;
    private View returnButton;

    public CourseCardActivity_ViewBinding(final CourseCardActivity target, View source) {
        this.target = target;

        target.pager = Utils.findRequiredViewAsType(source, R.id.vp_course_card, "field 'pager'", FlexibleViewPager.class);
        target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ViewGroup.class);
        target.srl = Utils.findRequiredViewAsType(source, R.id.srl_course_card, "field 'srl'", SmartRefreshLayout.class);
        target.mPuppet = Utils.findRequiredView(source, R.id.course_card_puppet, "field 'mPuppet'");
        // Reused for each clickable view; the chained assignment stores the same view in the
        // activity field and in this local.
        View view;
        target.btnFav2 = view = Utils.findRequiredView(source, R.id.btn_course_card_fav, "field 'btnFav2' and method 'onFavClick'");
        favButton = view;
        // ButterKnife's debouncing listener drops a click that arrives in quick succession after
        // another before calling doClick, so the handlers need no guard of their own.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFavClick();
            }
        });
        target.ivFav = Utils.findRequiredViewAsType(source, R.id.iv_course_card_fav, "field 'ivFav'", ImageView.class);
        target.tvFav = Utils.findRequiredViewAsType(source, R.id.tv_course_card_fav, "field 'tvFav'", TextView.class);
        target.btnTurn = view = Utils.findRequiredView(source, R.id.btn_course_card_turn, "field 'btnTurn' and method 'onTurnPageClick'");
        turnButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTurnPageClick();
            }
        });
        target.tvTurn = Utils.findRequiredViewAsType(source, R.id.tv_course_card_turn, "field 'tvTurn'", TextView.class);
        target.btnHide = view = Utils.findRequiredView(source, R.id.btn_course_card_hide, "field 'btnHide' and method 'onSwitchPageClick'");
        hideButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSwitchPageClick();
            }
        });
        target.tvHide = Utils.findRequiredViewAsType(source, R.id.tv_course_card_hide, "field 'tvHide'", TextView.class);
        target.tvTop = Utils.findRequiredViewAsType(source, R.id.tv_course_card_top, "field 'tvTop'", TextView.class);
        target.tvLoadRight = Utils.findRequiredViewAsType(source, R.id.tv_course_card_load_right, "field 'tvLoadRight'", TextView.class);
        target.tvLoadLeft = Utils.findRequiredViewAsType(source, R.id.tv_course_card_load_left, "field 'tvLoadLeft'", TextView.class);
        target.rpb = Utils.findRequiredViewAsType(source, R.id.pb_course_card, "field 'rpb'", RoundRectProgressBar.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.course_card_pb, "field 'progressBar'", ProgressBar.class);
        target.tvNoFav = Utils.findRequiredView(source, R.id.tv_card_no_fav, "field 'tvNoFav'");
        target.gv = Utils.findRequiredViewAsType(source, R.id.gesture_course_card, "field 'gv'", GestureViewCourseCard.class);
        // The return button has no field on the activity, so this binding's returnButton is the
        // only reference used to detach its listener.
        view = Utils.findRequiredView(source, R.id.btn_course_card_return, "method 'onReturnClick'");
        returnButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onReturnClick();
            }
        });

        // Both colours are resolved once, against the source view's Context as it stands when the
        // binding is created, and stored as plain ints on the activity.
        Context context = source.getContext();
        target.primaryColor = ContextCompat.getColor(context, R.color.c_f3f3f3);
        target.secondaryColor = ContextCompat.getColor(context, R.color.common_title_color);
    }

    @Override
    public void unbind() {
        CourseCardActivity target = this.target;
        // A second unbind() fails here instead of dereferencing listener fields that were already
        // nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the activity's fields so the guard above catches any repeat call.
        this.target = null;

        target.pager = null;
        target.rootView = null;
        target.srl = null;
        target.mPuppet = null;
        target.btnFav2 = null;
        target.ivFav = null;
        target.tvFav = null;
        target.btnTurn = null;
        target.tvTurn = null;
        target.btnHide = null;
        target.tvHide = null;
        target.tvTop = null;
        target.tvLoadRight = null;
        target.tvLoadLeft = null;
        target.rpb = null;
        target.progressBar = null;
        target.tvNoFav = null;
        target.gv = null;

        // Listeners are detached through this object's own references, since the matching activity
        // fields were nulled just above and the return button never had one.
        favButton.setOnClickListener(null);
        favButton = null;
        turnButton.setOnClickListener(null);
        turnButton = null;
        hideButton.setOnClickListener(null);
        hideButton = null;
        returnButton.setOnClickListener(null);
        returnButton = null;
    }
}
