/*
 * Reports each change of the pressed state of this RelativeLayout to one optional callback.
 * setPressed compares the new value with the current one before passing it on, so onPressed or
 * onReleased fires only on a real change, not on repeated calls with the same value.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A button layout that tells its callback when it is pressed and released, for its labels' styles. */
public class TextColorStateRL extends RelativeLayout {
    private StateChangeCallback callback;

    public interface StateChangeCallback {
        void onPressed();

        void onReleased();
    }

    public TextColorStateRL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(StateChangeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setPressed(boolean pressed) {
        // Read before super.setPressed, which updates isPressed(); read after it, the two would
        // always match and no callback would fire.
        boolean changed = pressed != isPressed();
        super.setPressed(pressed);
        if (changed && callback != null) {
            if (pressed) {
                callback.onPressed();
            } else {
                callback.onReleased();
            }
        }
    }
}
