/*
 * Feeds every touch on the view to a gesture detector and turns a mostly horizontal fling into a
 * call on the callback.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** The strip under the cards: a fling to the left goes to the next card, to the right to the previous. */
public class GestureViewCourseCard extends View {
    private final GestureDetector detector;
    private Callback callback;

    public interface Callback {
        void onNext();

        void onPrevious();
    }

    public GestureViewCourseCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the gesture's later events coming, without which
                // no fling is reported.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // With no callback, no start event, or more vertical than horizontal travel, the
                // fling is ignored and not consumed.
                if (callback == null || e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                // A fling from x 300 to 100 moved left, so the next card opens.
                if (e2.getX() < e1.getX()) {
                    callback.onNext();
                } else {
                    callback.onPrevious();
                }
                return true;
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
