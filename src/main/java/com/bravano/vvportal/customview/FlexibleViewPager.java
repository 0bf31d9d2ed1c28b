package com.bravano.vvportal.customview;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that can be pulled past its first or last page: the pull reveals a load view on that
 * side, and a release far enough asks the listener to load the previous or next set of pages.
 * While the animators set with setAnimators run, it takes no touches.
 */
public class FlexibleViewPager extends ViewPager {
    /** How far (px) a pull must go before a release loads. */
    private static final float LOAD_DISTANCE = 120f;

    private View loadLeft;
    private View loadRight;
    private OnRefreshListener listener;
    private AnimatorSet animatorIn;
    private AnimatorSet animatorOut;
    private float downX;
    private float pull;

    public interface OnRefreshListener {
        /** Returns true when it loaded the next set. */
        boolean loadNext();

        /** Returns true when it loaded the previous set. */
        boolean loadPrevious();

        void onPulling(boolean overLeft, boolean overRight);

        void onReset();
    }

    public FlexibleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadViews(View left, View right) {
        loadLeft = left;
        loadRight = right;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setAnimators(AnimatorSet in, AnimatorSet out) {
        animatorIn = in;
        animatorOut = out;
    }

    private boolean animating() {
        return (animatorIn != null && animatorIn.isRunning()) || (animatorOut != null && animatorOut.isRunning());
    }

    private boolean atFirst() {
        // With no adapter both edges count as reached, so any drag is taken as a pull.
        return getAdapter() == null || getCurrentItem() == 0;
    }

    private boolean atLast() {
        return getAdapter() == null || getCurrentItem() >= getAdapter().getCount() - 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking every touch while the animators run keeps the pages from moving under them.
        if (animating()) {
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            pull = 0;
            // Keeps the parents from taking the drag, so an edge pull reaches this pager.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            // A drag toward the missing side at an edge would not move the ViewPager, so it is
            // taken here and handled as a pull.
            if ((dx > 0 && atFirst()) || (dx < 0 && atLast())) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (animating()) {
            return true;
        }
        // downX was set on ACTION_DOWN in onInterceptTouchEvent.
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (pull != 0 || (dx > 0 && atFirst()) || (dx < 0 && atLast())) {
                    // Pages move half the finger distance: a 240 px drag moves them 120 px, just
                    // LOAD_DISTANCE. Dragging back past the start point, away from the edge, sets
                    // pull to 0.
                    pull = dx > 0 && atFirst() || dx < 0 && atLast() ? dx / 2 : 0;
                    moveBy(pull);
                    if (listener != null) {
                        // Passes (true, false) when pulling past the first page and (false, true)
                        // when pulling past the last.
                        listener.onPulling(pull > 0, pull < 0);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pull != 0) {
                    boolean loaded = false;
                    // Only a release can load. A cancel always springs back.
                    if (listener != null && ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(pull) >= LOAD_DISTANCE) {
                        loaded = pull > 0 ? listener.loadPrevious() : listener.loadNext();
                    }
                    pull = 0;
                    // After a load the pager stays shifted by pull, and moving it back is left to
                    // the listener.
                    if (!loaded) {
                        moveBy(0);
                    }
                    if (listener != null) {
                        listener.onReset();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** The pager and the load views follow the pull. */
    private void moveBy(float x) {
        setTranslationX(x);
        if (loadLeft != null) {
            loadLeft.setTranslationX(x);
        }
        if (loadRight != null) {
            loadRight.setTranslationX(x);
        }
    }
}
