package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

/**
 * Scrolls a header away above sticky content. Its one child is a vertical group: the first child
 * is the header, the last one (a pager) fills what the screen has left under the children
 * between, which stay on top once the header has scrolled out. A nested list scrolls the header
 * away before it scrolls itself.
 */
public class StickyHeaderLayout extends NestedScrollView {

    public StickyHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ViewGroup content() {
        return (ViewGroup) getChildAt(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass measures the children and this view; the sums below need those heights.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup content = content();
        int sticky = 0;
        // Sums only the children between the header and the last one. With two children the sum is
        // 0, and the pager gets the whole height.
        for (int i = 1; i < content.getChildCount() - 1; i++) {
            sticky += content.getChildAt(i).getMeasuredHeight();
        }
        View last = content.getChildAt(content.getChildCount() - 1);
        int height = getMeasuredHeight() - sticky;
        // Measures again only when the pager's height changes. For example, a view 800 tall with
        // 120 of sticky children gives the pager 680.
        if (last.getLayoutParams().height != height) {
            last.getLayoutParams().height = height;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        int header = getHeaderHeight();
        // Takes upward scrolls only while some of the header is still showing.
        if (dy > 0 && getScrollY() < header) {
            // For example, a header of 300 at scrollY 250 with dy 80 scrolls this view by 50. The
            // nested list then gets the other 30.
            int by = Math.min(dy, header - getScrollY());
            scrollBy(0, by);
            consumed[1] = by;
        } else {
            super.onNestedPreScroll(target, dx, dy, consumed, type);
        }
    }

    /** The height the header scrolls away. */
    public int getHeaderHeight() {
        return content().getChildAt(0).getHeight();
    }
}
