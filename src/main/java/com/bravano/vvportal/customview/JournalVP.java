/*
 * A ViewPager that watches for a leftward swipe on its last page and calls SwipeEndListener when
 * the finger lifts or the gesture is cancelled. dispatchTouchEvent records the down point,
 * checkSwipe updates tracking and swipePending on each move, and the up or cancel step fires the
 * callback once. Every event still reaches the normal ViewPager handling.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class JournalVP extends ViewPager {
    private float downX;
    private float downY;
    private JournalVP.SwipeEndListener swipeListener;
    private boolean tracking;            // 是否在跟踪本次手势
    private boolean swipePending;
    /**
     * Neither field is assigned in this class; whoever drives the pager must keep both current,
     * since the last-page check compares them.
     */
    public int pageCount;
    public int currentPage;

    public JournalVP(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (currentPage == pageCount - 1) {
            float curX = ev.getX();
            float curY = ev.getY();

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = curX;
                    downY = curY;
                    tracking = true;
                    return super.dispatchTouchEvent(ev);

                case MotionEvent.ACTION_MOVE:
                    checkSwipe(curX, curY);
                    return super.dispatchTouchEvent(ev);

                // Cancel first checks the final position, then falls through to the same callback
                // step as up.
                case MotionEvent.ACTION_CANCEL:
                    checkSwipe(curX, curY);
                case MotionEvent.ACTION_UP:
                    if (swipeListener != null && swipePending) {
                        swipeListener.onSwipeEnd();
                        swipePending = false;
                    }
                    downX = 0;
                    downY = 0;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 编写手势逻辑，检查是否跨过滑动界限
     */
    private void checkSwipe(float curX, float curY) {
        //第一步：检查是否应该追踪本次手势
        if (!tracking)
            return;

        //第二步：检查是否超出末端滑动角度
        float dx = curX - downX;
        float dy = curY - downY;

        // A vertical drift over 100px ends tracking until the next down. For example, after a down
        // at x 500, a move to x 460 gives dx -40 and sets swipePending, while a later move to x
        // 510 clears it.
        if (Math.abs(dy) > 100) {
            tracking = false;
            swipePending = false;
            return;
        }

        // 第三步：检查是否较之前移动了足够大的距离
        if (dx < -30) {
            swipePending = true;
        } else if (dx > 0) {
            tracking = false;
            swipePending = false;
        }
    }

    public void setCallback(JournalVP.SwipeEndListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public interface SwipeEndListener {
        void onSwipeEnd();
    }
}
