package com.bravano.vvportal.util;

import android.widget.TextView;

/**
 * Sets a TextView's text; a view that is already unbound (null) is skipped.
 */
public final class TextBinder {

    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void setText(TextView view, int resId) {
        if (view != null) {
            view.setText(resId);
        }
    }

    public static void setFormattedText(TextView view, int resId, Object... args) {
        if (view != null) {
            view.setText(view.getContext().getString(resId, args));
        }
    }
}
