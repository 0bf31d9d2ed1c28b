package com.bravano.vvportal.util;

import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Sets a TextView's text; a view that is already unbound (null) is skipped. Checks phone numbers.
 */
public final class TextBinder {
    /**
     * Anchored and used with matches(): a number inside longer text, or with a country code or
     * spaces, fails.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /** A mainland China mobile number: 11 digits starting with 13 to 19. */
    public static boolean isPhoneValid(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * Late callbacks can call this after the view is gone without checking first.
     */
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
            // Formats only when the view exists; args follow the resource string's format.
            view.setText(view.getContext().getString(resId, args));
        }
    }
}
