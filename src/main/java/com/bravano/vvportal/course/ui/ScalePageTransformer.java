package com.bravano.vvportal.course.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages beside the current one shrink to minScale (the current one shows at maxScale) and the
 * pager keeps offscreenLimit pages on each side.
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {
    private final float minScale;
    private final float maxScale;

    public ScalePageTransformer(ViewPager pager, float minScale, float maxScale, int offscreenLimit) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        // The limit is set on the pager at construction; attaching this transformer is left to the
        // caller.
        pager.setOffscreenPageLimit(offscreenLimit);
    }

    @Override
    public void transformPage(View page, float position) {
        // The scale is linear between maxScale at 0 and minScale at ±1. With 0.8 and 1.0, position
        // 0.5 gives 0.9.
        float scale = Math.abs(position) >= 1 ? minScale : maxScale - (maxScale - minScale) * Math.abs(position);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
