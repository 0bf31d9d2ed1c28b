/*
 * Connects a CourseSelectPageFragment to the views of its layout and later disconnects them. The
 * constructor looks up each required view under source, stores it in the fragment's fields,
 * attaches click listeners that call the fragment's lesson handlers, and reads two colors and one
 * pixel offset from resources. unbind reverses this once: it clears the fragment's view fields and
 * removes the listeners kept in this object's fields. The fragment's view fields are usable only
 * between the two calls.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quabenex.apkysf1.R;
import com.bravano.vvportal.customview.CircleProgressBar;

public class CourseSelectPageFragment_ViewBinding implements Unbinder {

    /**
     * Holds the fragment only while bound; unbind sets it to null, and that null is how a repeated
     * unbind is detected.
     */
    private CourseSelectPageFragment target;

    /**
     * Each clickable view is kept here as well as in the fragment so unbind can still detach its
     * listener after the fragment's fields are nulled.
     */
    private View cpbClickView;
    private View tvLesson2View;
    private View tvLesson3View;
    private View tvLesson4View;
    private View ivLesson2View;
    private View ivLesson3View;
    private View ivLesson4View;

    public CourseSelectPageFragment_ViewBinding(final CourseSelectPageFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws an exception that includes the description string when the id is
        // missing from source, and castView throws when the view has the wrong type. A bad layout
        // therefore fails at bind time instead of leaving a null field. The one view object serves
        // as both the field and the click source.
        view = Utils.findRequiredView(source, R.id.cpb_course_select_lesson, "field 'cpb' and method 'onFirstClick'");
        target.cpb = Utils.castView(view, R.id.cpb_course_select_lesson, "field 'cpb'", CircleProgressBar.class);
        cpbClickView = view;
        // The listener captures target, so it keeps the fragment reachable until unbind removes
        // it. Debouncing collapses rapid repeat taps into one call. This handler alone passes the
        // clicked view on to the fragment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFirstClick(p0);
            }
        });
        target.tvFirst = Utils.findRequiredViewAsType(source, R.id.tv_course_select_1, "field 'tvFirst'", TextView.class);
        // ivFirst, rootView, groupCPB and bl are bound as plain View with no type check, unlike
        // the fields read through findRequiredViewAsType.
        target.ivFirst = Utils.findRequiredView(source, R.id.ic_course_select_1, "field 'ivFirst'");
        target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_course_select_page, "field 'ivCover'", ImageView.class);
        target.rootView = Utils.findRequiredView(source, R.id.root_course_select_page, "field 'rootView'");
        target.groupCPB = Utils.findRequiredView(source, R.id.group_course_select_cpb, "field 'groupCPB'");
        target.tvLessonName = Utils.findRequiredViewAsType(source, R.id.tv_course_select_lesson_name, "field 'tvLessonName'", TextView.class);

        // Lessons 2 to 4 each have a text view and an icon view. Both views of a lesson are wired
        // to the same no-argument handler, so tapping either one has the same effect.
        view = Utils.findRequiredView(source, R.id.tv_course_select_2, "field 'tvLesson2' and method 'onLesson2Click'");
        target.tvLesson2 = Utils.castView(view, R.id.tv_course_select_2, "field 'tvLesson2'", TextView.class);
        tvLesson2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLesson2Click();
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_course_select_3, "field 'tvLesson3' and method 'onLesson3Click'");
        target.tvLesson3 = Utils.castView(view, R.id.tv_course_select_3, "field 'tvLesson3'", TextView.class);
        tvLesson3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLesson3Click();
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_course_select_4, "field 'tvLesson4' and method 'onLesson4Click'");
        target.tvLesson4 = Utils.castView(view, R.id.tv_course_select_4, "field 'tvLesson4'", TextView.class);
        tvLesson4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLesson4Click();
            }
        });

        view = Utils.findRequiredView(source, R.id.ic_course_select_2, "field 'ivLesson2' and method 'onLesson2Click'");
        target.ivLesson2 = Utils.castView(view, R.id.ic_course_select_2, "field 'ivLesson2'", ImageView.class);
        ivLesson2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLesson2Click();
            }
        });

        view = Utils.findRequiredView(source, R.id.ic_course_select_3, "field 'ivLesson3' and method 'onLesson3Click'");
        target.ivLesson3 = Utils.castView(view, R.id.ic_course_select_3, "field 'ivLesson3'", ImageView.class);
        ivLesson3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLesson3Click();
            }
        });

        view = Utils.findRequiredView(source, R.id.ic_course_select_4, "field 'ivLesson4' and method 'onLesson4Click'");
        target.ivLesson4 = Utils.castView(view, R.id.ic_course_select_4, "field 'ivLesson4'", ImageView.class);
        ivLesson4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLesson4Click();
            }
        });

        // The star images are bound without click handlers, so they have no listener to detach in
        // unbind.
        target.ivStar2 = Utils.findRequiredViewAsType(source, R.id.iv_course_select_2_star, "field 'ivStar2'", ImageView.class);
        target.ivStar3 = Utils.findRequiredViewAsType(source, R.id.iv_course_select_3_star, "field 'ivStar3'", ImageView.class);
        target.ivStar4 = Utils.findRequiredViewAsType(source, R.id.iv_course_select_4_star, "field 'ivStar4'", ImageView.class);
        target.bl = Utils.findRequiredView(source, R.id.bl_course_select, "field 'bl'");
        // Colors and the offset are resolved once here from the layout's context.
        // ContextCompat.getColor also works on API levels that lack Context.getColor.
        Context context = source.getContext();
        Resources res = context.getResources();
        target.defColor = ContextCompat.getColor(context, R.color.course_blue);
        target.buyColor = ContextCompat.getColor(context, R.color.course_red);
        // getDimensionPixelSize converts the dimension to a whole number of pixels for the current
        // screen density, rounding the result.
        target.cpbTranslate = res.getDimensionPixelSize(R.dimen.course_cpb_translate_y);
    }

    @Override
    public void unbind() {
        // A second unbind finds target already null and throws, so each binding can be cleared
        // only once. The field is nulled before any view field is touched.
        CourseSelectPageFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only view references are cleared. defColor, buyColor and cpbTranslate are primitives and
        // keep their values.
        target.cpb = null;
        target.tvFirst = null;
        target.ivFirst = null;
        target.ivCover = null;
        target.rootView = null;
        target.groupCPB = null;
        target.tvLessonName = null;
        target.tvLesson2 = null;
        target.tvLesson3 = null;
        target.tvLesson4 = null;
        target.ivLesson2 = null;
        target.ivLesson3 = null;
        target.ivLesson4 = null;
        target.ivStar2 = null;
        target.ivStar3 = null;
        target.ivStar4 = null;
        target.bl = null;

        // Removing each listener drops its reference to the fragment, so views that outlive the
        // fragment no longer hold it.
        cpbClickView.setOnClickListener(null);
        cpbClickView = null;
        tvLesson2View.setOnClickListener(null);
        tvLesson2View = null;
        tvLesson3View.setOnClickListener(null);
        tvLesson3View = null;
        tvLesson4View.setOnClickListener(null);
        tvLesson4View = null;
        ivLesson2View.setOnClickListener(null);
        ivLesson2View = null;
        ivLesson3View.setOnClickListener(null);
        ivLesson3View = null;
        ivLesson4View.setOnClickListener(null);
        ivLesson4View = null;
    }
}
