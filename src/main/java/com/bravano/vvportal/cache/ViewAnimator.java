package com.bravano.vvportal.cache;

import android.view.View;

/** Entrance animations. */
public final class ViewAnimator {

    /** Fades the view in. */
    public static void animateView(View view) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(300).start();
    }

    /** Fades the view in while it rises into place from dp below. */
    public static void animateViewBy(View view, int dp) {
        view.setTranslationY(dp * view.getResources().getDisplayMetrics().density);
        view.setAlpha(0f);
        view.animate().alpha(1f).translationY(0f).setDuration(300).start();
    }
}
