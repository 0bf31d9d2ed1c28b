package com.bravano.vvportal.multimedia.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A layer over its content that reports when a touch on it starts and ends; the touch itself goes
 * on to the content.
 */
public class TouchHelperView extends FrameLayout {
    private Callback callback;

    public TouchHelperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This only notes the touch. The event always goes on to super, so the content still
        // receives it. CANCEL ends a touch too, so a gesture taken over by a parent still ends
        // with onTouchEnd.
        if (callback != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                callback.onTouchStart();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                callback.onTouchEnd();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface Callback {
        void onTouchStart();

        void onTouchEnd();
    }
}
