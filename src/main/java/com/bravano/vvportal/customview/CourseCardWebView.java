package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A card's page. While the page asks for the touches (interceptTouch, from its script) the pager
 * around it does not take them, and the pull-down refresh is off until the page hands them back
 * (resetTouch).
 */
public class CourseCardWebView extends WebView {
    /**
     * callback may be null, and both posted actions check it.
     */
    private TouchCallback callback;
    private boolean intercepting;

    public interface TouchCallback {
        void onRefreshDisabled();

        void onRefreshEnabled();
    }

    public CourseCardWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(TouchCallback callback) {
        this.callback = callback;
    }

    public int getWebScrollY() {
        return getScrollY();
    }

    /**
     * post() runs the flag change and the callback on the UI thread, whatever thread calls this.
     */
    public void interceptTouch() {
        post(() -> {
            intercepting = true;
            if (callback != null) {
                callback.onRefreshDisabled();
            }
        });
    }

    public void resetTouch() {
        post(() -> {
            intercepting = false;
            if (callback != null) {
                callback.onRefreshEnabled();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This is asked on every touch, because the parent's disallow flag is cleared when a
        // gesture ends.
        if (intercepting && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }
}
