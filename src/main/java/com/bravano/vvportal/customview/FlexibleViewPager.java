package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager that can be pulled past its first and last page: while pulled, the load text on that
 * side shows; released far enough, the listener hears which side was pulled.
 */
public class FlexibleViewPager extends ViewPager {
    private static final float PULL_DP = 64;

    private TextView loadLeft;
    private TextView loadRight;
    private RefreshListener listener;
    private float downX;
    private boolean pulling;
    private boolean farEnough;

    public interface RefreshListener {
        void onPull();

        void onPullStateChanged(boolean start, boolean next);

        boolean onReleaseRight();

        boolean onReleaseLeft();
    }

    public FlexibleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadViews(TextView left, TextView right) {
        loadLeft = left;
        loadRight = right;
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getAdapter() == null || listener == null) {
            return super.onTouchEvent(ev);
        }
        float dx = ev.getX() - downX;
        boolean atEnd = dx < 0 && getCurrentItem() == getAdapter().getCount() - 1;
        boolean atStart = dx > 0 && getCurrentItem() == 0;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (atStart || atEnd) {
                    if (!pulling) {
                        pulling = true;
                        listener.onPull();
                    }
                    boolean far = Math.abs(dx) > PULL_DP * getResources().getDisplayMetrics().density;
                    if (far != farEnough) {
                        farEnough = far;
                        listener.onPullStateChanged(far, atEnd);
                    }
                    show(atStart ? loadLeft : loadRight, true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling && farEnough && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (atEnd) {
                        listener.onReleaseRight();
                    } else if (atStart) {
                        listener.onReleaseLeft();
                    }
                }
                pulling = false;
                farEnough = false;
                show(loadLeft, false);
                show(loadRight, false);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private static void show(TextView view, boolean shown) {
        if (view != null) {
            view.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
