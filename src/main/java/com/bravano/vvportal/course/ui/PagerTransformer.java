package com.bravano.vvportal.course.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Pages beside the current one are drawn a little smaller and fainter. */
public class PagerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Position 0 is the current page and ±1 its neighbours, clamped beyond that. At 0.5 the
        // scale is 0.95 and alpha 0.8; at 1 or more they are 0.9 and 0.6.
        float scale = 1f - 0.1f * Math.min(1f, Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - 0.4f * Math.min(1f, Math.abs(position)));
    }
}
